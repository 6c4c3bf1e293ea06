/*
 * Builds a settings panel whose nickname and password fields are loaded from, and written back to,
 * the login KeyBindings section; LoginUI reads the same section to prefill its own fields. The
 * constructor lays out the fields, greys out the change-password and email rows, then calls
 * setValues to fill them. Key presses in the listening fields mark the sheet changed and forward
 * that to the ChangeListener. save stores the fields, passes them to LoginCore and clears the
 * flag. removeNotify drops the component and core references, so save and setValues must run
 * before the panel is removed.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PasswordField;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

public class LoginPasswordProps extends PropertySheet implements KeyListener {
    private LoginCore login;
    private ChangeListener changeListener;
    private Label saveTitle;
    private Label nicknameLabel;
    private TextField nicknameField;
    private Label passwordLabel;
    private PasswordField passwordField;
    private Label changeTitle;
    private Label oldPasswordLabel;
    private PasswordField oldPasswordField;
    private Label newPasswordLabel;
    private PasswordField newPasswordField;
    private Label dupPasswordLabel;
    private PasswordField dupPasswordField;
    private Label emailTitle;
    private Label newEmailLabel;
    private TextField newEmailField;
    /**
     * Login section of the shared configuration, fetched once in the constructor and used by both
     * setValues and save.
     */
    private KeyBindings config;
    /**
     * Dirty flag read by changed(). It is set by any key press in a listening field and cleared by
     * setValues and save.
     */
    private boolean changed;

    public LoginPasswordProps(LoginCore core, ChangeListener listener) {
	super();
	changed = false;
	login = core;
	changeListener = listener;
	config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
	setBackground(Oscar.backgroundColor);
	setLayout(new BorderLayout());
	add("North", new Spacer());
	add("East", new Spacer());
	add("West", new Spacer());
	TransparentPanel panel;
	add("Center", panel = new TransparentPanel());
	// One column with as many rows as are added. Each row is a right-aligned FlowLayout, so every
	// label sits directly against its field.
	panel.setLayout(new GridLayout(0, 1));
	panel.add(saveTitle = new Label("Save this nickname and password:", 
					Label.LEFT));
	Container row;
	panel.add(row = new TransparentPanel());
	row.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	row.add(nicknameLabel = new Label("Nickname: ", Label.RIGHT));
	row.add(nicknameField = new TextField(10));
	nicknameField.addKeyListener(this);
	panel.add(row = new TransparentPanel());
	row.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	row.add(passwordLabel = new Label("Password: ", Label.RIGHT));
	row.add(passwordField = new PasswordField(10));
	passwordField.setEchoChar('*');
	passwordField.addKeyListener(this);
	panel.add(changeTitle = new Label("Change your password: ", Label.LEFT));
	panel.add(row = new TransparentPanel());
	row.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	row.add(oldPasswordLabel = new Label("Enter Old Password: ", 
					     Label.RIGHT));
	row.add(oldPasswordField = new PasswordField(10));
	oldPasswordField.setEchoChar('*');
	oldPasswordField.addKeyListener(this);
	panel.add(row = new TransparentPanel());
	row.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	row.add(newPasswordLabel = new Label("Enter New Password: ", 
					     Label.RIGHT));
	row.add(newPasswordField = new PasswordField(10));
	newPasswordField.setEchoChar('*');
	newPasswordField.addKeyListener(this);
	panel.add(row = new TransparentPanel());
	row.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	row.add(dupPasswordLabel = new Label("Enter again to confirm: ", 
					     Label.RIGHT));
	row.add(dupPasswordField = new PasswordField(10));
	dupPasswordField.setEchoChar('*');
	dupPasswordField.addKeyListener(this);
	panel.add(emailTitle = new Label("Change your email address: ", 
					 Label.LEFT));
	panel.add(row = new TransparentPanel());
	row.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	row.add(newEmailLabel = new Label("New Email Address: ", Label.RIGHT));
	row.add(newEmailField = new TextField(10));
	// These rows start greyed out and read-only, and nothing in this class turns them back on.
	changeTitle.setEnabled(false);
	oldPasswordLabel.setEnabled(false);
	newPasswordLabel.setEnabled(false);
	dupPasswordLabel.setEnabled(false);
	oldPasswordField.setEditable(false);
	newPasswordField.setEditable(false);
	dupPasswordField.setEditable(false);
	emailTitle.setEnabled(false);
	newEmailLabel.setEnabled(false);
	newEmailField.setEnabled(false);
	newEmailField.setEditable(false);
	// Runs last because it writes into the fields built above.
	setValues();
    }

    public boolean changed() { 
	return(changed);
    }

    public boolean help() {
	ChoiceUI.newChoiceUI("Login Password Help", "This folder is where " +
			     "you change your password, save your name and " +
			     "password for automatic login and change your " +
			     "email address. Type the new information into " +
			     "the appropriate text fields. When you change " +
			     "your password, you'll need to supply your old " +
			     "password. You must be connected to the service " +
			     "in order to change your password or email " +
			     "address. If you are not connected, these " +
			     "fields will be disabled.");
	return(true);
    }

    public void keyPressed(KeyEvent event) {
	// Enter moves focus from nickname to password to old password, and from new password to
	// confirm and back to nickname. Enter in the old password field moves nothing.
	if (event.getKeyCode() == KeyEvent.VK_ENTER) {
	    Component field = event.getComponent();
	    if (field == nicknameField)
		passwordField.requestFocus();
	    else if (field == passwordField)
		oldPasswordField.requestFocus();
	    else if (field == newPasswordField)
		dupPasswordField.requestFocus();
	    else if (field == dupPasswordField)
		nicknameField.requestFocus();
	}
	// Every key, Enter included, marks the sheet changed, even when the text itself is not
	// altered.
	setChanged(true);
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * After this the fields and listener are null, so save, setValues and keyPressed must not run
     * on this instance again.
     */
    public void removeNotify() {
	removeAll();
	login = null;
	changeListener = null;
	saveTitle = null;
	nicknameLabel = null;
	nicknameField = null;
	passwordLabel = null;
	passwordField = null;
	changeTitle = null;
	oldPasswordLabel = null;
	oldPasswordField = null;
	newPasswordLabel = null;
	newPasswordField = null;
	dupPasswordLabel = null;
	dupPasswordField = null;
	emailTitle = null;
	newEmailLabel = null;
	newEmailField = null;
	setLayout(null);
	super.removeNotify();
    }

    /**
     * A null or empty entry deletes the stored key instead of saving an empty string. LoginCore
     * still receives the raw values either way.
     */
    public boolean save() {
	String nickname = nicknameField.getText();
	if ((nickname != null) && (nickname.length() > 0))
	    config.setValue(LoginCore.NICKNAME_KEY, nickname);
	else
	    config.deleteKey(LoginCore.NICKNAME_KEY);
	String password = passwordField.getPassword();
	if ((password != null) && (password.length() > 0))
	    JUtil.putPassword(config, password, LoginCore.PASSWORD_KEY);
	else
	    config.deleteKey(LoginCore.PASSWORD_KEY);
	login.setNameAndPassword(nickname, password);
	// Clears the local flag only; the listener is not told the sheet is clean.
	setChanged(false);
	return(true);
    }

    /**
     * Only a true value is forwarded. The listener sees the sheet become dirty, but this class
     * never reports it clean.
     */
    private void setChanged(boolean isChanged) {
	changed = isChanged;
	if (changed)
	    changeListener.setChanged(true);
    }

    /**
     * A missing key leaves the field's current text untouched rather than clearing it. The method
     * ends with a clean flag because loading stored values is not a user edit.
     */
    public void setValues() {
	String nickname = config.getValue(LoginCore.NICKNAME_KEY);
	String password = JUtil.getPassword(config, LoginCore.PASSWORD_KEY);
	if (nickname != null)
	    nicknameField.setText(nickname);
	if (password != null)
	    passwordField.setPassword(password);
	setChanged(false);
    }
}
