/*
 * Carries a block or unblock request for one Nickname to BlockListener objects. deliverEvent reads
 * the inherited id and calls setBlock for SET_EVENT or unsetBlock for UNSET_EVENT.
 */
package tool;

import java.util.EventListener;

import main.Nickname;

import util.EventBusEvent;

public class BlockEvent extends EventBusEvent {
    public static final int BLOCK_FIRST = 1120;
    public static final int SET_EVENT = 1120;
    public static final int UNSET_EVENT = 1121;

    private Nickname user;

    public BlockEvent(Object source, int eventid, Nickname user) {
        super(source, eventid);

        this.user = user;
    }

    public Nickname getUser() {
        return user;
    }

    /**
     * Any other id delivers nothing, and a listener that is not a BlockListener throws
     * ClassCastException.
     */
    public void deliverEvent(EventListener listener) {
        BlockListener blockListener = (BlockListener) listener;

        switch (id) {
        case SET_EVENT:
            blockListener.setBlock(this);

            break;

        case UNSET_EVENT:
            blockListener.unsetBlock(this);

            break;
        }
    }
}
