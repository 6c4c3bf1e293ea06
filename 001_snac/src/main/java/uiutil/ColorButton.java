/*
 * Draws a color swatch whose bevel flips to a raised look when the mouse enters or presses,
 * reports presses to its ColorButtonListener, and returns to the sunken look when the mouse
 * leaves.
 */
package uiutil;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
	<code>ColorButton</code> is a simple button showing a color. It
	highlights on rollover and notifies its listener when pressed. */
class ColorButton extends Component {

	public Color		color;
	private ColorButtonListener	listener;
	private boolean		selected = false;

	// Construct with a color to show
	ColorButton(Color c_, ColorButtonListener l_) {
		color = c_;
		listener = l_;
		// Needed so processMouseEvent receives mouse events without any registered mouse listener.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	public void destroy() {
		color = null;
		listener = null;
	}
	public void processMouseEvent(MouseEvent e) {
		int eid = e.getID();
		// A press is reported and highlighted only while a listener is set, so after destroy
		// presses do nothing.
		if (eid==MouseEvent.MOUSE_PRESSED && listener!=null) {
			listener.colorButtonSelected(this);
			selected(true);
		} else if (eid==MouseEvent.MOUSE_ENTERED) {
			selected(true);
		} else if (eid==MouseEvent.MOUSE_EXITED) {
			selected(false);
		}
	}
	public void selected(boolean s) {
		selected = s;
		repaint();
	}
	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(color);
		// Fills inside a 2-pixel margin: a 20x20 button fills 16x16 from (2,2) and draws its bevel
		// along x and y from 2 to 17.
		g.fillRect(2, 2, d.width-4, d.height-4);
		// Selected draws white top and left edges with black bottom and right edges, a raised
		// look; unselected swaps the colors.
		if (selected) {
			g.setColor(Color.white);
			g.drawLine(2, 2, d.width-3, 2);
			g.drawLine(2, 2, 2, d.height-3);
			g.setColor(Color.black);
			g.drawLine(2, d.height-3, d.width-3, d.height-3);
			g.drawLine(d.width-3, 2, d.width-3, d.height-3);
		} else {
			g.setColor(Color.black);
			g.drawLine(2, 2, d.width-3, 2);
			g.drawLine(2, 2, 2, d.height-3);
			g.setColor(Color.white);
			g.drawLine(2, d.height-3, d.width-3, d.height-3);
			g.drawLine(d.width-3, 2, d.width-3, d.height-3);
		}
	}
}
