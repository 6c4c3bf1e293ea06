package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Holds one component in its centre inside a one-pixel black frame, drawn the way the rich text
 * area draws its own.
 */
public class BoundedPanel extends Panel {

	public BoundedPanel(Component child) {
		setLayout(new BorderLayout(0, 0));
		add("Center", child);
	}

	public void paint(Graphics g) {
		super.paint(g);

		g.setColor(Color.black);
		// The frame covers pixels 1 to width-1 and 1 to height-1; row and column 0 keep the
		// background.
		g.drawRect(1, 1, getSize().width - 2, getSize().height - 2);
	}

	/**
	 * Must stay at least as wide as the frame drawn in paint, or the child covers it.
	 */
	public Insets getInsets() {
		return new Insets(2, 2, 2, 2);
	}
}
