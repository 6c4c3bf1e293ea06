package uiutil;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Empty component that only takes up room in a layout; it paints nothing.
 */
public class Spacer extends Component {

	private Dimension size;

	/**
	 * 10 by 10, so it also leaves a margin when used on any side of a BorderLayout.
	 */
	public Spacer() {
		this(10, 10);
	}

	public Spacer(int n) {
		this(n, n);
	}

	public Spacer(int w, int h) {
		size = new Dimension(w, h);
	}

	public Dimension getMinimumSize() {
		// A copy is returned so callers that change the result leave the spacer's size alone.
		return new Dimension(size);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
}
