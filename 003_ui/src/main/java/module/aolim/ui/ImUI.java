package module.aolim.ui;

import component.OscarLabelButton;
import component.Tool;
import component.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import main.Oscar;

import tool.RateEvent;
import tool.RateListener;

import uiutil.AolRtfArea;
import uiutil.AolRtfListener;
import uiutil.ColorSelector;
import uiutil.ColorSelectorListener;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.LedBar;
import uiutil.OFrame;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.Log;

/**
 * A set of functions for dealing with instant messaging.
 */

public class ImUI extends OFrame implements AolRtfListener, ColorSelectorListener,
        RateListener, ActionListener {

    private static String MODULE = "ImUI";

    // states
    protected static final int START = 0;
    protected static final int INITIATE = 1;
    protected static final int RECEIVE = 2;
    protected static final int INTERACTIVE = 3;

    // types
    public static final int OUTGOING = -1;	//Sent message
    public static final int SYSTEM = 0;		//System IMs
    public static final int INCOMMING = 1;	//Recieved message

    private UiBean uibean;

    private TextField nicknameField;
    private String nickname;
    private AolRtfArea inputArea;
    private AolRtfArea dialogArea;
    private ImagePanel mainPanel;
    private TransparentPanel center;
    private TransparentPanel upper;
    private ImagePanel lower;

    private OscarLabelButton sendButton;
    private OscarLabelButton cancelButton;
    private ImageButton locateButton;
    private ImageButton foregroundButton;
    private ImageButton backgroundButton;
    private ImageButton smallerButton;
    private ImageButton normalButton;
    private ImageButton largerButton;
    private ImageButton boldButton;
    private ImageButton italicsButton;
    private ImageButton underlineButton;
    private ImageButton zapButton;
    private ZapUI zapUI;

    private LedBar rateIndicator = new LedBar();

    private Image tile;

    private int mode;

    private boolean disabled = false;

    private int height;

    private ImAttribute attribute;

    private String localNameColor;
    private String remoteNameColor;
    private int htmlSize = 1;

    // formats the time stamps shown next to messages
    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * ImUI constructor.
     *
     * @param uibean	the instance of the running UIBean
     */
    public ImUI(UiBean uibean) {
        super();

        setBackground(Oscar.backgroundColor);

        this.uibean = uibean;
        mode = START;

        setTitle("IM");
        setLayout(new BorderLayout());
        add("Center", mainPanel = new ImagePanel());
        tile = Oscar.images.getImage(uibean, Oscar.BG_TILE, mainPanel, true);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setTile(tile);

        attribute = uibean.getImAttribute();
        effectAttributeChange();
        // The time stamp format uses the local time zone.
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Sets whether all the controls in this window are enabled.
     *
     * @param enabled	if true, then enable controls
     */
    public void setEnabled(boolean enabled) {
        // Kept as the inverse of the argument; controls not built yet stay untouched and follow
        // their own defaults when created.
        disabled = ! enabled;

        if(sendButton != null)
            sendButton.setEnabled(enabled);
        if(zapButton != null)
            zapButton.setEnabled(enabled);
        if(zapUI != null)
            zapUI.setEnabled(enabled);
        if(locateButton != null)
            locateButton.setEnabled(enabled);

        if(disabled) {
            // The wait cursor shows the user that the window is not accepting input.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Notifies this UI that the ImAttributes have changed.
     *
     * @param attribute 	the new ImAttribute object
     */
    public void setImAttribute(ImAttribute attribute) {
        this.attribute = attribute;
        effectAttributeChange();
    }

    /**
     * Detects which button is pressed, and calls the associated method.
     */
    public void actionPerformed (ActionEvent event) {
        // detect source of action event
        Object source = event.getSource();

        if (source == zapButton) {
            zapButtonAction();
        } else if (source == sendButton) {
            sendButtonAction();
        } else if (source == cancelButton) {
            dispose();
        } else if (source == locateButton) {
            locateButtonAction();
        } else if (source == nicknameField) {
            nicknameField.transferFocus();
        } else if (source == foregroundButton) {
            new ColorSelector(this,
                    "Set the forground color", Color.black, Color.white, true);
        } else if (source == backgroundButton) {
            new ColorSelector(this,
                    "Set the background color", Color.black, Color.white, false);
        } else if (source == smallerButton) {
            inputArea.shrinkFont();
        } else if (source == normalButton) {
            inputArea.resetFontSize();
        } else if (source == largerButton) {
            inputArea.enlargeFont();
        } else if (source == boldButton) {
            if (boldButton.isDown()) {
                inputArea.setStyle('b', true);
            } else {
                inputArea.setStyle('b', false);
            }
        } else if (source == italicsButton) {
            if (italicsButton.isDown()) {
                inputArea.setStyle('i', true);
            } else {
                inputArea.setStyle('i', false);
            }
        } else if (source == underlineButton) {
            if(underlineButton.isDown()) {
                inputArea. setStyle('u', true);
            } else {
                inputArea. setStyle('u', false);
            }
        }
        return;
    }

    /**
     * Called whenever the attributes have changed somehow.
     */
    private final void effectAttributeChange () {
        // since the colors have changed
        localNameColor = IUtil.getStringFromColor(attribute.myNameColor);
        remoteNameColor = IUtil.getStringFromColor(attribute.otherNameColor);

        // The result is used as the HTML FONT SIZE of the name prefix in the dialog, so it stays
        // in the range 0 to 5.
        if (attribute.fontSize < 14) {
            // Sizes under 14 map by size/8 plus half the remainder: 10 gives 1 + 1 = 2, 12 gives 1
            // + 2 = 3, 13 gives 1 + 2 = 3; sizes below 8 give only remainder/2, so 0 or 1 gives 0
            // and 7 gives 3.
            htmlSize = (attribute.fontSize / 8) + (attribute.fontSize % 8) / 2;
        } else if (attribute.fontSize >= 14 && attribute.fontSize < 20) {
            htmlSize = 4;
        } else {
            htmlSize = 5;
        }

        alterAolRtfAreas();
    }

    /**
     * Alters this ui after a color change.
     */
    private final void alterAolRtfAreas () {
        // The areas exist only after the window layout is built, so attribute changes before that
        // only update the shared defaults.
        if (dialogArea != null) {
            dialogArea.setWindowColor(attribute.windowColor);
        }

        // These are static, so the default font and colors apply to every AolRtfArea, not only
        // this window's.
        AolRtfArea.setDefaultFont(attribute.fontName, attribute.fontSize);
        AolRtfArea.setDefaultColor(attribute.textFgColor, attribute.textBgColor);

        if (inputArea != null) {
            inputArea.setWindowColor(attribute.windowColor);
            // The style is applied only when an input area exists; underline is never set from the
            // attributes.
            if (attribute.fontStyle == Font.BOLD) {
                inputArea.setStyle('b', true);
            }
            else if (attribute.fontStyle == Font.ITALIC) {
                inputArea.setStyle('i', true);
            }
            else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC)) {
                inputArea.setStyle('b', true);
                inputArea.setStyle('i', true);
            }
            else {
                inputArea.setStyle('b', false);
                inputArea.setStyle('i', false);
            }
        }
    }

    /**
     * Adds this message to the dialog window in the correct place with either
     *  a send, receive, or others indicators.
     *
     * @param nickname 	the nickname to put on this incoming or outgoing message
     * @param msg 		the message to be displayed
     * @param type  INCOMMING, OUTGOING or SYSTEM
     */
    public void addMessage(String nickname, String msg, int type) {
        // Blue is kept for a type that matches none of the three message kinds.
        String nameColor = "#0000FF";
        if (type == INCOMMING) {
            if (attribute.playReceiveSound) {
                IUtil.playSound(uibean, "Receive");
            }
            nameColor = remoteNameColor;
        } else if (type == OUTGOING) {
            if (attribute.playSendSound) {
                IUtil.playSound(uibean, "Send");
            }
            nameColor = localNameColor;
        } else if (type == SYSTEM) {
            if (attribute.playReceiveSound) {
                IUtil.playSound(uibean, "Receive");
            }
            nameColor = "#00FF00";
        }

        String time = "";
        if (attribute.viewTimeStamps) {
            time = " (" + timeFormat.format (new Date(System.currentTimeMillis())) + ")";
        }

        String open = "";
        String close = "";
        if (attribute.fontStyle == Font.BOLD) {
            open = "<B>";
            close = "</B>";
        }
        else if (attribute.fontStyle == Font.ITALIC) {
            open = "<I>";
            close = "</I>";
        }
        else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC)) {
            open = "<B><I>";
            close = "</B></I>";
        }

        // The name and time stamp take the name color, size and style; the message body is
        // appended after the closing FONT tag with its own markup.
        dialogArea.appendHTML("<FONT COLOR=\""+nameColor+"\" SIZE="+htmlSize+">"+open+nickname+time+close+":   </FONT>"+msg+"<BR>");
    }

    /**
     * Wraps the message text in the given style tags unless the message
     * already contains bold, italic, or underline markup.
     */
    private String bedeck(String msgHTML, String msgText, String open, String close) {
        String RC = "";

        // A null plain text leaves the HTML unchanged.
        if(msgText == null)
            return msgHTML;
        // A message the user already styled by hand is left untouched so the default style is not
        // layered over it.
        if( (msgHTML.indexOf("<B>") >= 0) || (msgHTML.indexOf("<I>") >= 0) || (msgHTML.indexOf("<U>") >= 0) ) {
            return msgHTML;
        }
        else {
            int ix = msgHTML.indexOf(msgText);

            // If the plain text cannot be found inside the HTML, for example because markup splits
            // it, the message is sent unchanged.
            if(ix < 0) { return msgHTML; }

            // Only the first occurrence of the plain text inside the HTML is wrapped; text before
            // and after it, including any surrounding tags, is kept as is.
            RC = msgHTML.substring(0, ix) + open + msgText + close + msgHTML.substring(ix + msgText.length(), msgHTML.length());
        }
        return RC;
    }

    /**
     * Creates the panel with the Info and Zap buttons.
     */
    public TransparentPanel createActionPanel(){
        TransparentPanel actionPanel = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));

        // add info button
        actionPanel.add(this.locateButton = OscarLabelButton.makeImageButton(uibean, actionPanel, "Info"));
        this.locateButton.addActionListener(this);

        // add zap button
        actionPanel.add(this.zapButton = OscarLabelButton.makeImageButton(uibean, actionPanel, "Zap"));
        this.zapButton.addActionListener(this);

        return actionPanel;
    }

    /**
     * Creates the panel with all the user buttons like bold, color, etc.
     */
    public TransparentPanel createControlPanel() {
        TransparentPanel controlPanel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));

        // add forground stuff
        controlPanel.add(foregroundButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Fg"));
        // Style buttons take no focus, so clicking them leaves the text selection in the input
        // area.
        foregroundButton.setFocusTraversable(false);
        foregroundButton.addActionListener(this);

        // add backgound color button
        controlPanel.add(backgroundButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Bg"));
        backgroundButton.setFocusTraversable(false);
        backgroundButton.addActionListener(this);

        // add spacer
        controlPanel.add(new Spacer());

        // add font shrinker, sizer, and enlarger
        controlPanel.add(smallerButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Small"));
        smallerButton.setFocusTraversable(false);
        smallerButton.addActionListener(this);

        controlPanel.add(normalButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Normal"));
        normalButton.setFocusTraversable(false);
        normalButton.addActionListener(this);
        controlPanel.add(largerButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Big"));
        largerButton.setFocusTraversable(false);
        largerButton.addActionListener(this);

        // add spacer
        controlPanel.add(new Spacer());

        // add bold button
        controlPanel.add(boldButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Bold"));
        boldButton.setFocusTraversable(false);
        boldButton.addActionListener(this);
        // Sticky buttons stay down after a click, and actionPerformed reads that state to turn a
        // style on or off.
        boldButton.setSticky(true);

        // add italics button
        controlPanel.add(italicsButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Italic"));
        italicsButton.setFocusTraversable(false);
        italicsButton.setSticky(true);
        italicsButton.addActionListener(this);

        // add underline button
        controlPanel.add(underlineButton = OscarLabelButton.makeImageButton(uibean, controlPanel, "Under"));
        underlineButton.setFocusTraversable(false);
        underlineButton.setSticky(true);
        underlineButton.addActionListener(this);

        return controlPanel;
    }

    /**
     * Called when the dialog is closing or closed.
     */
    public void dispose() {
        setVisible(false);
        // The UiBean keeps initiate windows apart from receive and interactive ones, so removal
        // must name the list this window was registered under.
        if (mode == INITIATE) {
            uibean.removeUI(this, UiBean.INITIATE);
        } else {
            uibean.removeUI(this, UiBean.INTERACTIVE);
        }
        // Runs after the UiBean removal so the bean no longer refers to this window once the frame
        // is released.
        super.dispose();
    }

    /**
     * @return	nick name for this IMtemplate
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Starts an instant message to a buddy.
     *
     * @param nickname	the buddy to send to, or null
     */
    public void initiate(String nickname) {
        Log.log(MODULE, Log.DB2, "ImUI::initiate(" + nickname + ")");

        // build the initiation window
        if (mode == START) {
            mainPanel.add("Center", this.center = new TransparentPanel());
            center.setLayout(new BorderLayout());
            Container toComp;
            center.add("North", toComp = new TransparentPanel());
            toComp.setLayout(new BorderLayout());
            Container toTextComp;
            toComp.add("North", toTextComp = new TransparentPanel());
            toTextComp.setLayout(new FlowLayout(FlowLayout.LEFT));
            toTextComp.add(new ImageLabel("To:", 2));
            // The field keeps the null value, while the text field below gets an empty string.
            this.nickname = nickname;
            if (nickname == null) {
                nickname = "";
            }
            toTextComp.add(nicknameField = new TextField(nickname, 16));
            nicknameField.addActionListener(this);

            /*
             * Create a panel with all the buttons for this window
             */

            toComp.add("South", createControlPanel());

            /*
             * Creates the panel that has the input window and its attributes
             */

            center.add("Center", inputArea = new AolRtfArea("InputArea",
                    this, true, true, 10, attribute.enterKeyInserts ? 2 : 0));		// initiate
            inputArea.setWindowColor(attribute.windowColor);

            /*
             * Rate indicator above the button row
             */
            Container rateSend;
            center.add("South", rateSend = new ImagePanel());
            ((ImagePanel) rateSend).setTile(tile);
            rateSend.setLayout(new BorderLayout());
            rateSend.add("North", rateIndicator);
            rateIndicator.setSize(170,22);

            Container sendPanel;
            rateSend.add("South", sendPanel = new TransparentPanel(new BorderLayout()));
            Container pl;
            pl = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            // The initiate window builds its own Info button instead of using createActionPanel,
            // so it has no Zap button.
            pl.add(locateButton = OscarLabelButton.makeImageButton(uibean, pl, "Info"));
            sendPanel.add("West", pl);
            locateButton.addActionListener(this);

            pl = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT));
            pl.add(sendButton = new OscarLabelButton("Send", uibean, pl));
            ((ImageButton)sendButton).addActionListener(this);
            pl.add(cancelButton = new OscarLabelButton("Cancel", uibean, pl));
            ((ImageButton)cancelButton).addActionListener(this);
            sendPanel.add("East", pl);

            mode = INITIATE;
            this.pack();
        }

        this.setVisible(true);

        // nickname will be valid if passed in
        if(nicknameField != null) {
            if(nickname != null && nickname.length() > 0) {
                nicknameField.transferFocus();
            }
        }
    }

    /**
     * calls a info request for this buddy
     *
     */
    private void locateButtonAction() {
        Tool tool = Tools.getTool("Locate");

        if (tool == null) {
            ErrorMgr.warn(MODULE, "The Info service is currently unavailable.");
            return;
        }

        Vector v = new Vector();
        String nick = Oscar.makeValidNickname((nicknameField == null ? "" : nicknameField.getText()));

        // Falls back to the nickname this window was opened with when the field is missing or its
        // text is not a valid nickname.
        if((nick == null) || (nick.length() < 1)) {nick = nickname;}

        if ((nick == null) || nick.equals("")) {
            ErrorMgr.warn("icbm", "Please enter a valid nickname.");
        } else {
            v.addElement(nick);
            tool.initiate(v, null);
        }
    }

    /**
     * Returns the preferred size of this UI element.
     */
    public Dimension getPreferredSize() {
        if (mode == INITIATE) {
            return new Dimension(300,200);
        } else if (mode == RECEIVE) {
            return new Dimension(300,200);
        } else {
            return new Dimension(300, 300);
        }
    }

    /**
     * Constructs the window that comes up when a message is first received.
     *
     * @param nickname		the nickname of the incomming message
     * @param msg		the first message received
     */
    private void makeReceiveWindow(String nickname, String msg) {
        setTitle("IM From: " + nickname);
        this.nickname = nickname;

        mainPanel.add("Center", this.center = new TransparentPanel());
        center.setLayout(new BorderLayout());
        center.add("Center", this.upper = new TransparentPanel());
        upper.setLayout(new BorderLayout());
        // The dialog area has no listener and no input limit, and only shows messages.
        dialogArea = new AolRtfArea("DialogArea", null, true, false, -1, 0);
        dialogArea.setWindowColor(attribute.windowColor);
        addMessage(nickname, msg, INCOMMING);
        upper.add("Center", dialogArea);
        center.add("South", this.lower = new ImagePanel());
        lower.setTile(tile);
        lower.setLayout(new BorderLayout(5, 0));

        lower.add("South", rateIndicator);
        rateIndicator.setSize(170,22);

        Container bottom;
        mainPanel.add("South", bottom = new TransparentPanel());
        bottom.setLayout(new BorderLayout(5,0));
        bottom.add("West", createActionPanel());

        Container pr;
        bottom.add("East", pr = new TransparentPanel());

        pr.add(sendButton = new OscarLabelButton("Respond", uibean, pr));
        ((ImageButton)sendButton).addActionListener(this);

        pr.add(cancelButton = new OscarLabelButton("Cancel", uibean, pr));
        ((ImageButton)cancelButton).addActionListener(this);

        mode = RECEIVE;
        this.pack();
        // Remembered so makeInteractiveWindow can tell whether the user resized the window after
        // it was packed.
        height = getSize().height;
    }

    /**
     * Turns the receive window into the interactive window by adding the
     *  style controls and an input area.
     */
    private void makeInteractiveWindow() {
        // Read before any components are added, so it reflects the size the user last saw.
        int currentHeight = getSize().height;

        upper.add("South", createControlPanel());

        // A last argument of 2 is passed when the Enter key inserts text, 0 otherwise, as for the
        // initiate window.
        inputArea = new AolRtfArea("InputArea", this, true, true, 10, attribute.enterKeyInserts ? 2 : 0);	// inter-active
        inputArea.setWindowColor(attribute.windowColor);
        lower.add("Center", inputArea);

        // switch button from reply to send
        sendButton.changeButton("Send", uibean, lower);

        // rearrange center
        center.setLayout(new GridLayout(0,1));

        mode = INTERACTIVE;

        // A window the user made taller than its packed receive height keeps that size; otherwise
        // pack sizes it for the new controls.
        if (currentHeight > height) {
            // the window was enlarged, keep its size
            invalidate();
            validate();
        } else {
            // make the window the correct height
            this.pack();
        }
    }

    /**
     * Called when somebody sends a message to me.
     *
     * @param nickname	the nickname of the sender
     * @param msg		their message
     */
    public void receive(String nickname, String msg, int type) {
        // The first message builds the receive window, which shows that message itself, so it is
        // not added again here.
        if (mode == START) {
            makeReceiveWindow(nickname, msg);
            this.setVisible(true);
        } else if (mode == RECEIVE || mode == INTERACTIVE) {
            addMessage(nickname, msg, type);
        } else {
            // Messages arriving while this window is composing a new IM are not shown.
            ErrorMgr.diag(MODULE, 3, "Invalid mode " + mode + " during receive.");
        }
    }

    /**
     * Called when somebody has actually hit send to begin the transfer of and IM.
     */
    private void sendButtonAction() {
        String open = "";
        String close = "";
        if (attribute.fontStyle == Font.BOLD) {
            open = "<B>";
            close = "</B>";
        }
        else if (attribute.fontStyle == Font.ITALIC) {
            open = "<I>";
            close = "</I>";
        }
        else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC)) {
            open = "<B><I>";
            close = "</B></I>";
        }

        switch (mode) {
            case INITIATE: // send out an im invite
                if (inputArea.isEmpty()) {
                    ErrorMgr.warn("icbm", "Please enter a message to send.");
                } else {
                    String msgHTML = inputArea.getTextAsHTML();
                    String msgText = inputArea.getText();
                    String nickname = Oscar.makeValidNickname(nicknameField.getText());
                    if ((nickname == null) || nickname.equals("")) {
                        ErrorMgr.warn("icbm", "Please enter a valid nickname.");
                    } else {
                        if (attribute.playSendSound) {
                            IUtil.playSound(uibean, "Send");
                        }
                        msgHTML = bedeck(msgHTML, msgText, open, close);
                        // The message is sent to the nickname typed in the field, not the one the
                        // window was opened with.
                        uibean.sendMessage(nickname, msgHTML);
                        // An initiate window closes after one send; replies open a separate
                        // receive window.
                        dispose();
                    }
                }
                break;
            case RECEIVE: // switch to interactive
                // The first press of Respond only adds the input area and controls; the next press
                // sends.
                makeInteractiveWindow();
                break;
            case INTERACTIVE: // send out an im
                if (inputArea.isEmpty()) {
                    ErrorMgr.warn("icbm", "Please enter a message to send.");
                } else {
                    String msgHTML = inputArea.getTextAsHTML();
                    String msgText = inputArea.getText();
                    // The input is cleared only after both HTML and plain text have been read.
                    inputArea.setHTML("");
                    msgHTML = bedeck(msgHTML, msgText, open, close);
                    // Sends to the nickname recorded when the window was built, as interactive
                    // mode has no nickname field.
                    uibean.sendMessage(nickname, msgHTML);
                }
                break;
            default:
                ErrorMgr.diag(MODULE, 3, "Unknown mode " + mode);
        }
    }

    /**
     * An indirect callback from AolRtfArea for making keyPressed work.
     */
    public void sendKeyPressed() {
        // Key events the frame is discarding must not trigger a send.
        if (super.discardingKeyEvents) {
            return;
        }
        sendButtonAction();
    }

    /**
     * An indirect callback from AolRtfArea for making color work correctly.
     */
    public void setColor(Object source, boolean forground, Color color) {
        if (inputArea != null) {
            if (forground) {
                inputArea.setFG(color);
            } else {
                inputArea.setBG(color);
            }
        }
    }

    /**
     * An indirect callback from AolRtfArea to check styles
     */
    public void styleUpdate() {
        if(inputArea. selectionIsInStyle('u')) {
            underlineButton.setPushed();
        }
        else {
            underlineButton.setNormal();
        }
        if(inputArea.selectionIsInStyle('i')) {
            italicsButton.setPushed();
        }
        else {
            italicsButton.setNormal();
        }
        if(inputArea.selectionIsInStyle('b')) {
            boldButton.setPushed();
        }
        else {
            boldButton.setNormal();
        }
        return;
    }

    /**
     * Called to update the instrument showing the ammount of data
     * sent and received by this toolclass
     *
     * @param event	an event containing the new rate information
     */
    public void setRate(RateEvent event) {
        // The indicator is created with the field, so this check holds only if it is later
        // cleared.
        if (rateIndicator != null) {
            if (event.isLimited()) {
                // While limited, the clear level is passed as both second and third limits in
                // place of the limit and alert levels.
                rateIndicator.setLimits(event.getDisconnect(), event.getClear(), event.getClear(), event.getMaxAve());
            } else {
                rateIndicator.setLimits(event.getDisconnect(), event.getLimit(), event.getAlert(), event.getMaxAve());
            }
            rateIndicator.setValue(event.getRate());
        }
    }

    /**
     * Removes a zapper instance from this UI.
     */
    public void zapRemove() {
        zapUI = null;
    }

    /**
     * Constructs the Zap dialog
     *
     */
    public void zapButtonAction() {
        // Only one Zap dialog exists per window; zapRemove clears it so the next press makes a new
        // one.
        if (zapUI == null) {
            this.zapUI = new ZapUI(uibean, this, nickname);
        } else {
            this.zapUI.toFront();
        }
        return;
    }
}
