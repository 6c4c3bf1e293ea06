/*
 * Property sheet for editing the user's own profile as styled text, plus a checkbox controlling
 * the missing-profile popup. setValues fills the editor from LocateCore.getSignatureAsHTML and the
 * checkbox from WARNING_KEY, which defaults to true. Style buttons, key releases, the checkbox and
 * color choices all mark the sheet changed and notify the ChangeListener. save converts the text
 * to HTML and rejects it when it is longer than the core's maximum. Otherwise it stores the
 * checkbox value in the Locate config and writes the profile through LocateCore.setSignature.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.AolRtfArea;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ColorSelector;
import uiutil.ColorSelectorListener;
import uiutil.ImageButton;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

public class LocateProps extends PropertySheet implements ActionListener,
							  ColorSelectorListener,
							  ItemListener,
							  KeyListener {
    private LocateCore locate;
    private ChangeListener changeListener;
    private AolRtfArea editArea;
    private ImageButton foregroundButton;
    private ImageButton backgroundButton;
    private ImageButton smallerButton;
    private ImageButton normalButton;
    private ImageButton largerButton;
    private ImageButton boldButton;
    private ImageButton italicsButton;
    private ImageButton underlineButton;
    private ACheckbox showCheckbox;
    /**
     * Set by edits and cleared by setValues and by a save that passes the size check; read through
     * changed().
     */
    private boolean changed= false;
    /**
     * Locate config section, fetched or created again on each save.
     */
    private KeyBindings config;
    
    public LocateProps(LocateCore locate, ChangeListener changeListener) {
	this.locate= locate;
	this.changeListener= changeListener;
	setBackground (Oscar.backgroundColor);
	setLayout(new BorderLayout());
	Container headerPanel= new TransparentPanel();
	add("North", headerPanel);
	headerPanel.setLayout(new BorderLayout());
	Container adPanel=
	    new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	headerPanel.add("North", adPanel);
	Label infoLabel= new Label("Enter your profile information for" +
				   " others to access.");
	adPanel.add(infoLabel);
	Container styleButtonPanel= new TransparentPanel();
	headerPanel.add("Center", styleButtonPanel);
	styleButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 12));
	foregroundButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Fg");
	foregroundButton.addActionListener(this);
	styleButtonPanel.add(foregroundButton);
	backgroundButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Bg");
	backgroundButton.addActionListener(this);
	styleButtonPanel.add(backgroundButton);
	Spacer spacer= new Spacer();
	styleButtonPanel.add(spacer);
	smallerButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Small");
	smallerButton.addActionListener(this);
	styleButtonPanel.add(smallerButton);
	normalButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Normal");
	normalButton.addActionListener(this);
	styleButtonPanel.add(normalButton);
	largerButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Big");
	largerButton.addActionListener(this);
	styleButtonPanel.add(largerButton);
	spacer= new Spacer();
	styleButtonPanel.add(spacer);
	boldButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Bold");
	boldButton.addActionListener(this);
	// Sticky buttons stay down once clicked, so isDown in actionPerformed gives the style state to
	// apply.
	boldButton.setSticky(true);
	styleButtonPanel.add(boldButton);
	italicsButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Italic");
	italicsButton.addActionListener(this);
	italicsButton.setSticky(true);
	styleButtonPanel.add(italicsButton);
	underlineButton= OscarLabelButton.makeImageButton(locate,
	    styleButtonPanel, "Under");
	underlineButton.addActionListener(this);
	underlineButton.setSticky(true);
	styleButtonPanel.add(underlineButton);
	editArea= new AolRtfArea("Profile", null, true, true, -1, 0);
	add("Center", editArea);
	editArea.addKeyListener(this);
	showCheckbox= new ACheckbox("Show this screen at login on" +
				    " missing profile.");
	add("South", showCheckbox);
	showCheckbox.addItemListener(this);
	// Runs last, once editArea and showCheckbox exist, to load the stored profile and flag and to
	// clear the changed state.
	setValues();
    }

    public void actionPerformed(ActionEvent ae) {
	Object actionSource= ae.getSource();
	// Each ColorSelector calls back setColor; its last argument becomes isForeground there.
	if (actionSource.equals(foregroundButton)) {
	    // Set foreground set colors
	    new ColorSelector(this, "Set the forground color", Color.black,
			      Color.white, true);	
	} else if (actionSource.equals(backgroundButton)) {
	    // Set background set colors
	    new ColorSelector(this, "Set the background color", Color.black,
			      Color.white, false);
	} else if (actionSource.equals(smallerButton)) {
	    editArea.shrinkFont();
	} else if (actionSource.equals(normalButton)) {
	    editArea.resetFontSize();
	} else if (actionSource.equals(largerButton)) {
	    editArea.enlargeFont();
	} else if (actionSource.equals(boldButton)) {
	    // Toggle bold
	    if (boldButton.isDown()) {
		editArea.setStyle('b', true);
	    } else {
		editArea.setStyle('b', false);
	    }
	} else if (actionSource.equals(italicsButton)) {
	    // Toggle italics
	    if (italicsButton.isDown()) {
		editArea.setStyle('i', true);
	    } else {
		editArea.setStyle('i', false);
	    }
	} else if (actionSource.equals(underlineButton)) {
	    // Toggle underline
	    if (underlineButton.isDown()) {
		editArea.setStyle('u', true);
	    } else {
		editArea.setStyle('u', false);
	    }
	}
	// Any action event, whatever its source, marks the sheet changed.
	setChanged(true);
    }

    public boolean changed() {
	return changed;
    }

    public boolean help() {
	ChoiceUI.newChoiceUI("Setup Help", "Type your profile in the edit " +
	    "window. You can modify the appearance of the text using the " +
	    "buttons above the window. After you have finished editing, " +
	    "you can click on the Save or Cancel button at the bottom of " +
	    "the edit window to save or cancel your changes. If you don't " +
	    "want " + Oscar.FULL_NAME + " to invoke the profile editor when" +
	    " you log in without a profile, uncheck the box below the editor" +
	    " window.");
	return true;
    }

    public void itemStateChanged(ItemEvent ie) {
	Object actionSource= ie.getSource();
	if (actionSource == showCheckbox) {
	    setChanged(true);
	}
    }

    public void keyPressed(KeyEvent ke) {
	// Ignore it
    }

    public void keyReleased(KeyEvent ke) {
	// Every key release counts as an edit, even for keys that change no text.
	setChanged(true);
    }

    public void keyTyped(KeyEvent ke) {
	// Ignore it
    }

    public void removeNotify() {
	// Empties the panel and drops every component and collaborator reference before the superclass
	// removes the peer.
	removeAll();
	locate= null;
	changeListener= null;
	editArea= null;
	foregroundButton= null;
	backgroundButton= null;
	smallerButton= null;
	normalButton= null;
	largerButton= null;
	boldButton= null;
	italicsButton= null;
	underlineButton= null;
	showCheckbox= null;
	setLayout(null);
	super.removeNotify();
    }

    public boolean save() {
	String profile= editArea.getText();
	int maxSignatureSize= locate.getMaxSignatureSize();
	boolean success= true;
	config= Oscar.config.getKeyBindingsOrAdd(LocateCore.LOCATE_KEY);
	// Only non-empty text is converted to HTML; empty text leaves the profile file as it is,
	// though the checkbox value is still saved.
	if (profile != null && profile.length() > 0) {
	    // Give us HTML by default
	    profile= editArea.getTextAsHTML();
	}
	// The limit is compared with the HTML length in characters; 1100 characters against 1024
	// reports 76 over, saves nothing and returns false, and the sheet stays marked changed.
	if (profile != null && profile.length() > maxSignatureSize) {
	    ChoiceUI.newChoiceUI("Profile Too Big", "Your personal profile" +
		" is too big. The maximum size allowed is " +
		maxSignatureSize + " bytes. Your profile exceeds " +
		"this size by " + (profile.length() - maxSignatureSize) +
		" bytes. Please make your profile shorter. ",
		Oscar.WARNING_SOUND);
	    success= false;
	} else {
	    config.setValue(LocateCore.WARNING_KEY,
	                   String.valueOf(showCheckbox.getState()));
	    if (profile != null && profile.length() > 0) {
	        success= locate.setSignature(profile);
	    }
	    // Cleared even when setSignature reports a failed write; success still carries that
	    // result.
	    setChanged(false);
	}
	return success;
    }

    private void setChanged(boolean changed) {
	this.changed= changed;
	// Only a change is forwarded; clearing the flag does not notify the listener.
	if (changed) {
	    changeListener.setChanged(true);
	}
    }

    public void setValues() {
	editArea.setHTML(locate.getSignatureAsHTML());
	// An unset key shows the box checked, the same default getSignature uses.
	showCheckbox.setState(locate.getValue(LocateCore.WARNING_KEY, true));
	setChanged(false);
    }
  
    public void setColor(Object source, boolean isForeground, Color color) {
	// isForeground comes from whichever ColorSelector was opened, foreground or background.
	if (isForeground) {	
	    editArea.setFG(color);
	} else {
	    editArea.setBG(color);
	}
	setChanged(true);
    }
};
