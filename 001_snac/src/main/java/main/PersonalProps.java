/*
 * A settings sheet with two editable fields and three read-only fields. The two editable fields, a
 * nickname and a password, are saved as login credentials under LoginCore.LOGIN_KEY in the
 * configuration. The three read-only fields show the current nickname, a masked password and the
 * email address. A button, Enter or a click on any of these three opens the matching AdminTool
 * dialog. The sheet registers with AdminTool as an AdminUIListener when built and unregisters in
 * removeNotify. Results such as a new nickname or a fetched email address come back through the
 * listener callbacks and update the fields. setValues loads the fields from configuration, and
 * save writes them back. Edits raise a changed flag that is passed on to the ChangeListener.
 */
package main;

import component.AdminTool;
import component.AdminUIListener;
import component.Tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PasswordField;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

/**
 * Personal Props allows the user to modify personal settings.
 */
public class PersonalProps extends PropertySheet implements ActionListener, AdminUIListener, KeyListener, MouseListener {
  private Tools tools;
  private LoginCore login;
  private AdminTool admin;
  private ChangeListener changeListener;
  
  private Label changeLabel;
  private Label nicknameLabel;
  private TextField nicknameField;
  private Button nicknameButton;
  private Label passwordLabel;
  private TextField passwordField;
  private Button passwordButton;
  private Label emailLabel;
  private TextField emailField;
  private Button emailButton;
  
  private TextField saveNicknameField;
  private PasswordField savePasswordField;
  
  private boolean changed = false;
  
  public boolean changed() {
    return changed;
  }
  
  public PersonalProps(Tools tools, LoginCore login, ChangeListener changeListener) {
    this.tools = tools;
    this.login = login;
    // AdminTool is looked up by name from the shared Tools registry and cast. The sheet then
    // subscribes so its nickname and email fields follow changes made through the admin dialogs.
    admin = (AdminTool) tools.get(AdminTool.NAME);
    admin.addAdminUIListener(this);
    this.changeListener = changeListener;
    
    setBackground(Oscar.backgroundColor);
    setLayout(new BorderLayout());
    add("North", new Spacer());
    add("East", new Spacer());
    add("West", new Spacer());
    
    
    Container panel = null;
    Container savePanel = null;
    add("Center", (panel = new TransparentPanel()));
    panel.setLayout(new GridLayout(0, 1));
    panel.add(new Label("Save this nickname and password for login", Label.LEFT));
    
    panel.add((savePanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0))));
    savePanel.add(new Label("Nickname: ", Label.RIGHT));
    savePanel.add(saveNicknameField = new TextField(23));
    saveNicknameField.addKeyListener(this);
    panel.add((savePanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0))));
    savePanel.add(new Label("Password: ", Label.RIGHT));
    savePanel.add(savePasswordField = new PasswordField(23));
    savePasswordField.setEchoChar('*');
    savePasswordField.addKeyListener(this);
    panel.add(new Spacer());
    
    panel.add(changeLabel = new Label("Change personal information", Label.LEFT));
    panel.add((savePanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0))));
    savePanel.add(nicknameButton = new Button("Nickname..."));
    nicknameButton.addActionListener(this);
    savePanel.add(nicknameField = new TextField(23));
    // These fields are display-only. Their key and mouse listeners make them act as triggers that
    // open the AdminTool dialog rather than accept typing.
    nicknameField.setEditable(false);
    nicknameField.addKeyListener(this);
    nicknameField.addMouseListener(this);
    panel.add((savePanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0))));
    savePanel.add(passwordButton = new Button("Password..."));
    passwordButton.addActionListener(this);
    savePanel.add(passwordField = new TextField(23));
    passwordField.setEditable(false);
    passwordField.addKeyListener(this);
    passwordField.addMouseListener(this);
    panel.add((savePanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0))));
    savePanel.add(emailButton = new Button("Email..."));
    emailButton.addActionListener(this);
    savePanel.add(emailField = new TextField(23));
    emailField.setEditable(false);
    emailField.addKeyListener(this);
    emailField.addMouseListener(this);
    panel.add(new Spacer());
    
    // When the main tool is not enabled, every change control is disabled, and setValues below
    // leaves the three display fields empty.
    if (!Oscar.mainTool.getEnabled()) {
      changeLabel.setText("Change personal info (You must be online)");
      nicknameButton.setEnabled(false);
      nicknameField.setEnabled(false);
      passwordButton.setEnabled(false);
      passwordField.setEnabled(false);
      emailButton.setEnabled(false);
      emailField.setEnabled(false);
    }
    
    // Runs last because it writes into fields that must already exist.
    setValues();
  }
  
  // showUI actions: 0 = nickname, 1 = password, 2 = email
  public void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();
    
    // The first argument to showUI picks the dialog (0 nickname, 1 password, 2 email). The second
    // seeds it with the current value; the password dialog gets null.
    if (source.equals(nicknameButton)) {
      admin.showUI(0, nicknameField.getText());
    } else if (source.equals(passwordButton)) {
      admin.showUI(1, null);
    } else if (source.equals(emailButton)) {
      admin.showUI(2, emailField.getText());
    }
  }
  
  public boolean help() {
    ChoiceUI.newChoiceUI("Personal Information Help", "This folder is where you change personal information. Use the buttons to change your password, email address and appearance of your nickname. Use the text areas to save your name and password for automatic login. You must be connected to the service in order to change your password, email address or nickname. If you are not connected, these buttons will be disabled.");
    return true;
  }
  
  public void keyPressed(KeyEvent ev) {
    if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
      Component c = ev.getComponent();
      if (c == nicknameField) {
        admin.showUI(0, nicknameField.getText());
      } else if (c == passwordField) {
        admin.showUI(1, null);
      } else if (c == emailField) {
        admin.showUI(2, emailField.getText());
      } else if (c == saveNicknameField) {
        // Enter in the saved-nickname field only moves focus on to the saved-password field; it
        // does not save.
        savePasswordField.requestFocus();
      }
    }
    // Every key press counts as an edit, including Enter on the read-only fields and navigation
    // keys, so the sheet may report changes when no text changed.
    setChanged(true);
  }
  
  public void keyReleased(KeyEvent ev) {
  }
  
  public void keyTyped(KeyEvent ev) {
  }
  
  public void mouseClicked(MouseEvent ev) {
    Component c = ev.getComponent();
    if (c == nicknameField) {
      admin.showUI(0, nicknameField.getText());
    } else if (c == passwordField) {
      admin.showUI(1, null);
    } else if (c == emailField) {
      admin.showUI(2, emailField.getText());
    }
  }

  public void mouseEntered(MouseEvent ev) {
  }

  public void mouseExited(MouseEvent ev) {
  }

  public void mousePressed(MouseEvent ev) {
  }

  public void mouseReleased(MouseEvent ev) {
  }
  
  public void removeNotify() {
    // Unregistering from AdminTool stops it from calling back into this disposed sheet; the
    // remaining nulling drops references to the tool objects and widgets.
    removeAll();
    tools = null;
    login = null;
    if (admin != null) {
      admin.removeAdminUIListener(this);
    }
    admin = null;
    changeListener = null;
    changeLabel = null;
    nicknameLabel = null;
    nicknameField = null;
    nicknameButton = null;
    passwordLabel = null;
    passwordField = null;
    passwordButton = null;
    emailLabel = null;
    emailField = null;
    emailButton = null;
    saveNicknameField = null;
    savePasswordField = null;
    setLayout(null);
    super.removeNotify();
  }
  
  public boolean save() {
    KeyBindings keys = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
    String nicknameText = saveNicknameField.getText();
    // An empty field removes the stored key rather than saving an empty string. The password goes
    // through JUtil.putPassword instead of setValue.
    if (nicknameText != null && nicknameText.length() > 0) {
      keys.setValue(LoginCore.NICKNAME_KEY, nicknameText);
    } else {
      keys.deleteKey(LoginCore.NICKNAME_KEY);
    }
    String passwordText = savePasswordField.getPassword();
    if (passwordText != null && passwordText.length() > 0) {
      JUtil.putPassword(keys, passwordText, LoginCore.PASSWORD_KEY);
    } else {
      keys.deleteKey(LoginCore.PASSWORD_KEY);
    }
    // LoginCore gets the raw field texts, even when empty, so the in-memory login always matches
    // the sheet.
    login.setNameAndPassword(nicknameText, passwordText);
    setChanged(false);
    return true;
  }
  
  /**
   * Only a true value is forwarded. Clearing the flag after save or setValues does not reset the
   * listener, which may be tracking other sheets too.
   */
  private void setChanged(boolean changed) {
    this.changed = changed;
    if (changed) {
      changeListener.setChanged(true);
    }
  }
  
  public void setValues() {
    KeyBindings keys = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
    
    String nickname = keys.getValue(LoginCore.NICKNAME_KEY);
    // The password is read back through JUtil.getPassword, which pairs with the putPassword call
    // in save.
    String password = JUtil.getPassword(keys, LoginCore.PASSWORD_KEY);
    if (nickname != null) {
      saveNicknameField.setText(nickname);
    }
    if (password != null) {
      savePasswordField.setPassword(password);
    }
    
    if (Oscar.mainTool.getEnabled()) {
      nicknameField.setText(Oscar.nickname);
      passwordField.setText("**********");
      // If AdminTool says the cached address is stale, a placeholder is shown and a fetch starts.
      // The answer arrives later through setEmailAddress, or through error with indicator 2.
      if (admin.timeToUpdateEmailAddress()) {
        emailField.setText(AdminTool.REQUESTING_STRING);
        admin.requestEmailAddress();
      } else {
        emailField.setText(Oscar.emailAddress);
      }
    }
    // Filling fields from configuration is not a user edit, so the flag ends false.
    setChanged(false);
  }
  
  public void setNickname(String nick) {
    nicknameField.setText(nick);
  }
  
  public void setEmailAddress(String e) {
    emailField.setText(e);
  }
  
  public void setRegistrationStatus(int newStatus) {
  }
  
  public void error(int errorIndicator,
  String errorMessage, String destinationURL) {
    // 2 = email request
    if (errorIndicator == 2) {
      emailField.setText("(Address Unavailable)");
    }
  }
  
  public void changeSuccessful(int action, Object newValue) {
    // 0 = nickname change
    if (action == 0) {
      nicknameField.setText((String) newValue);
      // Despite its name, savePassword holds the saved login nickname. The stored login is updated
      // only if the user had saved a nickname.
      String savePassword = saveNicknameField.getText();
      if (savePassword != null && savePassword.length() > 0) {
        String newNick = (String) newValue;
        saveNicknameField.setText(newNick);
        if (newNick != null && newNick.length() > 0) {
          // The new nickname is written straight into configuration and saved at once, without
          // waiting for save(). A null or empty new nickname updates the field and LoginCore but
          // not the stored key.
          Oscar.config.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY, newNick);
          Oscar.saveConfiguration();
        }
        // The password comes from the stored configuration, addressed by the dotted full key, not
        // from the sheet's password field.
        login.setNameAndPassword(newNick, JUtil.getPassword(Oscar.config, LoginCore.LOGIN_KEY + "." + LoginCore.PASSWORD_KEY));
      }
    }
  }
  
  public void changeFailed(int failedAction, String header, String text) {
  }
  
}
