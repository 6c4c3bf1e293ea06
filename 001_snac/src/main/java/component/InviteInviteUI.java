/*
 * Builds the "Sign on a Friend" window, where the user enters an e-mail address and a short
 * message and asks the MainTool to send an invitation. Pressing the action button checks the
 * address and the message length, stores a fresh Date as the pending request token and calls
 * sendInvitation. The MainTool answers later through the InviteUIListener callbacks, and each
 * callback acts only if its requestId equals the stored token. While a token is held, further
 * sends are refused and edits leave the status alone. removeNotify detaches the window from the
 * MainTool.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.TextArea;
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
import uiutil.TransparentPanel;

public class InviteInviteUI extends InviteUI implements
    ActionListener,
    ComponentListener,
    InviteUIListener,
    TextListener
{
    /**
     * The MainTool that sends invitations and calls back into this listener; it is set to null
     * once the window is torn down.
     */
    private MainTool invite;
    private TextField emailField;
    private TextArea messageArea;
    /**
     * Token of the outstanding request, or null when idle; a non-null value blocks a second send
     * until a matching reply or an expiry clears it.
     */
    private Object userReqId;
    /**
     * Read once from the MainTool; it sizes the text area and caps the message on send.
     */
    private int maximumMessageLength;

    private int MESSAGE_COLUMNS = 40;

    private static String
	ACTION_LABEL = "Send";

    public InviteInviteUI(MainTool invite)
    {
	super("Sign on a Friend",
	      IUtil.format("To invite someone to join " + Oscar.FULL_NAME +
			   ", enter that person's e-mail address and a " +
			   "brief message below.", 60),
	      ACTION_LABEL);

	setHelp("'Sign on a Friend' sends e-mail, including your brief, " +
		"personal message, to the person you specify, inviting " +
		"that person to join " + Oscar.FULL_NAME + ". If the " +
		"person is already a member, the e-mail will not be sent.");

	this.invite = invite;

	userReqId = null;

	TransparentPanel panel =
	    new TransparentPanel(new FlowLayout());

	Container bodyPanel;

	panel.add(bodyPanel =
		  new TransparentPanel(new BorderLayout(0, 5)));

	Container emailPanel;

	bodyPanel.add(BorderLayout.NORTH, emailPanel =
		      new TransparentPanel(new BorderLayout()));

	emailPanel.add(BorderLayout.WEST,
		       new ImageLabel("Email Address:", 3));
	emailPanel.add(BorderLayout.CENTER,
		       emailField = new TextField());

	emailField.addActionListener(this);
	emailField.addComponentListener(this);
	emailField.addTextListener(this);

	maximumMessageLength = invite.getMaximumInviteLength();

	// Rows come from integer division, so a limit of 250 gives 250/40 = 6 rows of 40 columns; the
	// text area itself does not stop longer input, so the length is checked when sending.
	bodyPanel.add(BorderLayout.CENTER,
		      messageArea =
		      new TextArea("",
				   maximumMessageLength/MESSAGE_COLUMNS,
				   MESSAGE_COLUMNS,
				   TextArea.SCROLLBARS_NONE));

	messageArea.addTextListener(this);

	setContents(panel);

	invite.addInviteUIListener(this);

	setVisible(true);
    }

    public void actionPerformed(ActionEvent event)
    {
	// Lets InviteUI handle Help and Cancel first.
	super.actionPerformed(event);

	Object source = event.getSource();

	// Enter in the email field only moves focus to the message; it never sends.
	if (source.equals(emailField))
	    {
		messageArea.requestFocus();
	    }

	if (source instanceof OscarLabelButton &&
	    ((OscarLabelButton)source).getLabel().equals(ACTION_LABEL) &&
	    userReqId == null)
	    {
		// The token is taken before validation, and every rejection path below resets it to null
		// so the user can try again.
		userReqId = new Date();

		String email = emailField.getText();

		if (email != null &&
		    email.length() > 7 &&
		    email.indexOf('@') != -1)
		    {
			String message = messageArea.getText();

			// An over-long message is reported with its excess, e.g. 260 characters against a
			// limit of 250 gives 10.
			if (message.length() > maximumMessageLength)
			    {
				userReqId = null;

				ChoiceUI.newChoiceUI("Alert",
						     "Your message is too long. It exceeds the maximum allowable length by " + (message.length() - maximumMessageLength) + " characters. Please shorten your message.",
						     Oscar.WARNING_SOUND);

				return;
			    }

			setStatus(StatusFrame.STATUS_WAITING,
				  "Sending invitation...");

			invite.sendInvitation(email,
					      message,
					      userReqId);
		    }
		else
		    {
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
     * Puts focus in the email field when the field is given a size, such as on first layout.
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
	// Replies for other or stale tokens are ignored; a match ends the wait.
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_SUCCESS,
			  "Your invitation has been sent.");

		IUtil.playSound(invite, "save");
	    }
    }

    public void isMemberButDeclinesToRevealNickname(String email,
						    Object requestId)
    {
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_SUCCESS,
			  "This person is already a member.");

		IUtil.playSound(invite, Oscar.WARNING_SOUND);
	    }
    }

    public void notAMember(String email, Object requestId)
    {
	// not bound
    }

    /**
     * Expiry of the pending request is reported as a failure and frees the action for another try.
     */
    public void requestExpired(Object requestId)
    {
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_FAILURE,
			  "The server did not respond.");

		IUtil.playSound(invite, Oscar.ERROR_SOUND);
	    }
    }

    /**
     * A nickname list also means the address belongs to a member, so it is reported like the
     * declining case, with a warning sound rather than as a sent invitation.
     */
    public void setNicknamesForEmail(String email,
				     Vector nicknames,
				     Object requestId)
    {
	if (userReqId != null &&
	    userReqId.equals(requestId))
	    {
		userReqId = null;

		setStatus(StatusFrame.STATUS_SUCCESS,
			  "This person is already a member.");

		IUtil.playSound(invite, Oscar.WARNING_SOUND);
	    }
    }

    public void removeNotify()
    {
	// Unregisters from the MainTool so no callback reaches the discarded window, then drops
	// references before the frame's own cleanup.
	removeAll();

	if (invite != null)
	    {
		invite.removeInviteUIListener(this);
		invite = null;
	    }

	emailField = null;
	messageArea = null;
	userReqId = null;

	setLayout(null);

	super.removeNotify();
    }

    public void textValueChanged(TextEvent event)
    {
	// While a request is pending the waiting status stays; otherwise any edit clears the last
	// result message.
	if (userReqId == null)
	    {
		setStatus(StatusFrame.STATUS_NORMAL, "");
	    }
    }
}
