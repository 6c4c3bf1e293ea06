package uiutil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.util.Stack;
import java.util.Vector;

/** A customized Frame object */
public class OFrame extends Frame implements FocusListener, WindowListener {

    /**
     * Implements a stack of the visible frames used to keep track of the nested
     * dialogs and their parents.
     */
    public static Stack frameStack;

    /** The default OFrame instance */
    public static OFrame defaultFrame;

    /** Stores the time of the most recent user event */
    public static long lastEventTime;

    /** Helper that records the time of user events */
    static OFrameEventWatcher watcher;

    /** A vector of components who want focus changes */
    private Vector focusComponents;

    /** Current spot in the focus list */
    private int focusIndex;

    /** Check if we are supposed to be discarding key events */
    protected boolean discardingKeyEvents = false;

    static {
        // frameStack is created first because getTopOFrame and the focus handlers lock on it.
        frameStack = new Stack();
        defaultFrame = new OFrame();
        lastEventTime = System.currentTimeMillis();
        watcher = new OFrameEventWatcher();
    }

    /** Constructor */
    public OFrame() {
        super();
        focusComponents = new Vector();
        addListeners();
    }

    /** Constructor */
    public OFrame(String name) {
        super(name);
        focusComponents = new Vector();
        addListeners();
    }

    /** Add all the needed listeners */
    private final void addListeners() {
        addWindowListener(this);
        addFocusListener(this);
        // The container listener lets the watcher attach itself to containers added to this frame
        // later.
        addKeyListener(watcher);
        addMouseListener(watcher);
        addMouseMotionListener(watcher);
        addContainerListener(watcher);
    }

    /** Retrieve the fonts the toolkit knows about */
    public String[] getAvailableFonts() {
        return getToolkit().getFontList();
    }

    /** Print model information of the current display. */
    public ColorModel printColorModel() {

        // Print information about the color model of this frame.
        ColorModel model = this.getToolkit().getColorModel();
        System.out.println(
                "Color Model is " + model.getClass().getName());

        // Only an indexed palette has entries to list; other models print just their class name.
        if (model instanceof IndexColorModel) {
            IndexColorModel indexModel = (IndexColorModel) model;
            int size = indexModel.getMapSize();
            byte reds[] = new byte[size];
            indexModel.getReds(reds);
            byte greens[] = new byte[size];
            indexModel.getGreens(greens);
            byte blues[] = new byte[size];
            indexModel.getBlues(blues);
            for (int i = 0; i < size; i++) {
                // Each entry prints as "i <r, g b>" in hex. The & 0xff turns a signed byte into
                // 0-255, so byte -1 prints "ff", not "ffffffff".
                System.out.println(i + " <" +
                        Integer.toHexString(reds[i] & 0xff) +
                        ", " +
                        Integer.toHexString((greens[i] & 0xff)) +
                        " " +
                        Integer.toHexString(blues[i] & 0xff) +
                        ">");
            }
        }

        return model;
    }

    /**
     * Sets the frame as the top of the frames and requests the focus for this
     * component.
     */
    public void toFront() {
        super.toFront();
        // Requesting focus leads to focusGained, which pushes this frame onto frameStack.
        super.requestFocus();
    }

    /** Sends the frame to the back */
    public void toBack() {
        super.toBack();
    }

    /** Removes the frame from the frame stack and render unvisible */
    public void dispose() {
        synchronized (frameStack) {
            // focusGained pushes on every gain, so this frame may be on the stack several times.
            // The loop runs until no copy remains.
            while (frameStack.removeElement(this)) {
                ;
            }
        }

        setVisible(false);
        super.dispose();
    }

    /** Pushes the frame as the top of the frames. */
    public void focusGained(FocusEvent evt) {
        synchronized (frameStack) {
            // This frame may already be on the stack, and it is pushed again anyway. The top of
            // the stack is always the frame that most recently gained focus.
            frameStack.push(this);
        }
    }

    /** Removes the frame from the frame stack. */
    public void focusLost(FocusEvent evt) {
        synchronized (frameStack) {
            // removeElement drops only the first (oldest) copy, so later pushes of this frame stay
            // on the stack.
            frameStack.removeElement(this);
        }
    }

    /** Releases the peer. */
    public void removeNotify() {
        super.removeNotify();
    }

    /** Returns the top of the frames, or defaultFrame if none. */
    public static OFrame getTopOFrame() {
        OFrame frame = null;
        synchronized (frameStack) {
            // peek gives the most recently focused frame without removing it. An empty stack falls
            // back to defaultFrame below.
            if (frameStack != null && frameStack.size() > 0) {
                frame = (OFrame) frameStack.peek();
            }
        }

        if (frame == null) {
            frame = defaultFrame;
        }
        return frame;
    }

    /**
     * Modifier Provides a place for hierarchical controllers to pick up event
     * tab controllers.
     */
    public void addFocusComponent(Component component) {
        focusComponents.addElement(component);
    }

    /**
     * Modifier Provides a place for hierarchical controllers to delete tab
     * controllers.
     */
    public void deleteFocusComponent(Component component) {
        focusComponents.removeElement(component);
    }

    /** Tells the window to discard all key events. */
    public void startEventDiscarding() {
        discardingKeyEvents = true;
    }

    /** Tells the window to stop discarding key events. */
    public void stopEventDiscarding() {
        discardingKeyEvents = false;
    }

    /** Set the focus index to the next controller. */
    public void incrementFocusIndex() {
        // Wraps to 0 past the last component. For example, with 3 components the index runs 0, 1,
        // 2, 0.
        focusIndex++;
        if (focusIndex == focusComponents.size()) {
            focusIndex = 0;
        }
    }

    /**
     * Set the focus to the new component, and update the focus index, if the
     * component is a member of the focusComponents list.
     */
    public void setFocus(Component component) {
        int size = focusComponents.size();
        int index = 0;

        if (component == null) {
            return;
        }

        // Focus is requested even for a component not in the list. In that case focusIndex is left
        // unchanged.
        component.requestFocus();
        for (index = 0; index < size; index++) {
            // Matching uses equals, so the first equal entry sets the index.
            if (((Component) focusComponents.elementAt(index))
                    .equals(component)) {
                focusIndex = index;
                return;
            }
        }
    }

    /** Handle window activation events */
    public void windowActivated(WindowEvent evt) {
    }

    /** Handle window closed events */
    public void windowClosed(WindowEvent evt) {
    }

    /** Handle window deactivation events */
    public void windowDeactivated(WindowEvent evt) {
    }

    /** Handle window deiconified events */
    public void windowDeiconified(WindowEvent evt) {
    }

    /** Handle window iconified events */
    public void windowIconified(WindowEvent evt) {
    }

    /** Handle window opened events */
    public void windowOpened(WindowEvent evt) {
    }

    /** Called when the window is closing */
    public void windowClosing(WindowEvent evt) {
        // dispose also removes this frame from frameStack, so it can no longer be returned by
        // getTopOFrame.
        setVisible(false);
        dispose();
    }
}
