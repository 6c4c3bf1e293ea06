/*
 * Provides the shared frame for the invite windows: a message at the top, a body slot in the
 * centre, and a button bar with Help on the left and the action and Cancel buttons on the right.
 * Subclasses call the constructor, then setHelp and setContents, which places their panel in the
 * centre and hands the whole layout to StatusFrame. Help opens a dialog with the help text, Cancel
 * disposes the frame, and setStatus(int) disables the action and Cancel buttons while the status
 * is waiting.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.MultiLineLabel;
import uiutil.TransparentPanel;

public class InviteUI extends StatusFrame implements
    ActionListener
{
    private String helpTitle;
    private String helpText;

    private TransparentPanel dataPanel;
    private OscarLabelButton helpButton;
    private OscarLabelButton actionButton;
    private OscarLabelButton cancelButton;

    public InviteUI(String title, String message, String actionLabel)
    {
	super(title);

	helpTitle = title + " Help";
	// This default is shown until a subclass calls setHelp.
	helpText = "Help is not yet available for this area.";

	dataPanel = new TransparentPanel(new BorderLayout());

	dataPanel.add(BorderLayout.NORTH,
		      new MultiLineLabel(message));

	Container buttonBar;

	dataPanel.add(BorderLayout.SOUTH,
		      buttonBar = new TransparentPanel(new BorderLayout()));

	buttonBar.add(BorderLayout.NORTH,
		      new HorizontalRule(5, 5));

	Container helpPanel;

	buttonBar.add(BorderLayout.WEST,
		      helpPanel = new TransparentPanel(new FlowLayout()));

	helpPanel.add(helpButton =
		      new OscarLabelButton("Help", this, helpPanel));
	helpButton.addActionListener(this);

	Container actionPanel;

	buttonBar.add(BorderLayout.EAST,
		      actionPanel = new TransparentPanel(new FlowLayout()));

	actionPanel.add(actionButton =
			new OscarLabelButton(actionLabel, this, actionPanel));
	actionButton.addActionListener(this);
	// An empty action label hides the action button, leaving only Help and Cancel.
	if (actionLabel.length() == 0)
	    {
		actionButton.setVisible(false);
	    }

	actionPanel.add(cancelButton =
			new OscarLabelButton("Cancel", this, actionPanel));
	cancelButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent event)
    {
	super.actionPerformed(event);

	Object source = event.getSource();

	if (source.equals(helpButton))
	    {
		ChoiceUI.newChoiceUI(helpTitle, helpText);
		return;
	    }

	if (source.equals(cancelButton))
	    {
		super.dispose();
	    }
    }

    public void setHelp(String message)
    {
	helpText = message;
    }

    public void setStatus(int status)
    {
	// Both buttons are disabled during STATUS_WAITING, so neither a second request nor Cancel can
	// be triggered while waiting.
	actionButton.setEnabled(status != StatusFrame.STATUS_WAITING);
	cancelButton.setEnabled(status != StatusFrame.STATUS_WAITING);

	super.setStatus(status);
    }

    //////////////////////////////////////////////////////////////////////

    // Obtaining certain instance information

    public String getDisplayName()
    {
	// The windows in this package do not override these, so both invite windows report the same
	// names.
	return "Invite UI";
    }

    public String getName()
    {
	return "InviteUI";
    }

    //////////////////////////////////////////////////////////////////////

    // Cleaning up

    public void removeNotify()
    {
	removeAll();

	helpTitle = null;
	helpText = null;
	dataPanel = null;
	helpButton = null;
	actionButton = null;
	cancelButton = null;

	setLayout(null);

	super.removeNotify();
    }

    //////////////////////////////////////////////////////////////////////

    // Setting the contents

    public void setContents(TransparentPanel panel)
    {
	// This must follow the constructor, which creates dataPanel.
	dataPanel.add(BorderLayout.CENTER, panel);
	super.setContents(dataPanel);
    }
}
