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

import main.Nickname;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/**
 * This Container provides a gui for changing the user's nickname.
 */
public class AdminNicknameUI
    extends AdminUI
    implements ActionListener,
               AdminUIListener,
               ComponentListener,
               TextListener
{
    /* A link back to the admin tool */
    private AdminTool admin;

    /* Gui components */
    private TextField oldNameField;
    private TextField newNameField;

    /* Whether to dismiss the ui upon success */
    private boolean dismiss = false;

    /**
     * Constructor creates a gui for displaying the username.
     * @param admin a link back to the admin tool
     * @param username the current username
     */
    public AdminNicknameUI(AdminTool admin, String username) {
        super("Nickname",
              IUtil.format("This form enables you to change the " +
                           "appearance of your nickname by changing the " +
                           "capitalization and/or spacing. If you want to " +
                           "change the spelling of your nickname, please " +
                           "register a new nickname.", 60));
        this.admin = admin;

        TransparentPanel panel = new TransparentPanel(new GridLayout(0,1));
        Container row;

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("Current Nickname:"));
        row.add(oldNameField = new TextField(username, 24));
        oldNameField.setEditable(false);

        panel.add(row = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT)));
        row.add(new ImageLabel("New Nickname:"));
        // The new-name field starts as a copy of the current name, unless that is missing or still
        // the placeholder shown while the name is being requested.
        if ((username == null) ||
            (username.equals(AdminTool.REQUESTING_STRING))) {
            username = "";
        }
        row.add(newNameField = new TextField(username, 24));

        newNameField.addActionListener(this);
        newNameField.addComponentListener(this);
        newNameField.addTextListener(this);

        setContents(panel);
        show();
        this.admin.addAdminUIListener(this);
    }

    /**
     * Handle the ENTER event from the caller TextField
     * @param event the ActionEvent associated with the ENTER event
     */
    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);
        if (event.getSource() == newNameField)
            requestChange(true);
    }

    /**
     * Called when the UI is hidden.
     * @param event a ComponentEvent
     */
    public void componentHidden(ComponentEvent event) {}

    /**
     * Called when the UI is moved. Ignored by this UI.
     * @param event a ComponentEvent
     */
    public void componentMoved(ComponentEvent event) {}

    /**
     * Called when the UI is resized.
     * @param event a ComponentEvent
     */
    public void componentResized(ComponentEvent event) {
        // Resizing happens as the panel is laid out, so this puts the cursor in the new nickname
        // field on first display.
        newNameField.requestFocus();
    }

    /**
     * Called when the UI is shown.
     * @param event a ComponentEvent
     */
    public void componentShown(ComponentEvent event) {}

    /**
     * Handle a nickname status request from the server
     * @param nickname the current nickname
     */
    public void setNickname(String nickname) {
        oldNameField.setText(nickname);

        String newnick = newNameField.getText();
        // An empty field is filled from the server value so the user can edit it in place. A name
        // the user has already typed is left alone.
        if ((newnick == null) || (newnick.length() == 0)) {
            newNameField.setText(nickname);
            setChanged(false);
        }
    }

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
        /* type 0 is the nickname request */
        if (type == 0) {
            // The server's reply becomes the displayed current name, which may differ from what
            // was typed.
            oldNameField.setText((String)data);
            setStatus(StatusFrame.STATUS_SUCCESS, "Nickname change successful.");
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
        if (type == 0) {
            setStatus(StatusFrame.STATUS_FAILURE, "Error: " + message, detail);
            IUtil.playSound(admin, "error");
            // After a failure the panel stays open even if the request was sent with ENTER.
            dismiss = false;
            setChanged(false);
        }
    }

    /**
     * Clean up the UI to prepare for removal.
     */
    public void removeNotify() {
        // Unregistering here stops the admin tool from calling a removed panel; nulling admin
        // makes a second call harmless.
        removeAll();
        if (admin != null) {
            admin.removeAdminUIListener(this);
            admin = null;
        }
        oldNameField = null;
        newNameField = null;
        setLayout(null);
        super.removeNotify();
    }

    /**
     * Send a nickname change request to the server.
     * @param close boolean whether to close the ui
     */
    public void requestChange(boolean close) {
        String oldName = oldNameField.getText();
        String newName = newNameField.getText();
        // Only changes in capitalization and spacing are allowed, judged by comparing normalized
        // forms. While the current name is still the placeholder there is nothing to compare
        // against, so any name is sent.
        if (!oldName.equals(AdminTool.REQUESTING_STRING) &&
            !Nickname.normalize(oldName).
            equals(Nickname.normalize(newName))) {
            ChoiceUI.newChoiceUI("Change Nickname",
                                 "The new nickname you entered is too " +
                                 "different from your current nickname. " +
                                 "If you want to make changes beyond " +
                                 "capitalization and spacing, you will need " +
                                 "to register a new nickname.",
                                 Oscar.WARNING_SOUND);
            return;
        }
        setStatus(StatusFrame.STATUS_WAITING,
                  "Contacting server to change your nickname...");
        // Recorded before sending, so the reply handlers know whether to close the panel.
        dismiss = close;
        admin.changeNickname(newName);
    }

    /**
     * Called when text in the field changes.
     * @param event the TextEvent
     */
    public void textValueChanged(TextEvent event) {
        setChanged(true);
    }
}
