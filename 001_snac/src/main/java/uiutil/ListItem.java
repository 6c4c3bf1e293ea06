/*
 * Holds one row of an editable text list, with the text split at a cursor into head (before the
 * cursor) and tail (after it). processKey edits that pair like a one-line text field. paint draws
 * the row at index n, with a selection highlight, a green cursor and a shadow when disabled. paint
 * also records rowNumber and the font height, which within then uses for hit tests, so within is
 * only meaningful after a paint.
 */
package uiutil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

public class ListItem
{
	/**
	 * head is the text left of the cursor and tail the text right of it; getItem joins them.
	 */
	private String		head;
	private String		tail;
	/**
	 * Written by paint and read by within; package-visible.
	 */
	int					rowNumber;
	int					width, height;
	boolean				selected;
	private Color		background;
	private Color		foreground;
	private boolean		editMode;
	private boolean		disabled;
	private Color		textColor;

	//	Constructors/destructors.
	public ListItem()
	{
		// Leaves the colors null, unlike the other constructors.
		super();
		head = "";
		tail = "";
	}

	public ListItem( String i)
	{
		// The defaults are a black background with white foreground (text) color.
		this( i, Color.black, Color.white );
	}

	public ListItem( String i, Color bg, Color fg)
	{
		//	Local initializers.
		height = 15;

		//	Setup item display.
		updateItem( i, bg, fg );
	}

	public void destroy()
	{
		head = null;
		tail = null;
		background = foreground = textColor = null;
	}

	public void setEnabled(boolean b)
	{
		disabled = (b == false);
	}

	/**
	 * Example with head "ab" and tail "c": LEFT gives "a"/"bc", RIGHT moves one character back,
	 * BACK_SPACE gives "a"/"c", DELETE gives "ab"/"". Shift, Caps Lock and Tab are ignored, and
	 * any other key appends evt.getKeyChar() to head, inserting at the cursor.
	 */
	public void processKey(KeyEvent evt)
	{
		int key;

		key = evt.getKeyCode();
		if (key == KeyEvent.VK_LEFT)
		{
			if (head.length() > 0)
			{
				int n = head.length()-1;
				tail = head.charAt(n) + tail;
				head = head.substring(0, n);
			}
			
			return;
		}
		else if (key == KeyEvent.VK_RIGHT)
		{
			if (tail.length() > 0)
			{
				head = head + tail.charAt(0);
				tail = tail.substring( 1, tail.length() );
			}

			return;
		}
		else if (key == KeyEvent.VK_BACK_SPACE)
		{
			if (head.length() > 0)
			{
				head = head.substring( 0, head.length()-1 );
			}

			return;
		}
		else if (key == KeyEvent.VK_DELETE)
		{
			if (tail.length() > 0)
			{
				tail = tail.substring( 1, tail.length() );
			}

			return;
		}
		else if (	key == KeyEvent.VK_SHIFT || 
					key == KeyEvent.VK_CAPS_LOCK ||
					key == KeyEvent.VK_TAB )
		{
			return;
		}

		head = head + evt.getKeyChar();
	}

	public void clear()
	{
		head = "";
		tail = "";
		// An emptied item goes straight into edit mode.
		editMode = true;
	}

	/**
	 * Replaces the text and puts the cursor at its end.
	 */
	public void updateItem(String i, Color bg, Color fg)
	{
		//	Local initializers.

		head = i;
		tail = "";

		//	Colors.
		setColors(fg, bg);
	}

	public String getItem()
	{
		return head+tail;
	}

	public void setWidth(int w)
	{
		width = w;
	}

	public void setEditMode(boolean b)
	{
		editMode = b;
	}

	void setColors(Color fg, Color bg)
	{
		foreground = fg;
		background = bg;
	}

	public void paint(Graphics g, int n)
	{
		int x, y;
		FontMetrics fm;

		if (g == null)
			return;
		fm = g.getFontMetrics( g.getFont() );
		if (fm == null)
			return;
		height = fm.getHeight();
		// Measures the text with a "1" character appended, so the highlight is one glyph wider
		// than the text.
		width = fm.stringWidth( head+tail+1 );
		x = 2;
		// Rows are height+2 pixels apart: with a 15-pixel font, row 3 starts at y 51.
		y = (height+2)*n;
		rowNumber = n;

		//	Draw background.
		if (selected == true && disabled == false)
		{
			//	Draw selected.
			g.setColor(foreground);
			g.fillRect( 0, y-1, width+2, height+2 );
			g.setColor(background);
			g.drawRect( 1, y, width-1, height-1 );
		}
		else
		{
			//	Blast and rebuild.
			g.setColor(background);
			g.fillRect(0, y, width, height);
			g.setColor(foreground);	//	reset text color.
		}

		//	Draw foreground.
		int ey = ((height+fm.getAscent()-fm.getDescent())/2);
		if (head.length() > 0)
		{
			//	Text.
			x += fm.stringWidth(head.toString());

			if (disabled)
			{
				//	Shadow.
				g.setColor(Color.white);
				g.drawString(head.toString(), x-fm.stringWidth(head.toString())+1, y+1+ey);
				g.setColor(Color.gray);
			}

			g.drawString(head.toString(), x-fm.stringWidth(head.toString()), y+ey);
		}

		//	Draw cursor.
		if (selected && disabled == false)
		{
			// Saves and restores the current color around the green cursor line.
			textColor = g.getColor();
			g.setColor(Color.green);
			g.drawLine( x, y+1, x, y-2+height );
			g.setColor(textColor);
		}

		if (tail.length() > 0)
		{
			//	Tail.
			if (disabled)
			{
				//	Shadow.
				g.setColor(Color.white);
				g.drawString(tail.toString(), x+1, y+1+ey);
				g.setColor(Color.gray);
			}

			g.drawString(tail.toString(), x, y+ey);
		}
	}

	public boolean within(int x, int y)
	{
		int h;

		// Uses rowNumber and height from the last paint and ignores x. With height 15, h is 16 and
		// row 2 accepts y from 32 through 51.
		h = height+1;
		if (y >= rowNumber*h && y <= (rowNumber+1)*(h+1))
			return true;

		return false;
	}

	public void toggle()
	{
		if (selected)
		{
			deselect();
		}
		else
		{
			select();
		}
	}

	/**
	 * Deselecting also leaves edit mode.
	 */
	public void deselect()
	{
		selected = false;
		editMode = false;
	}

	public void select()
	{
		selected = true;
	}
}
