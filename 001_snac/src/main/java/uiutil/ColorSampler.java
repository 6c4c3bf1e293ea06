/*
 * A small component that fills itself with the background colour, draws a bevelled frame and
 * centres one line of text in the foreground colour. setFG and setBG swap a colour and repaint at
 * once, and sizing and painting share one font.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Sample of text in a foreground colour on a background colour, painted the way
 * component.SampleTextPanelB paints its preview.
 */
class ColorSampler extends Component {

	private String text;
	private Color fg;
	private Color bg;

	ColorSampler(String text, Color fg, Color bg) {
		this.text = text;
		this.fg = fg;
		this.bg = bg;
	}

	/**
	 * Drops the text and both colours; call it only once the sampler is no longer sized or
	 * painted.
	 */
	public void destroy() {
		text = null;
		fg = null;
		bg = null;
	}

	public void setFG(Color fg) {
		this.fg = fg;
		repaint();
	}

	public void setBG(Color bg) {
		this.bg = bg;
		repaint();
	}

	/**
	 * getFont is null until the component or a parent has a font, so a 12-point Dialog font keeps
	 * sizing working before it is added.
	 */
	private Font sampleFont() {
		Font font = getFont();
		if (font == null)
			font = new Font("Dialog", Font.PLAIN, 12);
		return font;
	}

	/**
	 * The text with 10 pixels on each side and 5 above and below.
	 */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(sampleFont());
		return new Dimension(fm.stringWidth(text) + 20, fm.getHeight() + 10);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		Dimension d = getSize();

		g.setColor(bg);
		g.fillRect(0, 0, d.width, d.height);
		// Sunken bevel, as in SampleTextPanelB.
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

		g.setFont(sampleFont());
		FontMetrics fm = g.getFontMetrics();
		// Centres the text box: a height of 26 with a font height of 16 gives h = 5, and the
		// baseline sits at 5 plus the ascent.
		int h = (d.height - fm.getHeight()) / 2;
		int w = (d.width - fm.stringWidth(text)) / 2;
		g.setColor(fg);
		g.drawString(text, w, h + fm.getAscent());
	}
}
