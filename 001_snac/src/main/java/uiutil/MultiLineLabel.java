package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Label component that draws text split into lines at '\n', inside padding, aligned LEFT or
 * CENTER. With a separator character, lines holding it are drawn as "label:value" pairs whose
 * separators line up in one column.
 */
public class MultiLineLabel extends Component {

	public static final int CENTER = 1;
	public static final int LEFT = 2;

	public static final int BORDER_OUT = 1;
	private static final int BORDER_NONE = 0;

	private String[] lines;
	private int alignment;
	/**
	 * 0 when the lines are not split into label and value.
	 */
	private char separator = 0;
	private int border = BORDER_NONE;

	private int vPad = 5;
	private int hPad = 5;

	public MultiLineLabel(String txt) {
		this(txt, LEFT);
	}

	public MultiLineLabel(String txt, int alignment) {
		setLabel(txt);
		this.alignment = alignment;
	}

	/**
	 * Keep this overload: without it a char argument widens to the int alignment.
	 */
	public MultiLineLabel(String txt, char separator) {
		this(txt, LEFT);
		this.separator = separator;
	}

	public MultiLineLabel(String txt, int hpad, int vpad) {
		this(txt, LEFT, hpad, vpad);
	}

	public MultiLineLabel(String txt, int alignment, int hpad, int vpad) {
		this(txt, alignment);
		hPad = hpad;
		vPad = vpad;
	}

	public void setLabel(String txt) {
		Vector v = new Vector();
		int start = 0;
		int end;
		// There is always at least one line: "" gives one empty line, and "a\nb\n" gives "a", "b"
		// and "".
		while ((end = txt.indexOf('\n', start)) >= 0) {
			v.addElement(txt.substring(start, end));
			start = end + 1;
		}
		v.addElement(txt.substring(start));
		lines = new String[v.size()];
		v.copyInto(lines);
		// invalidate makes the layout ask for the new size.
		invalidate();
		repaint();
	}

	public void setBorder(int border) {
		this.border = border;
		repaint();
	}

	private FontMetrics metrics() {
		Font font = getFont();
		if (font == null)
			font = new Font("Dialog", Font.PLAIN, 12);
		return getFontMetrics(font);
	}

	/**
	 * Index of the separator in line i, or -1 when the line is drawn whole.
	 */
	private int separatorAt(int i) {
		if (separator == 0)
			return -1;
		return lines[i].indexOf(separator);
	}

	/**
	 * Width of the widest label part, separator included.
	 */
	private int labelWidth(FontMetrics fm) {
		int w = 0;
		for (int i = 0; i < lines.length; i++) {
			int s = separatorAt(i);
			if (s >= 0)
				w = Math.max(w, fm.stringWidth(lines[i].substring(0, s + 1)));
		}
		return w;
	}

	/**
	 * The widest line plus padding on both sides; one font height per line.
	 */
	public Dimension getMinimumSize() {
		FontMetrics fm = metrics();
		int labelW = labelWidth(fm);
		int w = 0;
		for (int i = 0; i < lines.length; i++) {
			int s = separatorAt(i);
			if (s >= 0)
				w = Math.max(w, labelW + fm.stringWidth(" " + lines[i].substring(s + 1)));
			else
				w = Math.max(w, fm.stringWidth(lines[i]));
		}
		// For example, two lines with a font 15 high and vPad 5 give a height of 40.
		return new Dimension(w + 2 * hPad, lines.length * fm.getHeight() + 2 * vPad);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		FontMetrics fm = metrics();
		g.setFont(fm.getFont());

		if (border == BORDER_OUT) {
			g.setColor(Color.white);
			// Edges sit at width-1 and height-1, the last pixels inside the component.
			g.drawLine(0, 0, size.width - 1, 0);
			g.drawLine(0, 0, 0, size.height - 1);
			g.setColor(Color.gray);
			g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
			g.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
		}

		g.setColor(Color.black);
		int labelW = labelWidth(fm);
		// The block of lines is centred vertically; y is the first baseline.
		int y = (size.height - lines.length * fm.getHeight()) / 2 + fm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			int s = separatorAt(i);
			if (s >= 0) {
				// Label parts end at one column, values start one space after it.
				String label = lines[i].substring(0, s + 1);
				// Labels are right-aligned so they all end at hPad + labelW.
				g.drawString(label, hPad + labelW - fm.stringWidth(label), y);
				g.drawString(lines[i].substring(s + 1), hPad + labelW + fm.stringWidth(" "), y);
			} else if (alignment == LEFT) {
				g.drawString(lines[i], hPad, y);
			} else {
				// Any alignment other than LEFT is centred, as in ImageLabel.
				g.drawString(lines[i], (size.width - fm.stringWidth(lines[i])) / 2, y);
			}
			y += fm.getHeight();
		}
	}
}
