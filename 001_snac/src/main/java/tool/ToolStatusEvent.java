/*
 * Signals connect, disconnect, UI enable or UI disable for a tool named by a string. deliverEvent
 * maps the four ids, 1400 to 1403, onto the matching ToolStatusListener method.
 */
package tool;

import java.util.EventListener;

import util.EventBusEvent;

public class ToolStatusEvent extends EventBusEvent {
    public static final int TOOLSTATUS_FIRST = 1400;

    public static final int CONNECT_EVENT = 1400;
    public static final int DISCONNECT_EVENT = 1401;
    public static final int ENABLEUI_EVENT = 1402;
    public static final int DISABLEUI_EVENT = 1403;

    /**
     * Known tool names that can be passed as toolname. The constructor accepts any string, so
     * listeners compare getToolName against these themselves.
     */
    public static final String ICBM_TOOL = "ICBM";
    public static final String BUDDYLIST_TOOL = "BuddyList";

    private String toolname;

    public ToolStatusEvent(Object source, int eventid, String toolname) {
        super(source, eventid);

        this.toolname = toolname;
    }

    public String getToolName() {
        return toolname;
    }

    /**
     * An id outside 1400 to 1403 calls no listener method, and a listener of another type throws
     * ClassCastException.
     */
    public void deliverEvent(EventListener listener) {
        ToolStatusListener toolStatusListener = (ToolStatusListener) listener;

        switch (id) {
        case CONNECT_EVENT:
            toolStatusListener.connect(this);

            break;

        case DISCONNECT_EVENT:
            toolStatusListener.disconnect(this);

            break;

        case ENABLEUI_EVENT:
            toolStatusListener.enableUI(this);

            break;

        case DISABLEUI_EVENT:
            toolStatusListener.disableUI(this);

            break;
        }
    }
}
