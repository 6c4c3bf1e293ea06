package component;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.PasswordField;
import uiutil.TransparentPanel;

/**
 * This panel presents a gui providing some editable password settings.
 */
public class AdminPasswordUI
    extends AdminUI
    implements ActionListener,
               AdminUIListener,
               TextListener
{
    /* A link back to the Admin Tool */
    private AdminTool admin;

    /* Gui components */
    private PasswordField oldPasswordField;
    private PasswordField newPasswordField;
    private PasswordField dupPasswordField;

    /* Whether to dismiss the ui upon success */
    private boolean dismiss = false;

    /**
     * Create an AdminPasswordUI panel.
     * @param admin a link back to the admin tool
     */
    public AdminPasswordUI(AdminTool admin) {
        super("Password",
              IUtil.format("This form enables you to change your password for " +
                           Oscar.FULL_NAME + ". You will " +
                           "need to enter your current password once for security and " +
                           "your new password twice for confirmation.", 60));
        this.admin = admin;

        TransparentPanel panel = new TransparentPanel(new GridLayout(0,1));
        Container row;

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("Current Password:"));
        row.add(oldPasswordField = new PasswordField(24));
        oldPasswordField.setEchoChar('*');

        oldPasswordField.addActionListener(this);
        oldPasswordField.addTextListener(this);

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("New Password:"));
        row.add(newPasswordField = new PasswordField(24));
        newPasswordField.setEchoChar('*');
        newPasswordField.addActionListener(this);
        newPasswordField.addTextListener(this);

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("Confirm New Password:"));
        row.add(dupPasswordField = new PasswordField(24));
        dupPasswordField.setEchoChar('*');
        dupPasswordField.addActionListener(this);
        dupPasswordField.addTextListener(this);

        setContents(panel);
        show();
        this.admin.addAdminUIListener(this);
    }

    /**
     * Handle the user hitting ENTER
     * @param event the ActionEvent associated with the user's ENTER
     */
    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);

        Object source = event.getSource();

        // ENTER moves focus from current to new to confirm password. Only ENTER in the confirm
        // field submits the change.
        if (source == oldPasswordField) {
            newPasswordField.requestFocus();
        }
        else if (source == newPasswordField) {
            dupPasswordField.requestFocus();
        }
        else if (source == dupPasswordField) {
            requestChange(true);
        }
    }

    /**
     * Handle a nickname status request from the server
     * @param nickname the current nickname
     */
    public void setNickname(String nickname) {}

    /**
     * Handle an email status request from the server
     * @param email the current email address
     */
    public void setEmailAddress(String email) {}

    /**
     * Handle a registration status request from the server
     * @param status the registration status
     */
    public void setRegistrationStatus(int status) {}

    /**
     * Handle an error from the server
     * @param type the type of request that had an error
     * @param message the error message
     * @param detail the error detail
     */
    public void error(int type, String message, String detail) {
        changeFailed(type, message, detail);
    }

    /**
     * Handle a successful request from the server
     * @param type the type of request that was successful
     * @param data the data associated with the result of the request
     */
    public void changeSuccessful(int type, Object data) {
        /* type 1 is the password request */
        if (type == 1) {
            String oldPassword = oldPasswordField.getPassword();
            // The current-password field is replaced with the server's data only when it holds
            // text. An empty field stays empty.
            if ((oldPassword != null) && (oldPassword.length() > 0)) {
                oldPasswordField.setPassword((String)data);
            }
            setStatus(StatusFrame.STATUS_SUCCESS, "Password change successful.");
            IUtil.playSound(admin, "save");
            setChanged(false);
            // Only a change sent from the confirm field (close true) dismisses the panel on
            // success.
            if (dismiss) {
                setVisible(false);
                dispose();
            }
        }
    }

    /**
     * Handle a failed request from the server
     * @param type the type of request that failed
     * @param message the error message
     * @param detail the error detail
     */
    public void changeFailed(int type, String message, String detail) {
        if (type == 1) {
            setStatus(StatusFrame.STATUS_FAILURE, "Error: " + message, detail);
            IUtil.playSound(admin, "error");
            // After a failure the panel stays open even if the request was sent with ENTER.
            dismiss = false;
            setChanged(false);
        }
    }

    /**
     * Clean up the panel to prepare for removal.
     */
    public void removeNotify() {
        // Unregistering here stops the admin tool from calling a removed panel; nulling admin
        // makes a second call harmless.
        removeAll();
        if (admin != null) {
            admin.removeAdminUIListener(this);
            admin = null;
        }
        oldPasswordField = null;
        newPasswordField = null;
        dupPasswordField = null;
        setLayout(null);
        super.removeNotify();
    }

    /**
     * Send a password change request to the server.
     * @param close boolean whether to close the ui
     */
    public void requestChange(boolean close) {
        String oldPass = oldPasswordField.getPassword();
        String dupPass = dupPasswordField.getPassword();
        String newPass = newPasswordField.getPassword();

        // All three fields must be filled; any empty one stops the request before the match check.
        if ((oldPass == null) || (oldPass.length() == 0) ||
            (newPass == null) || (newPass.length() == 0) ||
            (dupPass == null) || (dupPass.length() == 0)) {
            ChoiceUI.newChoiceUI("Change Password",
                                 "You must fill in all the password fields. " +
                                 "Please try again.", Oscar.WARNING_SOUND);
            return;
        }
        // The new password must be typed the same way twice. A mismatch returns before anything is
        // sent.
        if (!newPass.equals(dupPass)) {
            ChoiceUI.newChoiceUI("Change Password",
                                 "The new password you provided was different " +
                                 "from the confirmed password. " +
                                 "Please try again.", Oscar.WARNING_SOUND);
            return;
        }
        setStatus(StatusFrame.STATUS_WAITING,
                  "Contacting server to change your password...");
        // Recorded before sending, so the reply handlers know whether to close the panel.
        dismiss = close;
        admin.changePassword(oldPasswordField.getPassword(), newPass);
    }

    /**
     * Called when text in the field changes.
     * @param event the TextEvent
     */
    public void textValueChanged(TextEvent event) {
        setChanged(true);
    }
}
