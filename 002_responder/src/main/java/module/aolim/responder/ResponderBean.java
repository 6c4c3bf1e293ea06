/*
 * Answers incoming instant messages automatically, using either an away message the user sets
 * through the Away menu or the idle message read from Idle.msg at construction. After initiate
 * registers it on the event bus, each received IcbmEvent goes to receiveMessage, which picks the
 * template, skips senders already answered, expands it through process, find and getValue, and
 * posts the result as an auto-response event. The two nested frames share the outer bean's state:
 * submitting them sets awayMessage, awayUI and sentUsers, and closing them clears the field that
 * points back at them.
 */
package module.aolim.responder;

import component.FolderInfo;
import component.OscarLabelButton;
import component.SetupUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import main.NativeMethods;
import main.Nickname;
import main.Oscar;

import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmListener;
import tool.icbm.IcbmSubModule;

import uiutil.ACheckbox;
import uiutil.AolRtfArea;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UIPack;

import util.EventBus;
import util.KeyBindings;

public class ResponderBean
    implements IcbmSubModule,
               IcbmListener,
               ActionListener,
               UIPack {
    private static String MODULE = "ResponderBean";

    static Class icbmEventClass;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers handle no checked
     * exception; initiate uses it once and caches the result in icbmEventClass.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Template being expanded; process and find both read it, so receiveMessage points it at
     * awayMessage or idleMessage before calling process.
     */
    byte currentMessage[];
    byte idleMessage[];
    byte awayMessage[];
    /**
     * Idle time seen at the last idle-message check; a smaller reading later means the user was
     * active in between.
     */
    int lastIdleTime = 99999999;
    /**
     * Nicknames already answered, stored as both key and value; replaced with an empty table
     * whenever an away message is set or a new idle period starts.
     */
    Hashtable sentUsers;
    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
        DateFormat.SHORT,
        DateFormat.SHORT);
    EventBus eventBus;
    NewAwayUI newAwayUI;
    AwayUI awayUI;
    Menu awayMenu;
    KeyBindings keys;

    /**
     * Reads all of Idle.msg as raw bytes; any failure, a missing file included, leaves idleMessage
     * null, and receiveMessage then only answers while an away message is active.
     */
    public ResponderBean() {
        try {
            File f = new File(Oscar.CONFIG_DIR + "Idle.msg");
            FileInputStream fis = new FileInputStream(f);
            DataInputStream dis = new DataInputStream(
                new BufferedInputStream(fis));
            idleMessage = new byte[(int) f.length()];
            dis.readFully(idleMessage);
            dis.close();
        }
        catch(Exception e) {
            idleMessage = null;
        }
        timeFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        dateTimeFormat.setTimeZone(TimeZone.getDefault());

        awayMenu = new Menu("Away");
        awayMenu.addActionListener(this);
        createMenu();
        Oscar.mainTool.addMenuItem("People", awayMenu);
    }

    /**
     * Rebuilds the menu from scratch as New Message, a separator, then one item per saved message
     * key; ResponderProps.save calls it again after the list is saved.
     */
    void createMenu() {
        awayMenu.removeAll();
        MenuItem mi = new MenuItem("New Message");
        mi.setActionCommand("NEWMESSAGE");
        awayMenu.add(mi);
        awayMenu.addSeparator();
        keys = Oscar.config.getKeyBindingsOrAdd("im.responder.messages");
        int len = keys.size();
        for(int i = 0; i < len; i++) {
            awayMenu.add(keys.getKeyAt(i));
        }
    }

    public void initiate(
        IcbmChannel tool,
        String configKey) {
        eventBus = EventBus.joinBus(configKey);
        eventBus.addListenerFor(this,
                                icbmEventClass ==
                                null ?
                                (icbmEventClass = classForName(
            "tool.icbm.IcbmEvent")) : icbmEventClass);
    }

    /**
     * Expands the code byte after '%': d, t and D give the current date, time and both in short
     * form, n the sender's nickname, N the user's own, i the idle time divided by 60 (1260 gives
     * "21"), h the local host name or "" on failure. Any other byte comes back as itself, so "%%"
     * yields one '%'.
     */
    String getValue(byte c, Nickname nickname) {
        switch(c) {
            case 'd':
                return dateFormat.format(new Date());
            case 't':
                return timeFormat.format(new Date());
            case 'D':
                return dateTimeFormat.format(new Date());
            case 'n':
                return nickname.nickname;
            case 'N':
                return Oscar.nickname;
            case 'i':
                return String.valueOf(NativeMethods.getIdleTime() / 60);
            case 'h':
                try {
                    InetAddress inet = InetAddress.getLocalHost();
                    return inet.getHostName();
                }
                catch(Exception e) {
                    return "";
                }
            default:
                return String.valueOf((char) c);
    }
}

/**
 * Returns the index of the next unescaped end character at nesting depth zero, or -1. A '%(' or
 * '%[' raises the depth and an unescaped ')' or ']' lowers it, so separators inside a nested
 * construct are skipped: in "a;%(n;x;y;z);b", searching ';' from 2 passes the three inner ones and
 * returns 12.
 */
int find(int pos, char end) {
    int parentheses = 0;
    for(int i = pos; i < currentMessage.length; i++) {
        if(currentMessage[i] == end &&
           parentheses == 0) {
            if(i == pos) {
                return i;
            }
            // Count the number of % before this
            // we can't just check the previous character
            // because of this: %%n
            int numPercents = 0;
            for(int p = i - 1; p >= pos && currentMessage[p] == '%'; p--) {
                numPercents++;
            }
            // if it is even, then its not a control char.
            if(numPercents % 2 == 0) {
                return i;
            }
        }
        if((currentMessage[i] == '(' || currentMessage[i] == '[') &&
           currentMessage[i - 1] == '%') {
            parentheses++;
        }
        if((currentMessage[i] == ')' || currentMessage[i] == ']') &&
           currentMessage[i - 1] != '%') {
            parentheses--;
        }
    }
    return -1;
}

String getString(int start, int end) {
    return new String(currentMessage, start, end - start);
}

/**
 * Appends the expansion of currentMessage from start up to end to sb, recursing into the chosen
 * part of each %( conditional or %[ choice. Plain bytes are copied one char each, except newlines,
 * which are dropped.
 */
void process(StringBuffer sb,
             Nickname nickname,
             String data,
             int start,
             int end) {
    try {
        for(int pos = start; pos < end; pos++) {
            if(currentMessage[pos] == '%') {
                pos++;
                switch(currentMessage[pos]) {
                    case '(':
                        pos++;
                        // Layout is %(c;value;then;else): value is compared case-insensitively
                        // with getValue(c), so %(n;bob;Hi Bob;Hello) writes "Hi Bob" only to a
                        // sender nicknamed bob.
                        String ret = getValue(currentMessage[pos],
                                              nickname);
                        int e1 = find(pos + 2, ';');
                        int e2 = find(e1 + 1, ';');
                        int e3 = find(e2 + 1, ')');

                        String tester = getString(pos + 2, e1);
                        if(tester.equalsIgnoreCase(ret)) {
                            process(sb, nickname, data,
                                    e1 + 1, e2);
                        }
                        else {
                            process(sb, nickname, data,
                                    e2 + 1, e3);
                        }

                        // The loop's pos++ resumes after the closing ')'.
                        pos = e3;
                        break;

                    case '[':
                        int e = find(pos + 1, ']');
                        int numStrings = 1;
                        int count;
                        count = pos;
                        int n = 0;
                        // Only the ';' before the closing ']' belong to this list.
                        while( (count = find(count + 1, ';')) != -1 && count < e) {
                            numStrings++;
                        }
                        // For %[a;b;c] numStrings is 3; n=1 walks counter to the first ';', and
                        // the next ';' ends the option, so b is expanded.
                        n = (int) (Math.random() * numStrings);
                        int counter = pos;
                        for(int i = 0; i < n; i++) {
                            counter = find(counter + 1, ';');
                        }
                        int tmp;
                        tmp = find(counter + 1, ';');
                        if(tmp == -1 || tmp > e) {
                            tmp = e;
                        }
                        process(sb, nickname, data,
                                counter + 1, tmp);
                        pos = e;
                        break;
                    default:
                        sb.append(getValue(currentMessage[pos],
                                           nickname));
                        break;
                }

            }
            else {
                if(currentMessage[pos] != '\n') {
                    sb.append((char) currentMessage[pos]);
                }
            }
        }
    }
    catch(Exception e) {
        // A malformed template, such as a missing ';' that makes find return -1, ends expansion
        // here; text already appended stays in sb and receiveMessage still sends it.
        System.err.println("Idle.msg's syntax is incorrect");
    }
}

/**
 * Get the FolderInfo Objects that will be displayed in the
 * main preferences UI.
 */
public FolderInfo[] configure(SetupUI setupUI) {
    FolderInfo infos[] = new FolderInfo[1];
    infos[0] = new FolderInfo(this,
                              0,
                              "IM",
                              "Responder");
    return infos;
}

/**
 * When a folder is selected, this method is called with
 * one of its FolderInfo objects.  This method will return
 * the PropertySheet associated with this FolderInfo.
 */
public PropertySheet getPropertySheet(FolderInfo info,
                                      SetupUI setupUI) {
    return new ResponderProps(this, setupUI);
}

public String getModuleName() {
    return "AolImResponder";
}

/**
 * An open away window takes priority and is answered at any idle time. Otherwise the idle message
 * goes out only once idle time reaches 1200, and a drop since the last check (1500, then 1300)
 * starts a new idle period with an empty answered table.
 */
public void receiveMessage(IcbmEvent e) {
    if(e.isAutoResponse()) {
        return;
    }
    int idleTime = NativeMethods.getIdleTime();
    if(awayUI != null) {
        currentMessage = awayMessage;
    }
    else {
        currentMessage = idleMessage;
        if(idleTime < 1200) {
            return;
        }
        if(idleTime < lastIdleTime) {
            sentUsers = new Hashtable<String,String>();
        }
        lastIdleTime = idleTime;
    }
    if(currentMessage == null) {
        return;
    }
    // Each sender is answered once. While idle with no away window, sentUsers is still null if this
    // is the first check and idleTime is not below lastIdleTime.
    if(sentUsers.containsKey(e.getNickname().nickname)) {
        return;
    }
    sentUsers.put(e.getNickname().nickname, e.getNickname().nickname);
    StringBuffer sb = new StringBuffer("<HTML>");
    process(sb, e.getNickname(), e.getMessage(), 0, currentMessage.length);
    sb.append("</HTML>");
    // The expansion is posted back on the sender's channel with the auto-response flag set, so
    // other responders skip it.
    IcbmEvent ie = new IcbmEvent(this, 1102, e.getChannel(), e.getNickname(),
                                 sb.toString(), null, true);
    eventBus.postEvent(ie);
}

public void sendMessage(IcbmEvent e) {
}

public void initiateMessage(IcbmEvent e) {
}

public void payloadError(IcbmEvent e) {
}

/**
 * NEWMESSAGE opens the entry window unless one is open. Any other command is a saved item's label,
 * since createMenu sets no command on those and AWT then uses the label; it becomes the away
 * message, the away window shows it, and every sender may be answered again.
 */
public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("NEWMESSAGE")) {
        if(newAwayUI == null) {
            newAwayUI = new NewAwayUI(this, this);
        }
    }
    else {
        // A saved away message was picked from the menu
        awayMessage = e.getActionCommand().getBytes();
        if(awayUI == null) {
            awayUI = new AwayUI(this, this);
        }
        awayUI.setMessage(e.getActionCommand());
        sentUsers = new Hashtable<String,String>();
    }
}

/**
 * Entry window for a new away message; responder.newAwayUI refers to it while open, which keeps a
 * second one from opening.
 */
static class NewAwayUI extends OFrame
    implements ActionListener {
    private ResponderBean responder;
    AolRtfArea dataDisplay;
    OscarLabelButton awayButton;
    ACheckbox saveCheck;
    UIPack uipack;

    NewAwayUI(ResponderBean git, UIPack uipack) {
        super("New Away Message");
        responder = git;
        responder = git;
        this.uipack = uipack;
        ImagePanel ip = new ImagePanel(new BorderLayout(5, 5));
        ip.setTile(Oscar.images.getImage(
            null,
            Oscar.BG_TILE,
            ip,
            true));
        add(ip);
        ip.setLayout(new BorderLayout(5, 5));
        ip.add("East", new Spacer());
        ip.add("West", new Spacer());
        Container tp = new TransparentPanel(new FlowLayout());
        ip.add("North", tp);
        tp.add(new MultiLineLabel("Enter new Away Message:"));
        tp.add(new Spacer());
        tp.add(saveCheck = new ACheckbox("Save for later use."));

        ip.add("Center", dataDisplay = new AolRtfArea("New Away Message",
            null, true, true, -1, 0));

        tp = new TransparentPanel(new FlowLayout());
        ip.add("South", tp);

        awayButton = new OscarLabelButton("I'm Away", uipack, tp);
        awayButton.addActionListener(this);
        tp.add(awayButton);
        OscarLabelButton ok = new OscarLabelButton("Cancel", uipack, tp);
        ok.addActionListener(this);
        tp.add(ok);

        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        responder.newAwayUI = null;
        setVisible(false);
        if(e.getSource() == awayButton) {
            responder.awayMessage = dataDisplay.getText().getBytes();
            if(responder.awayUI == null) {
                responder.awayUI = new AwayUI(responder, uipack);
            }
            responder.awayUI.setMessage(dataDisplay.getText());

            responder.sentUsers = new Hashtable<String,String>();
            if(saveCheck.getState()) {
                // New mesage
                responder.awayMenu.add(dataDisplay.getText());
                // the text may hold '.', so it is one key, as ResponderProps.save writes it
                responder.keys.setKeySeparator('\001');
                responder.keys.setValue(dataDisplay.getText(), "");
                responder.keys.setKeySeparator('.');
            }
        }
    }

    /**
     * Hides rather than disposes and clears the back reference, so the next New Message builds a
     * fresh window.
     */
    public void dispose() {
        responder.newAwayUI = null;
        setVisible(false);
    }

    void setMessage(String html) {
        dataDisplay.setHTML(html);
    }
}

/**
 * Shows the active away message; while responder.awayUI is non-null, receiveMessage answers with
 * awayMessage instead of the idle message.
 */
static class AwayUI extends OFrame
    implements ActionListener {
    private ResponderBean responder;
    AolRtfArea dataDisplay;

    AwayUI(ResponderBean git, UIPack uipack) {
        super("Away");
        responder = git;
        responder = git;
        ImagePanel ip = new ImagePanel(new BorderLayout(5, 5));
        ip.setTile(Oscar.images.getImage(
            null,
            Oscar.BG_TILE,
            ip,
            true));
        add(ip);
        ip.add("East", new Spacer());
        ip.add("West", new Spacer());
        ip.add("North", new MultiLineLabel(
            "The following Away message will be sent\nto any member who " +
            "sends you an IM."));
        ip.add("Center", dataDisplay =
               new AolRtfArea("Display Away Message", null,
                              true, false, -1, 0));
        Container tp = new TransparentPanel(new FlowLayout());
        ip.add("South", tp);

        OscarLabelButton ok = new OscarLabelButton("I'm back!", uipack, tp);
        ok.addActionListener(this);
        tp.add(ok);

        pack();
        setVisible(true);
    }

    /**
     * Clearing the back reference makes replies fall back to the idle-message rules.
     */
    public void actionPerformed(ActionEvent e) {
        responder.awayUI = null;
        setVisible(false);
    }

    void setMessage(String msg) {
        dataDisplay.setHTML(msg);
    }

    public void dispose() {
        responder.awayUI = null;
        setVisible(false);
    }
}

public String getName() {
    return "Responder";
}

public String getDisplayName() {
    return "Responder Bean";
}

}
