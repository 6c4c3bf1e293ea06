/*
 * Shows the login window: a logo stamped with the version string, screen name and password fields
 * prefilled from the login KeyBindings section, and Signup, Setup, Help and Login buttons.
 * startLogin validates the fields, locks the controls, relabels the action button Stop and hands
 * the credentials to LoginCore.doLogin. The core then reports progress through update(what,
 * message), which plays sounds and rewrites the message area; a code of -1 unlocks the window
 * through stopLogin. The connecting flag decides whether the action button starts a login or
 * cancels one.
 */
package main;

import component.OscarLabelButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.HorizontalRule;
import uiutil.IUtil;
import uiutil.Icon;
import uiutil.ImageButton;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.PasswordField;
import uiutil.TransparentPanel;
import uiutil.UrlViewer;

import util.JUtil;
import util.KeyBindings;

class LoginUI extends OFrame implements LoginAPI, KeyListener, ActionListener, WindowListener, MouseListener, FocusListener {
/**
 * Column width passed to IUtil.format each time a message is wrapped for messageArea.
 */
private static int LOGIN_COLUMNS = 33;
private LoginCore core;
private ImagePanel mainPanel;
private ImageButton setupButton, helpButton, actionButton, registerButton;
private TextField nicknameField;
private PasswordField passwordField;
private Image tile;
private Icon logo;
private Image logoImage;
private MultiLineLabel messageArea;
/**
 * True from a successful startLogin until stopLogin. While set, the action button cancels, and
 * Enter in the password field cannot start a second login.
 */
private boolean connecting;
/**
 * Handle of the looping sound started by update. It is kept so the sound can be stopped on
 * connect, in stopLogin and in removeNotify.
 */
private Thread loginLoop;
/**
 * Clickable area around the version text in frame coordinates; set in addNotify and tested in
 * mousePressed.
 */
private Rectangle versionBox;
private Dimension logoSize;

public LoginUI(LoginCore core, String initialMessage) {
    super();
    connecting = false;
    this.core = core;
    String message = initialMessage;
    if (message == null)
	message = " ";
    setTitle("Login");
    setLayout(new BorderLayout());
    setResizable(false);
    add("Center", mainPanel = new ImagePanel());
    mainPanel.setLayout(new BorderLayout(5, 0));
    tile = Oscar.images.getImage(this.core, Oscar.BG_TILE, mainPanel, true);
    mainPanel.setTile(tile);
    Container container;
    mainPanel.add("North", container = new TransparentPanel());
    logoImage = Oscar.images.getImage(this.core, "Logo", mainPanel, false);
    // The raw logo size fixes the Icon's size here, while the picture itself is drawn into the
    // Icon later in addNotify.
    logoSize = new Dimension(logoImage.getWidth(this), logoImage.getHeight(this));
    container.add(logo = new Icon(logoSize.width, logoSize.height));
    mainPanel.add("Center", new HorizontalRule());
    mainPanel.add("South", container = new TransparentPanel());
    container.setLayout(new BorderLayout());
    Container upper, lower, signup, setup, login;
    container.add("North", upper = new TransparentPanel());
    upper.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    upper.add(lower = new TransparentPanel());
    lower.setLayout(new GridLayout(0, 1));
    // Labels and fields sit in two one-column grids side by side, so each label lines up with its
    // field's row.
    lower.add(new ImageLabel("Screen Name:", 3));
    lower.add(new ImageLabel("Password:", 3));
    upper.add(lower = new TransparentPanel());
    lower.setLayout(new GridLayout(0, 1));
    lower.add(nicknameField = new TextField(12));
    nicknameField.addKeyListener(this);
    // Reads the same login section that LoginPasswordProps writes, so a saved name and password
    // appear here.
    KeyBindings config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
    String nickname = config.getValue(LoginCore.NICKNAME_KEY);
    if (nickname != null)
	nicknameField.setText(nickname);
    lower.add(passwordField = new PasswordField(12));
    passwordField.setEchoChar('*');
    passwordField.addKeyListener(this);
    String password = JUtil.getPassword(config, LoginCore.PASSWORD_KEY);
    if (password != null)
	passwordField.setPassword(password);
    messageArea = new MultiLineLabel(IUtil.format(message, LOGIN_COLUMNS), MultiLineLabel.LEFT);
    container.add("Center", messageArea);
    container.add("South", lower = new TransparentPanel());
    // Three equal cells: Signup on the left, Setup and Help centred, Login on the right.
    lower.setLayout(new GridLayout(0, 3));
    lower.add(signup = new TransparentPanel());
    signup.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    signup.add(registerButton = OscarLabelButton.makeImageButton(this.core, signup, "Signup"));
    registerButton.addActionListener(this);
    registerButton.setPopupText("Get a screen name");
    lower.add(setup = new TransparentPanel());
    setup.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    setup.add(setupButton = OscarLabelButton.makeImageButton(this.core, setup, "Setup"));
    setupButton.addActionListener(this);
    setup.add(helpButton = OscarLabelButton.makeImageButton(this.core, setup, "Help"));
    helpButton.addActionListener(this);
    lower.add(login = new TransparentPanel());
    login.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    login.add(actionButton = OscarLabelButton.makeImageButton(this.core, login, "Login"));
    actionButton.addActionListener(this);
    // Packing and showing the frame creates its peer, which runs addNotify and the logo drawing
    // before the listeners below are attached.
    pack();
    setVisible(true);
    addMouseListener(this);
    addWindowListener(this);
    addFocusListener(this);
    nicknameField.addFocusListener(this);
    passwordField.addFocusListener(this);
    // The nickname starts selected, so typing replaces a prefilled name.
    nicknameField.selectAll();
    nicknameField.requestFocus();
}

/**
 * The action button has two roles. While connecting it cancels through core.cancel and then resets
 * the window; otherwise it starts a login.
 */
public void actionPerformed(ActionEvent event) {
    Object target = event.getSource();
    if (target == actionButton) {
	if (connecting) {
	    core.cancel();
	    stopLogin();
	} else {
	    startLogin();
	}
    } else if (target == helpButton) {
	ChoiceUI.newChoiceUI("Help", "   In order to login successfully, " +
			     "you'll need a valid screen name and " +
			     "password. If you do not yet have a screen " +
			     "name, you can press the `Signup' button at " +
			     "the bottom left of the login window. This will " +
			     "take you to a Web page whose links you can " +
			     "follow to register a screen name.\n \n   " +
			     "If you encounter errors while attempting " +
			     "either to register or to log on, you can " +
			     "press the `Setup' button. This will take you " +
			     "to a window in which you can change various " +
			     "settings. The setup screen is divided into " +
			     "three distinct areas. On the left side, there " +
			     "is a selectable list of configurable " +
			     "components. Clicking on any item in this list " +
			     "displays a related configuration panel to the " +
			     "right. For example, if you have problems with " +
			     "logging in, click on the `Login' entry. If you " +
			     "have problems with launching a browser, click " +
			     "on the `Browser' entry. \n \n   At the bottom " +
			     "of the setup window, there is a row of buttons " +
			     "that you can use to effect the changes you " +
			     "make in the configuration panel. Use the `OK' " +
			     "or `Apply' button to accept the changes and " +
			     "the `Cancel' button if you not wish to accept " +
			     "the changes. You can also press the `Help' " +
			     "button if you want more information about how " +
			     "to use the configuration panel. \n \n   " +
			     "The configuration panel (the tabbed panel area) " +
			     "occupies most of the setup display window and " +
			     "contains various widgets on which you can click " +
			     "to change the options related to the category " +
			     "on the left. Depending on the category you " +
			     "select, you may see multiple tabs near the top " +
			     "of the setup panel. You can click each tab to " +
			     "see more modifiable options. Note that the " +
			     "`Help' button displays instructions related " +
			     "only to the currently visible configuration " +
			     "panel.");
    } else if (target == setupButton) {
	Oscar.setup(null, 0);
    } else if (target == registerButton) {
	// Opens the signup page in a UrlViewer.
	new UrlViewer("http://register.oscar.aol.com");
    }
}

/**
 * Runs after super.addNotify because createImage needs the frame's peer. It draws the logo into a
 * fresh image of the same size and centres the version text near the bottom edge. Example: a
 * 120x60 logo with text 40 wide and 12 high gives a box at x 40, y 47.
 */
public void addNotify() { 
    super.addNotify();
    Insets insets = getInsets(), otherInsets = mainPanel.getInsets();
    Image image = createImage(logoSize.width, logoSize.height);
    Font font = new Font("helvetica", Font.PLAIN, 9);
    FontMetrics fm = getFontMetrics(font);
    String version = new StringBuffer().append("version ").
	append(Oscar.version).append(Oscar.build).toString();
    Graphics graphics = image.getGraphics();
    int stringWidth = fm.stringWidth(version), 
	stringHeight = fm.getMaxDescent() + fm.getMaxAscent();
    versionBox = new Rectangle((logoSize.width - stringWidth) / 2, 
			       logoSize.height - stringHeight - 1, stringWidth, 
			       stringHeight);
    graphics.setFont(font);
    graphics.setColor(Color.white);
    graphics.drawImage(logoImage, 0, 0, this);
    // drawString takes a baseline, so the text is placed one ascent below the top of the box.
    graphics.drawString(version, versionBox.x, 
			versionBox.y + fm.getMaxAscent());
    // The box grows by 20 pixels to the right and bottom only. It is then shifted by the frame and
    // panel insets to match the frame-relative points that mousePressed receives.
    versionBox.width += 20;
    versionBox.height += 20;
    versionBox.x += insets.left + otherInsets.left;
    versionBox.y += insets.top + otherInsets.top;
    logo.setImage(image);
    // The composed image now lives in logo, so the source image is released.
    logoImage = null;
}

public void focusLost(FocusEvent event) { 
}

/**
 * Selecting the whole text on focus lets a new entry replace the old one.
 */
public void focusGained(FocusEvent event) {
    Object target = event.getSource();
    if (target == nicknameField)
	nicknameField.selectAll();
    else if (target == passwordField)
	passwordField.selectAll();
}

public void windowActivated(WindowEvent event) { 
}

public void windowClosed(WindowEvent event) {
}

public void windowDeactivated(WindowEvent event) {
}

public void windowDeiconified(WindowEvent event) { 
}

public void windowIconified(WindowEvent event) { 
}

public void windowOpened(WindowEvent event) { 
}

/**
 * Closing the login window shuts down the whole application through Oscar.app, not just this
 * frame.
 */
public void windowClosing(WindowEvent event) { 
    Oscar.app.shutdown();
}

public void mouseClicked(MouseEvent event) { 
}

public void mouseEntered(MouseEvent event) {
}

public void mouseExited(MouseEvent event) {
}

public void mouseReleased(MouseEvent event) {
}

/**
 * The listener is on the frame, so these coordinates are frame-relative, matching versionBox.
 */
public void mousePressed(MouseEvent event) {
    if (versionBox.contains(event.getX(), event.getY()))
	Oscar.displayVersion();
}

/**
 * Tab or Enter in the nickname field clears its selection and moves to the password field with its
 * text selected. Enter in the password field starts a login only when none is running.
 */
public void keyPressed(KeyEvent event) {
    Component field = event.getComponent();
    int keyCode = event.getKeyCode();
    if ((field == nicknameField) && ((event.getKeyChar() == '\t') || 
				     (keyCode == KeyEvent.VK_ENTER))) {
	nicknameField.select(0, 0);
	passwordField.selectAll();
	passwordField.requestFocus();
    } else if ((field == passwordField) && (! connecting) && 
	       (keyCode == KeyEvent.VK_ENTER)) {
	startLogin();
    }
}

public void keyReleased(KeyEvent event) {
}

public void keyTyped(KeyEvent event) {
}

/**
 * Stops the looping sound before dropping its handle. After this the fields are null, which
 * setNameAndPassword guards against.
 */
public void removeNotify() {
    removeAll();
    core = null;
    mainPanel = null;
    setupButton = null;
    helpButton = null;
    actionButton = null;
    registerButton = null;
    nicknameField = null;
    passwordField = null;
    tile = null;
    logo = null;
    logoImage = null;
    messageArea = null;
    IUtil.stopLoopingSound(loginLoop);
    loginLoop = null;
    versionBox = null;
    setLayout(null);
    super.removeNotify();
}

/**
 * Null arguments leave the matching field unchanged. The field checks let this be called after
 * removeNotify has cleared the fields.
 */
public void setNameAndPassword(String userName, String password) {
    if ((userName != null) && (nicknameField != null))
	nicknameField.setText(userName);
    if ((password != null) && (passwordField != null))
	passwordField.setPassword(password);
}

public void shutdown() {
    this.setVisible(false);
    this.dispose();
}

/**
 * Both checks run before any state changes, so a rejected entry shows a warning and leaves the
 * window idle. validateNickname signals an invalid name by returning null.
 */
public void startLogin() {
    if (Oscar.validateNickname(nicknameField.getText()) == null) {
       ErrorMgr.warn("Login", "The screen name you entered is not a valid " +
		       "screen name");
	return;
    }
    if (! Oscar.validatePassword(passwordField.getPassword())) {
	ErrorMgr.warn("Login", "The password you entered is not a valid " +
		      "password");
	return;
    }
    // From here until stopLogin the button reads Stop and the other controls are locked, so the
    // submitted values cannot be edited during the login.
    OscarLabelButton.changeImageButton(actionButton, core, this, "Stop");
    actionButton.repaint();
    connecting = true;
    setupButton.setEnabled(false);
    helpButton.setEnabled(false);
    registerButton.setEnabled(false);
    nicknameField.setEnabled(false);
    passwordField.setEnabled(false);
    core.doLogin(nicknameField.getText(), passwordField.getPassword());
}

/**
 * Undoes startLogin's control changes and stops the looping sound, leaving the window ready for
 * another attempt.
 */
public void stopLogin() {
    OscarLabelButton.changeImageButton(actionButton, core, this, "Login");
    actionButton.repaint();
    connecting = false;
    setupButton.setEnabled(true);
    helpButton.setEnabled(true);
    registerButton.setEnabled(true);
    nicknameField.setEnabled(true);
    passwordField.setEnabled(true);
    IUtil.stopLoopingSound(loginLoop);
}

/**
 * Works in two independent steps: the first picks a sound from the code, and the second decides
 * what happens to the message. Code 2 starts the looping sound, and code 5 disables the action
 * button, stops the loop and plays Connect; both then fall to the default case and show the
 * message. For example, update(2, text) starts the loop and displays text wrapped to
 * LOGIN_COLUMNS.
 */
public void update(int what, String message) {
     if (what == 5) {
	// With the button disabled, the login can no longer be cancelled from this window.
	actionButton.setEnabled(false);
	IUtil.stopLoopingSound(loginLoop);
	loginLoop = null;
	IUtil.playSound(core, "Connect");
    } else if (what == 2) {
	loginLoop = IUtil.playLoopingSound(core, "Lognloop");
    }

    switch (what) {
    // Replaces only the message, with no sound and no change to the controls.
    case -2:
	messageArea.setLabel(IUtil.format(message, LOGIN_COLUMNS));
	break;

    // Shows the message and unlocks the window for another try.
    case -1:
	messageArea.setLabel(IUtil.format(message, LOGIN_COLUMNS));
	stopLogin();
	break;

    // Leaves the current message on screen.
    case 0:
	break;

    default:
	messageArea.setLabel(IUtil.format(message, LOGIN_COLUMNS));
	break;
    }
}
}
