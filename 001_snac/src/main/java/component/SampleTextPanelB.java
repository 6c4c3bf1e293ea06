/*
 * Paints a preview: a bevelled box filled with a background colour and the word "Hello!" centred
 * in the chosen font and text colour. Colours come from the BuddyWindowProps reference when
 * present, else black text on white; setFont stores the font and repaints.
 */
package component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Sample text panel that previews the chosen font and colors.
 */
class SampleTextPanelB extends Panel
{
  String word;

  Font font;

  FontMetrics fm;

  BuddyWindowProps ref;

  public SampleTextPanelB() {
    word = "Hello!";
  }

  public SampleTextPanelB(BuddyWindowProps ref) {
    word = "Hello!";
    this.ref = ref;
  }

  public void setFont(Font font) {
    this.font = font;
    super.setFont(font);
    repaint();
  }

  public void removeNotify() {
    ref = null;
    font = null;
    fm = null;
    super.removeNotify();
  }

  /**
   * Calls paint directly without the default clear, since paint fills the whole area anyway.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public Insets getInsets() {
    return(new Insets(2, 2, 2, 2));
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    Color c[] = { Color.black, Color.white };

    // c[0] is the text colour and c[1] the background, as used below.
    if(ref != null)
      c = ref.getColor();

    g.setColor(c[1]);
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(Color.lightGray);
    g.drawLine(0, 0, d.width, 0);
    g.drawLine(0, 0, 0, d.height);
    g.drawLine(0, d.height, d.width, d.height);
    g.drawLine(d.width, 0, d.width, d.height);
    g.drawLine(2, d.height - 2, d.width - 2, d.height - 2);
    g.drawLine(d.width - 2, 2, d.width - 2, d.height - 2);
    g.setColor(Color.gray);
    g.drawLine(1, 1, d.width - 2, 1);
    g.drawLine(1, 1, 1, d.height - 2);
    g.setColor(Color.black);
    g.drawLine(2, 2, d.width - 3, 2);
    g.drawLine(2, 2, 2, d.height - 3);
    g.setColor(Color.white);
    g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
    g.drawLine(1, d.height - 1, d.width - 1, d.height - 1);

    if(font == null)
      font = new Font("Dialog", 0, 12);

    g.setFont(font);
    fm = g.getFontMetrics();

    // Centres the text: with height 30 and font height 14, h is 8 and the baseline sits at 8 plus
    // the ascent.
    int h = (d.height - fm.getHeight()) / 2;
    int w = (d.width - fm.stringWidth(word)) / 2;
    g.setColor(c[0]);
    g.drawString(word, w, h + fm.getAscent());
  }
}
