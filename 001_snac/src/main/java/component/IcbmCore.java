/*
 * Routes instant messages between the BOSCore connection and per-channel IcbmChannel handlers. It
 * keeps a per-user, per-channel cache of channel versions. An outgoing message to a peer whose
 * version is unknown is queued under its cookie while the version is queried, and
 * setChannelVersion later sends or rejects the queue. Incoming messages reach their channel only
 * when the cached version is compatible; otherwise an error reply goes back to the sender. A
 * self-re-queuing timer posts send-rate events on the system bus. connect must run before register
 * or any channel lookup, and a channel 1 handler must be registered before initiate.
 */
package component;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import main.BOSCore;
import main.IcbmAPI;
import main.MissedIcbm;
import main.Nickname;
import main.Oscar;
import main.Rate;

import module.Modules;

import tool.EvilEvent;
import tool.EvilListener;
import tool.ToolStatusEvent;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmRateEvent;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.EventBus;
import util.EventBusProducer;
import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerListener;

public class IcbmCore implements
    Tool,
    TimerListener,
    IcbmAPI,
    EventBusProducer,
    EvilListener {

    protected static String NAME = "Icbm";
    private static String DISPLAY_NAME = "IM";
    private static String MODULE = "IcbmCore";

    /**
     * Never assigned here, so it keeps its default of 0; it is the id that timerEvent matches to
     * tell its own rate timer apart from other events.
     */
    private static int UPDATE_RATE_EVENT;

    private static int MAX_EVIL = 999; // units
    /**
     * 0x1F3F is 7999 bytes; it is the starting limit on incoming message size given to every
     * channel.
     */
    private static int MAX_SNAC_LEN = 0x1F3F; // bytes

    private BOSCore bosCore;
    private Tools tools;

    /**
     * Cached defaults are pushed to each channel on register and setDefaults; only the enabled
     * flag and the two evil limits are ever changed after construction.
     */
    private boolean dMessagesEnabled = true;
    private int dMaxIncommingIcbmSize = MAX_SNAC_LEN;
    private long dMinInterIcbmInterval = 100;
    private int dMaxSenderEvil = MAX_EVIL;
    private int dMaxReceiverEvil = MAX_EVIL;

    /**
     * Maps a screen name to a Vector holding one ChannelVersionInfo per channel; reached only
     * through the synchronized helpers. outgoingIcbms maps a cookie (bytes turned into a String)
     * to the SendInfo of the send it tracks.
     */
    private Hashtable channelVersionCache; // String -> vector of
    // ChannelVersionInfo
    private Hashtable outgoingIcbms; // String(cookie) -> SendInfo

    /**
     * Period in milliseconds between rate events; the timer is one-shot and is re-armed in
     * timerEvent.
     */
    private int RATE_INTERVAL = 1000;
    /**
     * Guards against arming a second rate timer; both initiate and eventListenerAdded may try to
     * start it.
     */
    private boolean timerStarted = false;
    private boolean disabled = true;

    /**
     * Handler registered for channel 1; initiate posts its start event here, so it is null until
     * register(1, ...) runs.
     */
    private IcbmChannel aolim;
    /**
     * Integer channel number to IcbmChannel; stays null until the first connect, so register and
     * every lookup before then throw NullPointerException.
     */
    Hashtable channels;

    private EventBus systemBus;
    public static String IM_KEY = "IM";
    public static String ANONYMOUS_KEY = "anonymousEvil";
    public static String TIMESTAMP_KEY = "viewTimestamp";
    public static String ENTER_KEY = "enterKeyInserts";
    public static String SEND_SOUND_KEY = "sendSound";
    public static String RECEIVE_SOUND_KEY = "receiveSound";
    public static String RING_SOUND_KEY = "ringSound";
    public static String FONT_NAME_KEY = "font.face";
    public static String FONT_STYLE_KEY = "font.style";
    public static String FONT_SIZE_KEY = "font.size";
    public static String FONT_FG_COLOR_KEY = "font.textColor";
    public static String FONT_BG_COLOR_KEY = "font.bgColor";
    public static String WINDOW_COLOR_KEY = "windowColor";
    public static String LOCAL_NAME_COLOR_KEY = "localNameColor";
    public static String REMOTE_NAME_COLOR_KEY = "remoteNameColor";

    //class references for event bus producer and listener
    static Class icbmRateEventClass;
    /**
     * Class objects filled lazily by loadClass the first time each one is needed, then reused.
     */
    static Class evilEventClass;
    static Class icbmChannelClass;

    /**
     * Registers with tools under NAME, joins the system bus, and declares itself the producer of
     * IcbmRateEvent and a listener for EvilEvent.
     */
    public IcbmCore(BOSCore bosCore, Tools tools) {
        this.bosCore = bosCore;
        this.tools = tools;
        channelVersionCache = new Hashtable();
        outgoingIcbms = new Hashtable();

        tools.register(getName(), this);
        // create event bus
        systemBus = EventBus.joinBus(EventBus.SYSTEM_BUS);

        systemBus.addProducerFor(this, icbmRateEventClass!=null?
                                 icbmRateEventClass:
                                 (icbmRateEventClass = loadClass("tool.icbm.IcbmRateEvent")));
        systemBus.addListenerFor(this, evilEventClass!=null?
                                 evilEventClass:
                                 (evilEventClass = loadClass("tool.EvilEvent")));

    }
    /**
     * A second register for the same number replaces the old handler. The new handler gets the
     * current cached defaults right away, so it matches channels set up earlier.
     */
    public void register(int channel, IcbmChannel cnl){
        channels.put(new Integer(channel), cnl);
        cnl.setDefaults(dMessagesEnabled, dMaxIncommingIcbmSize,
                        dMinInterIcbmInterval, dMaxSenderEvil, dMaxReceiverEvil);
        if(channel == 1)
            aolim = cnl;
    }
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String getName() {
        return NAME;
    }

    public int id() {
        return 1;
    }

    // versions
    public int version() {
        return 1;
    }

    public String getModuleName() {
        return getName();
    }

    // configuration
    public FolderInfo[] configure(SetupUI ui) {
        // Offers no setup folders and no property sheet; callers get null from both methods.
        return null;
    }

    public PropertySheet getPropertySheet(FolderInfo folder, SetupUI listener) {
        return null;
    }

    /**
     * A missing IM flag counts as enabled; the IM section is then copied from the global config
     * into parent, creating an empty section if none exists.
     */
    public void exportProperties(KeyBindings parent, KeyBindings bindings) {
        String enabled = bindings.getValue(IM_KEY);
        if (enabled == null || JUtil.isTrue(enabled)) {
            KeyBindings subBind = Oscar.config.getKeyBindingsOrAdd(
                                      IM_KEY);
            if (subBind != null)
                parent.setValues(IM_KEY, subBind);
        }
    }

    /**
     * Unless selectLock is set, the pulldown first gets the IM section now in effect. When IM is
     * enabled, each key of base's IM section is then copied, preferring a non-empty single value
     * and falling back to a non-empty value list; keys with neither are skipped.
     */
    public void importProperties(KeyBindings base, KeyBindings pulldown,
                                 KeyBindings configList, boolean selectLock) {
        KeyBindings current = Oscar.config.getKeyBindings(IM_KEY);
        if (!selectLock && current != null) {
            pulldown.setValues(IM_KEY, current);
        }
        KeyBindings subBind = base.getKeyBindings(IM_KEY);
        String enabled = configList.getValue(IM_KEY);
        if ((enabled == null || JUtil.isTrue(enabled)) && subBind != null) {
            KeyBindings subConfig = pulldown.addKeyBindings(IM_KEY);
            for (int i = 0; i < subBind.size(); i++) {
                String key = subBind.getKeyAt(i);
                String value = subBind.getValue(key);
                if (value != null && value.length() > 0)
                    subConfig.setValue(key, value);
                else {
                    Vector mv = subBind.getValues(key);
                    if (mv != null && mv.size() > 0)
                        subConfig.setValues(key, mv);
                }
            }
        }
    }

    /**
     * The screen name is args element 0, so a non-null but empty vector throws. Null args give a
     * Nickname holding null.
     */
    public boolean initiate(Vector args, KeyBindings config) {
        String screenname = null;
        if (args != null)
            screenname = (String)args.elementAt(0);

        if (!timerStarted) {
            Timer.createEvent("System", this, UPDATE_RATE_EVENT,
                              null, RATE_INTERVAL);
            timerStarted = true;
        }

        // tell default channel to start itself
        IcbmEvent ie = new IcbmEvent(this, 1103, 1,
                                     new Nickname(screenname));
        // Throws NullPointerException unless a channel 1 handler has been registered.
        aolim.postEvent(ie);
        return true;
    }

    public void shutdown() {
        Log.log(MODULE, Log.INFO, "IcbmCore got shutdown");
    }

    public String toString() {
        return getClass().getName();
    }

    /**
     * Only the first call creates the channel table and loads and initiates the channel module,
     * passing itself; every call posts status 1400.
     */
    public void connect() {
        if(channels == null){
            channels = new Hashtable();
            ((IcbmChannel) Modules.loadModule("module.aolim.AolIm.class", icbmChannelClass!=null?
                icbmChannelClass:
                (icbmChannelClass = loadClass("tool.icbm.IcbmChannel")))).initiate(this);
        }
        ToolStatusEvent e = new ToolStatusEvent(this, 1400, "ICBM");
        systemBus.postEvent(e);
    }

    /**
     * Posts status 1401 only; registered channels and both caches are kept for a later connect.
     */
    public void disconnect() {
        ToolStatusEvent e = new ToolStatusEvent(this, 1401, "ICBM");
        systemBus.postEvent(e);

    }

    /**
     * Status 1402 means enabled and 1403 means disabled.
     */
    public void setEnabled(boolean b) {
        ToolStatusEvent e;
        if(b)
            e = new ToolStatusEvent(this, 1402, "ICBM");
        else
            e = new ToolStatusEvent(this, 1403, "ICBM");
        systemBus.postEvent(e);
    }

    public void service() {

    }

    /**
     * A new IcbmRateEvent listener on the System bus gets the current SendMessage rate delivered
     * to it alone, so it need not wait up to RATE_INTERVAL for the next broadcast; the rate timer
     * is started here too if it is not yet running.
     */
    public void eventListenerAdded(String busName, Class eventProducerType,
                                   java.util.EventListener listener) {

        if (busName.equals("System") &&
            eventProducerType == (icbmRateEventClass != null ? icbmRateEventClass:
                                  (icbmRateEventClass = loadClass("tool.icbm.IcbmRateEvent")))) {
            Rate rate = bosCore.getRate(BOSCore.SendMessage,
                                        System.currentTimeMillis());
            if (rate != null) {
                //update the new listener right away
                IcbmRateEvent ire =
                    new IcbmRateEvent(this, 1100, rate);
                ire.deliverEvent(listener);
            }

            if (!timerStarted) {
                Timer.createEvent("System", this, UPDATE_RATE_EVENT,
                                  null, RATE_INTERVAL);
                timerStarted = true;
            }
        }
    }

    public void eventListenerRemoved(String busName, Class eventProducerType,
                                     java.util.EventListener listener) {}

    /**
     * Broadcasts the current SendMessage rate to every listener on the bus; when the connection
     * has no rate yet it posts nothing.
     */
    public void updateRate() {
        Rate rate;
        if ( (rate = bosCore.getRate(BOSCore.SendMessage, System.currentTimeMillis())) == null) {
            return; //there are no rates yet
        }

        IcbmRateEvent e = new IcbmRateEvent(this,
                                            1100, rate);
        systemBus.postEvent(e);
    }

    public void updateUserEvil(String nickname, int i) {
    }

    public void updateUserInfo(Nickname n) {
    }

    /**
     * With units 10 and now 30 the dialog reads "You Warned <user> with 10 units of Warning for a
     * total Warning level of 30."
     */
    public void acknowledgeEvil(int units, int now, String user) {
        ChoiceUI.newChoiceUI("Warning Confirmation",
                             new StringBuffer("You Warned ").append(user).append(" with ").append(units).append(
                                 " units of Warning for a total Warning level of ").append(now).append(".").toString());
    }

    /**
     * Each per-channel getter asks the registered handler and returns -1 (or false for the message
     * state) when no handler has that number.
     */
    public int getMaxIncommingIcbmSize(int channel) {
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return -1;
		return cnl.getMaxIncommingIcbmSize();
    }

    public boolean getMessagesState(int channel) {
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return false;
		return cnl.getMessagesState();
    }

    public long getMinInterIcbmInterval(int channel) {
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return -1;
		return cnl.getMinInterIcbmInterval();
    }

    public int getMaxSenderEvil(int channel) {
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return -1;
		return cnl.getMaxSenderEvil();
    }

    public int getMaxReceiverEvil(int channel) {
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return -1;
		return cnl.getMaxReceiverEvil();
    }

    /**
     * The lookup creates an unknownVersion entry on first contact, so cvi is never null.
     */
    public void receiveMessage(Nickname from, int channel, byte[] version,
                               String message, boolean autoresponse) {
        ChannelVersionInfo cvi = lookupChannelVersionInfo(from.nickname, channel);
        Log.log(MODULE, Log.DB0, new StringBuffer("recieveMessage ").append(cvi.toString()).toString());
        if (!cvi.versionKnown()) {
            Log.log(MODULE, Log.NOTICE,  new StringBuffer("channel version unknown ").append(from).append(" ").append(channel).toString());

            // unknown version; if first time through, query version
            bosCore.sendIcbmPayloadError(from.nickname, channel, version,
                                         new StringBuffer("you sent an icbm on channel ").append(channel).append(" but I don't know your ").append("channel version").toString());
            // An error reply goes back for every message that arrives while the version is
            // unknown, but only the first moves the entry to versionQueryPending and sends a
            // version query, so a burst of messages triggers one query.
            if (cvi.state == ChannelVersionInfo.unknownVersion) {
                cvi.state = ChannelVersionInfo.versionQueryPending;
                bosCore.getChannelVersion(from.nickname, channel, bosCore.getCookie());
            }
            return;
        }

        if (cvi.state != ChannelVersionInfo.knownCompatibleVersion) {
            // Any non-compatible state other than knownIncompatibleVersion, such as
            // unsupportedChannel, takes this branch; both branches send an unsupported-channel
            // error and drop the message.
            if (cvi.state != ChannelVersionInfo.knownIncompatibleVersion) {
                Log.log(MODULE, Log.NOTICE,  new StringBuffer("version is incompatible ").append(from).append(" ").append(channel).toString());

                bosCore.sendUnsupportedChannelError( from.nickname, channel, version,
                                                     new StringBuffer("you sent an icbm on channel ").append(channel).append(" but we don't support version ").append(cvi.version).toString());
                return;
            }

            // incompatible version - ignore
            Log.log(MODULE, Log.NOTICE,  new StringBuffer("version is unsupported ").append(from).append(channel).toString());

            bosCore.sendUnsupportedChannelError(from.nickname, channel, version,
                                                new StringBuffer("you sent an icbm on channel ").append(channel).append(" but you told us that you didn't support that channel ").toString());
            return;
        }

        // compatible version - deliver
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return;
		cnl.postEvent(new IcbmEvent(this, 1101, channel, from, message, version, autoresponse));
    }

    /**
     * Compatible means an exact match between the string form of the handler's version bytes and
     * the given string; an unregistered channel is never compatible.
     */
    public boolean isCompatibleVersion(int channel, String version) {
		IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return false;
        String ver = JUtil.bytesToString(cnl.getChannelVersion());
        return ver.equals(version);
    }

    public byte[] getChannelVersion(int channel) {
		IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null) return null;
		return cnl.getChannelVersion();
    }

    /**
     * Storing the version recomputes the entry's state, and that state then decides the fate of
     * every queued message.
     */
    public void setChannelVersion(String screenname, int channel,
                                  byte[] cookie, byte[] version) {
        ChannelVersionInfo cvi =
            storeChannelVersionInfo(screenname, channel,
                                    JUtil.bytesToString(version));
        // Every queued message is either sent with a new cookie or reported as unsupported; each
        // queued entry is cleared as it is handled.
        for (int i = 0; i < cvi.msgsToSend.size(); i++) {
            SendInfo sI = (SendInfo) cvi.msgsToSend.elementAt(i);
            // Entries no longer pending, for example marked aborted by clearSend, are skipped but
            // still removed below.
            if (sI != null && sI.state == SendInfo.pending) {

                if (cvi.state == ChannelVersionInfo.knownCompatibleVersion) {
                    // A fresh cookie is used because the queued message's own cookie was spent on
                    // the version query.
                    byte[] sendCookie = bosCore.getCookie();
                    recordSend(sI.name, sI.channel, sendCookie, sI.msg);
                    bosCore.sendMessage(sI.name, sI.channel, sendCookie, sI.msg,
                                        sI.autoResponse);
                }
                else
                    reportBadChannelToUser(sI.name, sI.channel, sI.msg);
            }
            // Drops the map entry, keyed by the old cookie, that still points at this queued
            // SendInfo.
            outgoingIcbms.values().remove(sI);
        }
        clearSend(cookie);

        cvi.msgsToSend.removeAllElements();
    }

    public void unsupportedChannel(String screenname, int channel,
                                   byte[] cookie, String userInfo) {
        // Passing a null version makes the store helper mark the channel unsupported; the
        // assignment sets the same state again.
        storeChannelVersionInfo(screenname, channel, null).state =
            ChannelVersionInfo.unsupportedChannel;

        //cookie tells source of error
        SendInfo sI = lookupSend(cookie);
        // Only a send still tracked under this cookie is reported to the user; an unknown cookie
        // just updates the cache.
        if (sI != null) {
            reportBadChannelToUser(sI.name, sI.channel, sI.msg);
            clearSend(cookie);
        }
    }

    private void reportBadChannelToUser(String screenname, int channel,
                                        String message) {
        ErrorMgr.warn(MODULE, new StringBuffer("Sorry ").append(screenname).append("'s client does not support a ").append("compatible version of channel ").append(channel).toString());
    }

    /**
     * Without a handler the user is warned directly, and a null reason becomes "of an unknown
     * reason" so the sentence still reads; otherwise the handler gets event 1100 with the reason
     * as message text and data in the version slot.
     */
    public void payloadError(String from, int channel, byte[] data,
                             String reason) {
        IcbmChannel cnl = (IcbmChannel) channels.get(new Integer(channel));
		if(cnl == null){
			if (reason == null)
				reason = "of an unknown reason";
			ErrorMgr.warn(MODULE, new StringBuffer("The ICBM you sent to ").append(from).append(" was rejected because ").append(reason).toString());
			return;
		}
		cnl.postEvent(new IcbmEvent(this, 1100, channel, new Nickname(from), reason, data, false));
    }

    /**
     * Builds one comma-separated warning, e.g. two entries give "missed 3 icbms from A because
     * they were too large, missed 1 icbms from B"; an unknown reason code adds no suffix, and null
     * or empty input shows nothing.
     */
    public void missedIcbms(Vector missedIcbms) {
        if (missedIcbms == null || missedIcbms.size() < 1)
            return;

        String err = "";

        for (int i = 0; i < missedIcbms.size(); i++) {
            if (i > 0)
                err = new StringBuffer(err).append(", ").toString();

            MissedIcbm mIcbm = (MissedIcbm) missedIcbms.elementAt(i);
            String reason = "";
            if (mIcbm.reason == MissedIcbm.tooLarge)
                reason = " because they were too large";
            else if (mIcbm.reason == MissedIcbm.rateExceeded)
                reason = " because they were sent too fast";
            else if (mIcbm.reason == MissedIcbm.senderTooEvil)
                reason = " because they are too heavily Warned";
            else if (mIcbm.reason == MissedIcbm.receiverTooEvil)
                reason = " because you are too heavily Warned";

            err = new StringBuffer(err).append("missed ").append(mIcbm.numMissed).append(
                " icbms from ").append(mIcbm.from.nickname).append(reason).toString();
        }
        ErrorMgr.warn(MODULE, err);
    }

    public void isAvailable(String screenname, boolean available) {
        String message;
        if(available)
            message = "is online";
        else
            message = "is not online";
        // Title and body are the same text, the screen name followed directly by the status
        // phrase; a null name prints as "null".
        ChoiceUI.newChoiceUI(new StringBuffer(String.valueOf(screenname)).append(message).toString(), new StringBuffer(String.valueOf(screenname)).append(message).toString());
    }


    /**
     * maxIcbmSize and interIcbmInterval are not cached, so every channel receives the size and
     * interval already held in the cached defaults.
     */
    public void setDefaults(boolean enabled, int maxIcbmSize,
                            long interIcbmInterval, int maxSender, int maxReceiver){

        //cache params
        dMessagesEnabled = enabled;
        dMaxSenderEvil = maxSender;
        dMaxReceiverEvil = maxReceiver;

        //send one blast to each channel
        for(Enumeration e = channels.elements(); e.hasMoreElements();)
            ((IcbmChannel)e.nextElement()).setDefaults(
                dMessagesEnabled, dMaxIncommingIcbmSize, dMinInterIcbmInterval,
                dMaxSenderEvil, dMaxReceiverEvil);

    }

    public void attributeChanged(){

    }

    // evil events
    public void sendEvil(EvilEvent e) {
        // Forwards the warning for the event's remote user, keeping its anonymous flag.
        bosCore.sendEvil(e.getRemoteUser().nickname,
                               e.isAnonymous());
    }

    // send message event
     public void sendMessage(IcbmEvent e) {
        // Unpacks the event and follows the same path as a direct send.
        sendMessage(e.getChannel(), e.getNickname().nickname, e.getMessage(), e.isAutoResponse());
    }

    public void sendMessage(int channel, String destUser, String msg,
                            boolean autoResponse) {

        Log.log(MODULE, Log.INFO, "sendMessage : " + destUser + " " + msg + " " + autoResponse);
        // One cookie serves both the version query and the pending record, so a reply carrying it
        // can be matched back to this send.
        byte[] cookie = bosCore.getCookie();
        ChannelVersionInfo cvi =
            lookupChannelVersionInfo(destUser, channel);
        Log.log(MODULE, Log.DB0, new StringBuffer("sendMessage ").append(cvi.toString()).toString());
        //check cache for version for this person and channel
        if (!cvi.versionKnown()) {
            Log.log(MODULE, Log.DB0,  "about to record send.");
            SendInfo sI =
                recordPendingSend(destUser, channel, cookie, msg, autoResponse);

            cvi.msgsToSend.addElement(sI);
            cvi.state = ChannelVersionInfo.versionQueryPending;
            Log.log(MODULE, Log.DB0,  "querying for channel version.");
            bosCore.getChannelVersion(destUser, channel, cookie);
            return;
        }
        else if (cvi.state == ChannelVersionInfo.knownIncompatibleVersion ||
                 cvi.state == ChannelVersionInfo.unsupportedChannel) {
            reportBadChannelToUser(destUser, channel, msg);
            return;
        }
        else {
            //all is cool, send away
            recordSend(destUser, channel, cookie, msg);

            bosCore.sendMessage(destUser, channel, cookie, msg,
                                autoResponse);
        }
    }

    /**
     * Each firing broadcasts the rate and re-arms the one-shot timer, giving one update every
     * RATE_INTERVAL ms; other event ids are ignored.
     */
    public void timerEvent(String timerName, int eventID, Object attachment) {
        if (eventID == UPDATE_RATE_EVENT) {
            updateRate();
            Timer.createEvent("System", this, UPDATE_RATE_EVENT,
                              null, RATE_INTERVAL); //re-queue
        }
    }

    /**
     * Finds or creates the entry for this user and channel, overwrites its version, and derives
     * the state: null gives unsupportedChannel, an exact match with the handler's version gives
     * knownCompatibleVersion, and anything else, including a channel with no handler, gives
     * knownIncompatibleVersion.
     */
    private synchronized ChannelVersionInfo storeChannelVersionInfo(String
        screenname, int channel, String version) {
        Vector cvis = (Vector) channelVersionCache.get(screenname);
        // check if we even have
        if (cvis == null) {
            cvis = new Vector(1);
            channelVersionCache.put(screenname, cvis);
        }

        ChannelVersionInfo cvi = null;
        for (int i = 0; i < cvis.size(); i++) {
            ChannelVersionInfo tmpCvi = (ChannelVersionInfo) cvis.elementAt(i);
            if (tmpCvi.channel == channel) {
                cvi = tmpCvi;
                break;
            }
        }

        if (cvi == null) {
            cvi = new ChannelVersionInfo(channel, version);
            cvis.addElement(cvi);
        }

        //set version
        cvi.version = version;

        if (version == null)
            cvi.state = ChannelVersionInfo.unsupportedChannel;
        else if (isCompatibleVersion(channel, version))
            cvi.state = ChannelVersionInfo.knownCompatibleVersion;
        else
            cvi.state = ChannelVersionInfo.knownIncompatibleVersion;

        return cvi;
    }

    /**
     * Passing -1 as the channel drops each user's whole cache list; a null array does nothing.
     */
    public void clearUserInfo(String[] users) {
        for (int i = 0; users != null && i < users.length; i++){
            clearChannelVersionInfo(users[i], -1);
        }
   }

    /**
     * Channel -1 removes every entry for the user; otherwise only the matching entry is reset to
     * unknownVersion, keeping the entry and its queue.
     */
    private synchronized void clearChannelVersionInfo(String screenname, int
        channel) {
        if (channel == -1) {
            channelVersionCache.remove(screenname);
            return;
        }

        Vector cvis = (Vector) channelVersionCache.get(screenname);
        if (cvis == null)
            return;

        ChannelVersionInfo cvi = null;
        for (int i = 0; i < cvis.size(); i++) {
            ChannelVersionInfo tmpCvi = (ChannelVersionInfo) cvis.elementAt(i);
            if (tmpCvi.channel == channel) {
                cvi = tmpCvi;
                break;
            }
        }

        if (cvi == null)
            return;

        //unset version
        cvi.version = null;
        cvi.state = cvi.unknownVersion;
    }

    private synchronized ChannelVersionInfo lookupChannelVersionInfo(String
        screenname, int channel) {
        ChannelVersionInfo cvi = null;
        Vector cvis = (Vector) channelVersionCache.get(screenname);
        if (cvis != null) {
            for (int i = 0; i < cvis.size(); i++) {
                ChannelVersionInfo tmpCvi = (ChannelVersionInfo) cvis.elementAt(
                    i);
                if (tmpCvi.channel == channel) {
                    cvi = tmpCvi;
                    break;
                }
            }
        }

        // A missing entry is created through the store helper, which marks it unsupported for a
        // null version, so its state is reset here to read as unknown.
        if (cvi == null) {
            //status unknown
            cvi = storeChannelVersionInfo(screenname, channel, null);
            cvi.state = ChannelVersionInfo.unknownVersion;
        }

        return cvi;
    }

    /**
     * The key is the cookie turned into a String with the platform default charset; lookupSend and
     * clearSend use the same conversion so keys match, and a repeated cookie replaces the earlier
     * record.
     */
    private synchronized SendInfo recordPendingSend(String names, int channel,
        byte[] cookie, String msg,
        boolean autoResponse) {
        SendInfo si = new SendInfo(names, channel, msg, autoResponse);
        si.state = SendInfo.pending;
        outgoingIcbms.put(new String(cookie), si);
        return si;
    }

    private synchronized void garbageCollectSends() {
    }

    private synchronized SendInfo recordSend(String names, int channel,
                                             byte[] cookie, String msg) {
        // The auto-response flag is not kept for sent records, only for pending ones.
        SendInfo si = new SendInfo(names, channel, msg, false);
        si.state = SendInfo.sent;
        outgoingIcbms.put(new String(cookie), si);
        garbageCollectSends();
        return si;
    }

    private synchronized SendInfo lookupSend(byte[] cookie) {
        SendInfo si = (SendInfo) outgoingIcbms.get(new String(cookie));
        return si;
    }

    /**
     * Marking the removed record aborted also affects the same object still held in a msgsToSend
     * queue, so setChannelVersion will not send it.
     */
    public void clearSend(byte[] cookie) {
        SendInfo si = (SendInfo) outgoingIcbms.remove(new String(cookie));
        if (si != null)
            si.state = SendInfo.aborted;
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the lazy
     * Class lookups can be used inside expressions.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
