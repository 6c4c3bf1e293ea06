/*
 * Draws one line of text inside its bounds at a chosen alignment, with padding around it.
 * calculateTextSize measures the string, then calculateTextPosition places the baseline from that
 * measurement and the current size, so the two must run in that order. recalculate, setBounds,
 * setText and setTextStyle run both steps, and getMinimumSize runs only the first.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ImageLabel extends Component {

	private String text;
	private Rectangle textBox = new Rectangle(0, 0, 0, 0);
	private int alignment;
	private Font font;
	/**
	 * A java.awt.Font style constant. The default 1 is Font.BOLD, which calculateTextSize leaves
	 * as the component's own font.
	 */
	private int fontStyle = 1;
	private FontMetrics metrics;
	private boolean dimmed = false;

	private int vPad = 5;
	private int hPad = 5;

	public static final int CENTER = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	public ImageLabel(String txt) {
		text = txt;
		alignment = LEFT;
	}

	public ImageLabel(String txt, int alignment) {
		text = txt;
		this.alignment = alignment;
	}

	public ImageLabel(String txt, int alignment, int hpad, int vpad) {
		text = txt;
		this.alignment = alignment;
		hPad = hpad;
		vPad = vpad;
	}

	public void calculateTextSize() {
		font = getFont();

		Font newFont = null;
		// Only plain (0) and italic (2) build a new font with the same name and size. Any other
		// style keeps getFont() as it is.
		switch (fontStyle) {
		case 0:
			newFont = new Font(font.getName(), fontStyle, font.getSize());
			break;
		case 2:
			newFont = new Font(font.getName(), fontStyle, font.getSize());
			break;
		}

		if (newFont != null) {
			font = newFont;
			setFont(font);
		}

		metrics = getFontMetrics(font);
		textBox.width = metrics.stringWidth(text);
		textBox.height = metrics.getAscent() + metrics.getDescent();
	}

	public void calculateTextPosition() {
		Dimension size = getSize();

		switch (alignment) {
		case LEFT:
			textBox.x = hPad;
			break;
		case RIGHT:
			textBox.x = size.width - hPad - textBox.width;
			break;
		default:
			textBox.x = (size.width - textBox.width) / 2;
			break;
		}

		// The baseline is the top of the vertically centred text box plus the ascent. For height
		// 20, ascent 10 and descent 3: (20 - 13) / 2 + 13 - 3 = 13.
		textBox.y = (size.height - textBox.height) / 2 + textBox.height - metrics.getDescent();
	}

	void recalculate() {
		calculateTextSize();
		calculateTextPosition();
		repaint();
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		recalculate();
	}

	/**
	 * Pads both sides, so text 40 by 13 with 5-pixel pads gives 50 by 23.
	 */
	public Dimension getMinimumSize() {
		calculateTextSize();
		return new Dimension(textBox.width + 2 * hPad, textBox.height + 2 * vPad);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void paint(Graphics g) {
		if (dimmed)
			g.setColor(Color.gray);
		else
			g.setColor(Color.black);
		g.drawString(text, textBox.x, textBox.y);
	}

	public void removeNotify() {
		text = null;
		textBox = null;
		font = null;
		metrics = null;
		super.removeNotify();
	}

	public void setDim(boolean value) {
		dimmed = value;
		repaint();
	}

	public void setText(String txt) {
		text = txt;
		// While the component is not valid, the next setBounds from layout does the recalculation
		// instead.
		if (isValid())
			recalculate();
	}

	public void setTextStyle(int style) {
		fontStyle = style;
		if (isValid())
			recalculate();
	}

	public void update(Graphics g) {
		paint(g);
	}
}
