/*
 * Carries an evil action against a remote Nickname, together with an anonymous flag. deliverEvent
 * passes it to EvilListener.sendEvil for every id, not only NORMAL_EVENT.
 */
package tool;

import java.util.EventListener;

import main.Nickname;

import util.EventBusEvent;

public class EvilEvent extends EventBusEvent {
    public static final int EVIL_FIRST = 1110;
    public static final int NORMAL_EVENT = 1110;

    private Nickname remoteUser;
    private boolean anonymous;

    public EvilEvent(Object source, int eventid, Nickname remoteUser, boolean anonymous) {
        super(source, eventid);

        this.remoteUser = remoteUser;
        this.anonymous = anonymous;
    }

    public Nickname getRemoteUser() {
        return remoteUser;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * The cast throws ClassCastException if the listener is not an EvilListener.
     */
    public void deliverEvent(EventListener listener) {
        ((EvilListener) listener).sendEvil(this);
    }
}
