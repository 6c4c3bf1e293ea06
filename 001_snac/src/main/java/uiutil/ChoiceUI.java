/*
 * Builds and runs a choice dialog. The static newChoiceUI overloads fill in defaults, pack all
 * fifteen arguments into a Vector and queue it on the Timer, whose helper later calls the
 * constructor with the same arguments. The constructor lays out the message, up to four buttons
 * and an optional "don't show" checkbox. addNotify wires the button listeners and centers the
 * window once it has a peer. A button press, Enter or closing the window reports the choice to the
 * listener with the stored choiceID and callback, then dispose releases the components and nulls
 * the references.
 */
package uiutil;

import component.OscarLabelButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import main.Oscar;

import util.Log;
import util.Timer;

/**
	ChoiceUI is a dialog box with possible button choices such as
	YES, NO, CANCEL, OK, etc. It is for prompting the user for choices.
	Use ChoiceUI.newChoiceUI to have it created later through the Timer.
	You can have up to 4 buttons, each of which can have custom text. The
	dialog is centered on the screen. It disposes itself once a choice
	is made or the window is closed.
	@see ChoiceUI#newChoiceUI */
public class ChoiceUI extends Dialog implements UIPack, ChoiceConstants,
	ActionListener, KeyListener, WindowListener {

	// Members
	private static String		CHOICE_NAME = "Choice Dialog";
	/**
	 * Shared by every call of newChoiceUI and created on first use.
	 */
	private static ChoiceUIHelper	helper = null;
	/**
	 * Slot i holds the button whose press is reported as index i; slots for null or empty labels
	 * stay null.
	 */
	protected OscarLabelButton[]	buttons = new OscarLabelButton[4];
	/**
	 * Keeps each label as given, including empty strings, so addNotify can tell which slots have a
	 * button.
	 */
	private String[]			labels = new String[4];		// For hotkeys
	protected ImagePanel		mainPanel;
	private TransparentPanel	buttonPanel;
	
	protected ChoiceListener	listener;
	protected int				choiceID;
	protected Object			callback;
	/**
	 * Set on the first addNotify so that pack runs only once there.
	 */
	private	boolean				laidout = false;
	private ACheckbox			dontShowCheck;
	/**
	 * Configuration key set to "true" when a button is pressed while the checkbox is ticked.
	 */
	private String				checkResource;
	
	// Queue creation of a new ChoiceUI through the Timer
	public static void newChoiceUI(String prompt, String msg) {
		// The short forms use the top OFrame, a single OK button and a visible modal dialog with
		// no listener, so the choice is not reported to anyone.
		newChoiceUI(OFrame.getTopOFrame(), null, 0, null, prompt, msg,
			CHOICE_OK, null, null, null, null, true, true, null, null);
	}
	public static void newChoiceUI(String prompt, String msg, String soundId) {
		newChoiceUI(OFrame.getTopOFrame(), null, 0, null, prompt, msg,
			CHOICE_OK, null, null, null, soundId, true, true, null, null);
	}
	public static void newChoiceUI(String prompt, String msg, String soundId,
			String checkLabel, String checkResource) {
		newChoiceUI(OFrame.getTopOFrame(), null, 0, null, prompt, msg,
			CHOICE_OK, null, null, null, soundId, true, true, checkLabel, checkResource);
	}
	public static void newChoiceUI(ChoiceListener listener, int choiceID,
			Object callback, String prompt, String msg, String btn1,
			String btn2, String btn3, String soundId) {	// Default Modal
		newChoiceUI(OFrame.getTopOFrame(), listener, choiceID, callback, prompt, msg,
			btn1, btn2, btn3, null, soundId, true, true, null, null);
	}
	public static void newChoiceUI(ChoiceListener listener, int choiceID,
			Object callback, String prompt, String msg, String btn1,
			String btn2, String btn3, String soundId, boolean vizNow) {
		newChoiceUI(OFrame.getTopOFrame(), listener, choiceID, callback, prompt, msg,
			btn1, btn2, btn3, null, soundId, vizNow, true, null, null);
	}
	public static void newChoiceUI(ChoiceListener listener, int choiceID,
			Object callback, String prompt, String msg, String btn1,
			String btn2, String btn3, String soundId, boolean vizNow, boolean modal) {
		newChoiceUI(OFrame.getTopOFrame(), listener, choiceID, callback, prompt, msg,
			btn1, btn2, btn3, null, soundId, vizNow, modal, null, null);
	}
	/**
	 * Element order here must match the index casts in ChoiceUIHelper.timerEvent, which drops any
	 * Vector not holding exactly fifteen elements; the int and booleans are boxed because a Vector
	 * holds objects.
	 */
	public static void newChoiceUI(OFrame topWindow,
			ChoiceListener listener, int choiceID,
			Object callback, String prompt, String msg, String btn1,
			String btn2, String btn3, String btn4, String btnsound, boolean vizNow,
			boolean modal, String dontShowLabel, String dontShowResource) {
		Vector v = new Vector(15);
		v.addElement(topWindow);
		v.addElement(listener);
		v.addElement(new Integer(choiceID));
		v.addElement(callback);
		v.addElement(prompt);
		v.addElement(msg);
		v.addElement(btn1);
		v.addElement(btn2);
		v.addElement(btn3);
		v.addElement(btn4);
		v.addElement(btnsound);
		v.addElement(new Boolean(vizNow));
		v.addElement(new Boolean(modal));
		v.addElement(dontShowLabel);
		v.addElement(dontShowResource);
		// The dialog is not built here but when the Timer delivers the event to the helper, so
		// this returns at once and the dialog does not exist yet.
		if (helper==null) helper = new ChoiceUIHelper();
		Timer.createEvent("Slow UI Actions", helper, 1, v, 0);
	}
	
	// Create a new ChoiceUI with an optional sound and "don't show" checkbox.
	// The callback is sent to the choiceMade() method along with the choiceID.
	// The message appears at the top, and you can choose up to 4 buttons.
	// An optional soundId is played when the dialog is built.
	public ChoiceUI(OFrame topWindow,
			ChoiceListener listener, int choiceID,
			Object callback, String prompt, String msg, String btn1,
			String btn2, String btn3, String btn4, String soundId, boolean vizNow,
			boolean setModal, String dontShowLabel, String dontShowResource) {
		super(topWindow, prompt, setModal);
		// Input to the owner is discarded only while a visible modal dialog is being shown; the
		// matching stop call follows setVisible.
		if (vizNow && topWindow!=null && setModal) topWindow.startEventDiscarding();
		
		Log.log("UIUTIL", Log.DB2,
			new StringBuffer("new ChoiceListener ").append(listener).append(" ")
			.append(choiceID).append(" ").append(callback).append(" ")
			.append(prompt).append(" ").append(msg).append(" ")
			.append(btn1).append(" ").append(btn2).append(" ")
			.append(btn3).append(" ").append(btn4).append(" ").append(soundId).append(" ")
			.append(vizNow).append(" ").append(setModal).toString());
		
		this.listener = listener;
		this.choiceID = choiceID;
		this.callback = callback;
		this.checkResource = dontShowResource;
		
		setLayout(new BorderLayout());
		add("Center", mainPanel = new ImagePanel());
		Image bg = Oscar.images.getImage(this, Oscar.BG_TILE, mainPanel, true);
		mainPanel.setTile(bg);
		mainPanel.setLayout(new BorderLayout());
		if (msg!=null) {
			String s = IUtil.format(msg, 60);
			MultiLineLabel m = new MultiLineLabel(s);
			mainPanel.add("North", m);
		}
		// With a checkbox the buttons go to Center so the checkbox panel can take South; otherwise
		// the buttons sit at South.
		if (dontShowLabel!=null && dontShowResource!=null) {
			mainPanel.add("Center", buttonPanel = new TransparentPanel());
		} else {
			mainPanel.add("South", buttonPanel = new TransparentPanel());
		}
		// An empty label reserves its slot without a button, so later indexes keep their numbers:
		// with btn1 "" and btn2 "No", pressing No reports 1.
		if (btn1!=null) {
			labels[0] = btn1;
			if (!btn1.equals("")) buttonPanel.add(this.buttons[0] = new OscarLabelButton(btn1, this, buttonPanel));
		}
		if (btn2!=null) {
			labels[1] = btn2;
			if (!btn2.equals("")) buttonPanel.add(this.buttons[1] = new OscarLabelButton(btn2, this, buttonPanel));
		}
		if (btn3!=null) {
			labels[2] = btn3;
			if (!btn3.equals("")) buttonPanel.add(this.buttons[2] = new OscarLabelButton(btn3, this, buttonPanel));
			// The fourth button is only considered when btn3 is non-null.
			if (btn4!=null) {
				labels[3] = btn4;
				if (!btn4.equals("")) buttonPanel.add(this.buttons[3] = new OscarLabelButton(btn4, this, buttonPanel));
			}
		}
		if (dontShowLabel!=null && dontShowResource!=null) {
			Container p;
			mainPanel.add("South", p = new TransparentPanel(new BorderLayout()));
			p.add("West", new Spacer());
			p.add("Center", dontShowCheck = new ACheckbox(dontShowLabel));
			p.add("South", new Spacer());
		}
		if (soundId!=null) {
			IUtil.playSound(this, soundId);
		}
		pack();
		setResizable(false);
		addKeyListener(this);
		addWindowListener(this);
		if (vizNow) {
			setVisible(true);
			// setVisible on a modal dialog blocks until it is hidden, so discarding stops only
			// after the dialog closes; with vizNow false the caller must show the dialog itself.
			if (setModal && topWindow!=null) topWindow.stopEventDiscarding();
		}
	}
	public void dispose() {
		// The buttons!=null check lets a second dispose call pass, since the first one nulls the
		// array.
		for (int i=0; i<4 && buttons!=null; i++) {
			if (buttons[i]!=null) {
				buttons[i].destroy();
				buttons[i] = null;
			}
		}
		buttons = null;
		labels = null;
		if (mainPanel!=null) mainPanel.destroy();
		mainPanel = null;
		if (buttonPanel!=null) buttonPanel.destroy();
		buttonPanel = null;
		listener = null;
		callback = null;
		dontShowCheck = null;
		checkResource = null;
		super.dispose();
	}
	/**
	 * Hides first, reports the slot index to the listener, saves the checkbox only on a button
	 * press, and disposes last because dispose nulls the listener, callback and checkbox.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		for (int i=0; i<4; i++) {
			if (o==buttons[i]) {
				setVisible(false);
				if (listener!=null) listener.choiceMade(choiceID, i, callback);
				if (dontShowCheck!=null && dontShowCheck.getState() && checkResource!=null) {
					Oscar.config.setValue(checkResource, "true");
					Oscar.saveConfiguration();
				}
				dispose();
				return;
			}
		}
	}
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	/**
	 * Closing the window reports CHOICE_ABORTED (-1) and never saves the checkbox setting.
	 */
	public void windowClosing(WindowEvent e) {
		setVisible(false);
		if (listener!=null) listener.choiceMade(choiceID, CHOICE_ABORTED, callback);
		dispose();
	}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {
		int kc = e.getKeyCode();
		// Enter acts as a press of the first button, through the same path as a click.
		if (kc==KeyEvent.VK_ENTER && buttons[0]!=null) {
			actionPerformed(new ActionEvent(buttons[0],
				ActionEvent.ACTION_PERFORMED, buttons[0].getLabel()));
		}
		int n = kc - KeyEvent.VK_1;
		if (listener!=null && n>=0 && n<labels.length && labels[n]!=null
				 && labels[n].equals("")) {
			listener.choiceMade(choiceID, n, callback);
		}
	}
	public void addNotify() {
		super.addNotify();
		// Action listeners are attached here, once the peer exists, and only to slots with a
		// non-empty label, which are exactly the slots that got a button.
		for (int i=0; i<4; i++) {
			if (labels[i]!=null && !labels[i].equals("")) {
				buttons[i].addActionListener(this);
				buttons[i].setEnabled(true);
			}
		}
		if (!laidout) {
			laidout = true;
			pack();
		}
		// Centers on the screen: a 300x150 dialog on a 1024x768 screen is placed at (362, 309).
		Dimension scrSize = getToolkit().getScreenSize();
		setLocation((scrSize.width-getSize().width)/2, (scrSize.height-getSize().height)/2);
	}
	public String getDisplayName() { return CHOICE_NAME; }
	/**
	 * Every instance reports the same fixed name instead of a per-component name.
	 */
	public String getName() { return CHOICE_NAME; }
}
