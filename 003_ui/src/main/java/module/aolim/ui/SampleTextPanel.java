/*
 * Draws a preview of two chat lines, one under the local name and one under the buddy's, in the
 * font and five colors of the owning ImWindowProps. Fixed default colors are used when there is no
 * owner.
 */
package module.aolim.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

class SampleTextPanel extends Panel
{
	String myName;
	String yourName;
	Font font;
	FontMetrics fm;
	ImWindowProps ref;

	public SampleTextPanel()
	{
		myName = "L06";
		yourName = "R01";
	}

	public SampleTextPanel(ImWindowProps ref)
	{
		myName = "L06";
		yourName = "R01";
		this.ref = ref;
	}

	public void setFont(Font font)
	{
		this.font = font;
		super.setFont(font);
		repaint();
	}

	public void removeNotify()
	{
		ref = null;
		font = null;
		fm = null;
		super.removeNotify();
	}

	// To make it repaint without flicker.
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * Three pixels on each side, matching the bevel border drawn in paint.
	 */
	public Insets getInsets()
	{
		return new Insets(3, 3, 3, 3);
	}

	public void paint(Graphics g)
	{
		// Defaults follow the getColors order: foreground, background, own name, buddy name,
		// window.
		Color[] col = { Color.black, Color.white, Color.red, Color.blue, Color.white };
		if (ref != null)
			col = ref.getColors();
		Dimension size = this.getSize();

		g.setColor(col[4]);
		g.fillRect(0, 0, size.width, size.height);

		g.setColor(Color.lightGray);
		g.drawLine(0, 0, size.width, 0);
		g.drawLine(0, 0, 0, size.height);
		g.drawLine(0, size.height, size.width, size.height);
		g.drawLine(size.width, 0, size.width, size.height);
		g.drawLine(2, size.height - 2, size.width - 2, size.height - 2);
		g.drawLine(size.width - 2, 2, size.width - 2, size.height - 2);
		g.setColor(Color.gray);
		g.drawLine(1, 1, size.width - 2, 1);
		g.drawLine(1, 1, 1, size.height - 2);
		g.setColor(Color.black);
		g.drawLine(2, 2, size.width - 3, 2);
		g.drawLine(2, 2, 2, size.height - 3);
		g.setColor(Color.white);
		g.drawLine(size.width - 1, 1, size.width - 1, size.height - 1);
		g.drawLine(1, size.height - 1, size.width - 1, size.height - 1);

		// The fallback is stored in the field, so later paints reuse it.
		if (font == null)
		{
			font = new Font("Helvetica", Font.PLAIN, 12);
		}
		g.setFont(font);
		fm = g.getFontMetrics();
		int h = fm.getHeight();
		int ww = fm.stringWidth("hi.");
		int wwww = fm.stringWidth("yo!");
		int x = 10;
		int xx = x + fm.stringWidth(myName) + fm.stringWidth(": ");
		int xxxx = x + fm.stringWidth(yourName) + fm.stringWidth(": ");
		// Both lines sit 15 pixels below centre. For example, height 100 and font height 15 give y
		// = 50 - 15 + 15 = 50 and yy = 115/2 + 15 = 72.
		int y = size.height / 2 - h + 15;
		int yy = (size.height + h) / 2 + 15;
		g.setColor(col[2]);
		g.drawString(myName + ": ", x, y);
		g.setColor(col[1]);
		g.fillRect(xx, y - fm.getAscent(), ww, fm.getHeight());
		g.setColor(col[0]);
		g.drawString("hi.", xx, y);
		g.setColor(col[3]);
		g.drawString(yourName + ": ", x, yy);
		g.setColor(col[4]);
		// The buddy's message is boxed in the window color, while the own message above uses the
		// background color.
		g.fillRect(xxxx, yy - fm.getAscent(), wwww, fm.getHeight());
		g.setColor(col[0]);
		g.drawString("yo!", xxxx, yy);
	}
}
