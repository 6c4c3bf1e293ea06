/*
 * Carries one ICBM event to IcbmListener objects, with a channel number, Nickname, text, cookie
 * bytes and an auto-response flag. The id chooses the callback in deliverEvent: error, receive,
 * send or initiate. The shorter constructors chain to the full one and fill in defaults.
 */
package tool.icbm;

import java.util.EventListener;

import main.Nickname;

import util.EventBusEvent;

// - icbm error events
// - new icbm received event
// - response icbm received event

public class IcbmEvent extends EventBusEvent {
    public static final int ICBM_FIRST = 1100;
    public static final int ERROR_EVENT = 1100;
    public static final int RECEIVE_EVENT = 1101;
    public static final int SEND_EVENT = 1102;
    public static final int INITIATE_EVENT = 1103;

    private int channel;
    private Nickname nickname;
    private String message;
    private byte[] cookie;
    private boolean autoResponse;

    /**
     * Sets message and cookie to null and autoResponse to false.
     */
    public IcbmEvent(Object source, int eventid, int channel, Nickname nickname) {
        this(source, eventid, channel, nickname, null, null, false);
    }

    /**
     * Keeps the message, but cookie stays null and autoResponse stays false.
     */
    public IcbmEvent(Object source, int eventid, int channel, Nickname nickname, String message) {
        this(source, eventid, channel, nickname, message, null, false);
    }

    public IcbmEvent(Object source, int eventid, int channel, Nickname nickname, String message, byte[] cookie,
            boolean autoResponse) {
        super(source, eventid);

        this.channel = channel;
        this.nickname = nickname;
        this.message = message;
        this.cookie = cookie;
        this.autoResponse = autoResponse;
    }

    public int getChannel() {
        return channel;
    }

    public String getMessage() {
        return message;
    }

    public Nickname getNickname() {
        return nickname;
    }

    /**
     * Returns the stored array itself, so a change made by one caller is seen by every other
     * holder of this event.
     */
    public byte[] getCookie() {
        return cookie;
    }

    public boolean isAutoResponse() {
        return autoResponse;
    }

    /**
     * Ids other than 1100 to 1103 call nothing, and a listener that is not an IcbmListener throws
     * ClassCastException.
     */
    public void deliverEvent(EventListener listener) {
        IcbmListener icbmListener = (IcbmListener) listener;

        switch (id) {
        case ERROR_EVENT:
            icbmListener.payloadError(this);

            break;

        case RECEIVE_EVENT:
            icbmListener.receiveMessage(this);

            break;

        case SEND_EVENT:
            icbmListener.sendMessage(this);

            break;

        case INITIATE_EVENT:
            icbmListener.initiateMessage(this);

            break;
        }
    }
}
