package component;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/**
 * A panel containing editable email address settings.
 */
public class AdminEmailAddressUI
    extends AdminUI
    implements ActionListener,
               AdminUIListener,
               ComponentListener,
               TextListener
{
    /* A link back to the Admin Tool */
    private AdminTool admin;

    /* Gui components */
    private TextField oldEmailField;
    private TextField newEmailField;

    /* Whether to dismiss the ui upon success */
    private boolean dismiss = false;

    /**
     * Create a AdminEmailAddressUI panel.
     * @param admin a link back to the admin tool
     * @param email the current email address
     */
    public AdminEmailAddressUI(AdminTool admin, String email) {
        super("Email Address",
              IUtil.format("The form below is for filing a change of " +
                           "email address. You will receive a confirmation " +
                           "request at your new email address. After you " +
                           "reply to the confirmation message, your change " +
                           "of address will be complete.", 60));
        this.admin = admin;

        TransparentPanel panel = new TransparentPanel(new GridLayout(0,1));
        Container row;

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("Current Email Address:"));
        // A null address is shown as an empty field.
        if (email == null) {
            email = "";
        }
        row.add(oldEmailField = new TextField(email, 24));
        oldEmailField.setEditable(false);

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("New Email Address:"));
        row.add(newEmailField = new TextField(24));

        newEmailField.addActionListener(this);
        newEmailField.addComponentListener(this);
        newEmailField.addTextListener(this);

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
        if (event.getSource() == newEmailField)
            requestChange(true);
    }

    /**
     * Called when the ui is hidden.
     * @param event a ComponentEvent
     */
    public void componentHidden(ComponentEvent event) {}
    /**
     * Called when the ui is moved.
     * @param event a ComponentEvent
     */
    public void componentMoved(ComponentEvent event) {}
    /**
     * Called when the ui is resized.
     * @param event a ComponentEvent
     */
    public void componentResized(ComponentEvent event) {
        // Resizing happens as the panel is laid out, so this puts the cursor in the new address
        // field on first display.
        newEmailField.requestFocus();
    }
    /**
     * Called when the ui is shown.
     * @param event a ComponentEvent
     */
    public void componentShown(ComponentEvent event) {}

    /**
     * Handle a nickname status request from the server
     * @param nickname the current nick name
     */
    public void setNickname(String nickname) {}

    /**
     * Handle an email status request from the server
     * @param email the current email address
     */
    public void setEmailAddress(String email) {
        oldEmailField.setText(email);

        String anEmail = newEmailField.getText();
        // A server refresh clears the changed flag only when the user has typed nothing; a pending
        // edit stays marked as changed.
        if ((anEmail == null) || (anEmail.length() == 0)) {
            setChanged(false);
        }
    }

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
        /* type 2 is the email address request */
        if (type == 2) {
            setStatus(StatusFrame.STATUS_SUCCESS,
                      "Change of email address sent.");
            IUtil.playSound(admin, "save");
            setChanged(false);
            // Only a change sent with ENTER (close true) dismisses the panel on success.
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
        if (type == 2) {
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
        oldEmailField = null;
        newEmailField = null;
        setLayout(null);
        super.removeNotify();
    }

    /**
     * Send a change of email address request to the server.
     * @param close boolean whether to close the ui
     */
    public void requestChange(boolean close) {
        String oldEmail = oldEmailField.getText();
        String newEmail = newEmailField.getText();

        if ((newEmail == null) || (newEmail.length() < 7)) {
            ChoiceUI.newChoiceUI("Change Email Address",
                                 "Please provide a valid email address.",
                                 Oscar.WARNING_SOUND);
            return;
        }
        setStatus(StatusFrame.STATUS_WAITING,
                  "Contacting server to file change of " +
                  "email address...");
        // Recorded before sending, so the reply handlers know whether to close the panel.
        dismiss = close;
        admin.changeEmailAddress(newEmail);
    }

    /**
     * Called when text in the field changes.
     * @param event the TextEvent
     */
    public void textValueChanged(TextEvent event) {
        setChanged(true);
    }
}
