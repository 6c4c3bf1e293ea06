/*
 * Builds the "Find a Buddy" window, which takes an e-mail address and asks the MainTool whether it
 * belongs to a member. Enter in the field or the action button checks the address, stores a Date
 * as the pending request token and calls lookupBuddy. The answer arrives through the
 * InviteUIListener callbacks, each of which acts only when its requestId equals that token and
 * then clears it. A held token blocks new lookups and keeps edits from clearing the waiting
 * status.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Date;
import java.util.Vector;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.Spacer;
import uiutil.TransparentPanel;

public class InviteLookupUI extends InviteUI implements
    ActionListener,
    ComponentListener,
    InviteUIListener,
    TextListener
{
    private MainTool invite;
    private TextField emailField;
    /**
     * Non-null only while a lookup is outstanding.
     */
    private Object userReqId;

    private static String
	ACTION_LABEL = "Find";

    public InviteLookupUI(MainTool invite)
    {
	super("Find a Buddy",
	      IUtil.format("To find a buddy's name on " + Oscar.FULL_NAME +
			   ", enter that person's e-mail address below.", 60),
	      ACTION_LABEL);

	setHelp("When someone becomes a member of " + Oscar.FULL_NAME +
		", that person chooses a nickname and registers an e-mail " +
		"address. Thus, if you know a friend's e-mail address, " +
		"you may find your friend's nickname by using 'Find a " +
		"Buddy'.");

	this.invite = invite;

	userReqId = null;

	TransparentPanel panel =
	    new TransparentPanel(new BorderLayout());

	// Spacers on both sides keep the label and the field centred.
	panel.add(BorderLayout.WEST, new Spacer());

	Container fieldPanel;

	panel.add(BorderLayout.CENTER,
		  fieldPanel =
		  new TransparentPanel(new FlowLayout(FlowLayout.CENTER,
						      0, 0)));

	fieldPanel.add(new ImageLabel("Email Address:", 3));
	fieldPanel.add(emailField = new TextField(24));

	panel.add(BorderLayout.EAST, new Spacer());

	emailField.addActionListener(this);
	emailField.addComponentListener(this);
	emailField.addTextListener(this);

	setContents(panel);

	invite.addInviteUIListener(this);

	setVisible(true);
    }

    public void actionPerformed(ActionEvent event)
    {
	super.actionPerformed(event);

	Object source = event.getSource();

	// Unlike the invite window, Enter in the email field starts the lookup directly.
	if ((source.equals(emailField) ||
	     (source instanceof OscarLabelButton &&
	      ((OscarLabelButton)source).getLabel().equals(ACTION_LABEL))) &&
	    userReqId == null)
	    {
		userReqId = new Date();

		String email = emailField.getText();

		// Same rough address test as the invite window: more than seven characters and containing
		// an '@'.
		if (email != null &&
		    email.length() > 7 &&
		    email.indexOf('@') != -1)
		    {
			setStatus(StatusFrame.STATUS_WAITING,
				  "Looking up " + email + "...");

			invite.lookupBuddy(email, userReqId);
		    }
		else
		    {
			// Clearing the token lets the user retry after fixing the address.
			userReqId = null;

			ChoiceUI.newChoiceUI("Alert",
					     "Please enter a valid email address.",
					     Oscar.WARNING_SOUND);
		    }
	    }
    }

    public void componentHidden(ComponentEvent event)
    {
    }

    public void componentMoved(ComponentEvent event)
    {
    }

    /**
     * Gives the email field focus once it is sized.
     */
    public void componentResized(ComponentEvent event)
    {
	emailField.requestFocus();
    }

    public void componentShown(ComponentEvent event)
    {
    }

    public void invitationSent(String email, Object requestId)
    {
	// not bound
    }

    public void isMemberButDeclinesToRevealNickname(String email,
						    Object requestId)
    {
	// A member who hides the nickname still counts as a found member.
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_SUCCESS,
			  "This person is a member.");

		IUtil.playSound(invite, "save");
	    }
    }

    public void notAMember(String email, Object requestId)
    {
	// A negative answer is a completed lookup, so it is shown as success, not failure.
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_SUCCESS,
			  "This person is not a member.");

		IUtil.playSound(invite, "save");
	    }
    }

    public void requestExpired(Object requestId)
    {
	// Expiry ends the wait with a failure status and the error sound.
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_FAILURE,
			  "The server did not respond.");

		IUtil.playSound(invite, Oscar.ERROR_SOUND);
	    }
    }

    public void setNicknamesForEmail(String email,
				     Vector nicknames,
				     Object requestId)
    {
	// The nicknames passed in are not displayed; the window only reports that the person is a
	// member.
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_SUCCESS,
			  "This person is a member.");

		IUtil.playSound(invite, "save");
	    }
    }

    public void removeNotify()
    {
	// Detaches from the MainTool before the frame's own cleanup, so late replies are not delivered
	// to this window.
	removeAll();

	if (invite != null)
	    {
		invite.removeInviteUIListener(this);
		invite = null;
	    }

	emailField = null;
	userReqId = null;

	setLayout(null);

	super.removeNotify();
    }

    public void textValueChanged(TextEvent event)
    {
	// Edits clear the previous result only when no lookup is pending.
	if (userReqId == null)
	    {
		setStatus(StatusFrame.STATUS_NORMAL, "");
	    }
    }
}
