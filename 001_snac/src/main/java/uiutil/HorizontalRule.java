/*
 * Draws an etched rule, a white line over a black one, across the middle of its height, and asks
 * for just the two lines plus their padding.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class HorizontalRule extends Component {
  private int vPad = 2;
  private int hPad = 2;
  private Dimension size;

  public HorizontalRule() {}

  public HorizontalRule(int hPad, int vPad) {
    this.hPad = hPad;
    this.vPad = vPad;
  }

  public Dimension getMinimumSize() {
    return new Dimension(2+2*hPad, 2+2*vPad);
  }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public void paint(Graphics g) {
    Dimension size = getSize();
    int y = (size.height-2)/2;

    g.setColor(Color.white);
    // With width 100 and hPad 2, both lines run from x 2 to x 95.
    g.drawLine(hPad, y, size.width-2*hPad-1, y);

    g.setColor(Color.black);
    g.drawLine(hPad, y+1, size.width-2*hPad-1, y+1);
  }

  public void update(Graphics g) {
    paint(g);
  }
}
