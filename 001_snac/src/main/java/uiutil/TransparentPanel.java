package uiutil;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

/**
 * A lightweight container that paints no background of its own.
 *
 */
public class TransparentPanel extends Container
{
    /**
     * A single FlowLayout instance shared by every panel made with the no-argument or name
     * constructor.
     */
    static final LayoutManager panelLayout = new FlowLayout();

    public TransparentPanel()
    {
	setLayout(panelLayout);
    }

    public TransparentPanel(LayoutManager lm)
    {
	setLayout(lm);
    }

    public TransparentPanel(String name)
    {
	setLayout(panelLayout);
	setName(name);
    }

    public void destroy()
    {
	// Removes the layout manager from this panel.
	setLayout(null);  // drop the layout manager
    }
}
