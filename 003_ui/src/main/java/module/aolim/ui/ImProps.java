/*
 * Shows a property sheet of five check boxes, three for IM sounds and two for Enter-key behaviour
 * and time stamps. setValues fills the boxes from the ImAttribute that the UiBean supplies.
 * Toggling any box marks the sheet changed and tells the outer ChangeListener. save writes each
 * box state as a "true"/"false" string into the IM key bindings of the shared config, copies the
 * states into the attribute object and calls uibean.attributeChanged. It then clears the changed
 * flag.
 */
package module.aolim.ui;

import component.IcbmCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

public class ImProps extends PropertySheet implements ChangeListener, ItemListener {

    private static final String MODULE = "ImProps";

    private UiBean uibean;
    private ChangeListener changeListener;
    /**
     * Local dirty flag: set by any check box toggle, cleared by setValues and save.
     */
    private boolean changed = false;

    private ACheckbox playReceiveSound;
    private ACheckbox playSendSound;
    private ACheckbox playRingSound;
    private ACheckbox enterCheck;
    private ACheckbox timeStampCheck;

    private ImAttribute attribute;


    /**
     * All check boxes must exist before setValues runs at the end, because it reads and writes
     * every one of them.
     */
    public ImProps(UiBean uibean, ChangeListener changeListener){
        this.uibean = uibean;
        this.attribute = uibean.getImAttribute();
        this.changeListener = changeListener;

	    setBackground(Oscar.backgroundColor);
        setLayout(new BorderLayout());
 		add("North", new Spacer());
 		add("West", new Spacer());
	    Container cp = new TransparentPanel();
	    add("Center", cp);

	    cp.setLayout(new BorderLayout());
	    cp.add("North", new Label("Set the following sound options: "));
	    // Holds seven components (three boxes, a blank spacer label, a heading, two boxes), so one
	    // of the eight grid rows is left empty.
	    Container bp = new TransparentPanel(new GridLayout(8,1));
	    cp.add("Center", bp);

        bp.add(playReceiveSound = new ACheckbox("Play a sound when you get message."));
        playReceiveSound.addItemListener(this);

        bp.add(playSendSound = new ACheckbox("Play a sound when you send message."));
        playSendSound.addItemListener(this);

        bp.add(playRingSound = new ACheckbox("Play a special sound on first message."));
        playRingSound.addItemListener(this);

	    bp.add(new Label("   "));
	    bp.add(new Label("Set other options: "));

        bp.add(enterCheck = new ACheckbox("Enter key inserts Return"));
        enterCheck.addItemListener(this);

        bp.add(timeStampCheck = new ACheckbox("Display time stamps"));
        timeStampCheck.addItemListener(this);

	    setValues();
    }

    /**
     * Every toggle on any of the five boxes counts as a change, even one that restores the
     * original state.
     */
    public void itemStateChanged(ItemEvent e){
        setChanged(true);
    }

    public boolean changed(){
        return changed;
    }

    public boolean help(){
        ChoiceUI.newChoiceUI(
            "Im Setup Help",
            "Click on a sound option check box to toggle sound play on a particular message event. "+
            "Other check boxes allow you to change the function of the Enter (Return) key in an IM box "+
            "or to toggle the display of time in each IM message."+
            "The Enter key can be set to automatically send the IM, or to insert a Return in the text. "+
            " Control-Enter will always do the opposite of Enter. It is also possible for a time stamp to "+
            "be shown so the time an IM was received is known."
        );
        return true;
    }

    /**
     * Removes the child components first, then drops references to the bean, listener, attribute
     * and boxes before handing off to the superclass.
     */
    public void removeNotify(){
        removeAll();
        this.uibean = null;
        this.changeListener = null;
        this.attribute = null;
        this.playReceiveSound = null;
        this.playSendSound = null;
        this.playRingSound = null;
        this.timeStampCheck = null;
        this.enterCheck = null;
        super.removeNotify();
    }


    /**
     * The key bindings are written before the attribute is updated, and uibean.attributeChanged is
     * called only after both, so anything reacting to it sees the new flags.
     */
    public boolean save(){

        // String.valueOf on a boolean gives "true" or "false", which is the form stored under each
        // IM key.
        KeyBindings kb = Oscar.config.getKeyBindingsOrAdd(IcbmCore.IM_KEY);
        kb.setValue(IcbmCore.SEND_SOUND_KEY, String.valueOf(playSendSound.getState()));
        kb.setValue(IcbmCore.RECEIVE_SOUND_KEY, String.valueOf(playReceiveSound.getState()));
        kb.setValue(IcbmCore.RING_SOUND_KEY, String.valueOf(playRingSound.getState()));
        kb.setValue(IcbmCore.TIMESTAMP_KEY, String.valueOf(timeStampCheck.getState()));
        kb.setValue(IcbmCore.ENTER_KEY, String.valueOf(enterCheck.getState()));

        attribute.setSoundAttribute(playSendSound.getState(), playReceiveSound.getState(), playRingSound.getState());
        attribute.viewTimeStamps = timeStampCheck.getState();
        attribute.enterKeyInserts = enterCheck.getState();

        uibean.attributeChanged();

        setChanged(false);
        return true;
    }

    /**
     * Only a true value is passed on to the outer listener. Clearing the flag resets the local
     * state silently and never tells the listener the sheet is clean.
     */
    public void setChanged(boolean b){
        changed = b;
        if ( changed ){
            changeListener.setChanged(true);
        }
    }

    /**
     * The flag is cleared after the boxes are loaded, so a freshly loaded sheet reads as
     * unchanged.
     */
    public void setValues(){
        playSendSound.setState( attribute.playSendSound );
        playReceiveSound.setState( attribute.playReceiveSound );
        playRingSound.setState( attribute.playRingSound );
        timeStampCheck.setState( attribute.viewTimeStamps );
        enterCheck.setState( attribute.enterKeyInserts );
        setChanged(false);
    }
}
