/*
 * Shows popup messages only once the user has been idle for at least each popup's delay, in
 * seconds. displayPopup shows a popup at once when the idle time already reaches its delay;
 * otherwise it queues the popup, ordered by delay, and arms one timer for the earliest entry. When
 * the timer fires, timerEvent shows the head popup if the idle time now reaches its delay, then
 * arms the timer again for what remains in the queue. The module interface methods return fixed
 * values or do nothing.
 */
package component;

import java.util.Date;
import java.util.Vector;

import main.BOSCore;
import main.Nickname;
import main.PopupAPI;

import uiutil.IUtil;
import uiutil.PropertySheet;

import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

public class PopupCore implements PopupAPI, TimerListener {

    private static String MODULE = "Popup";

    /**
     * Pending popups in ascending delay order; the head is the one the timer waits for.
     */
    private Vector popupQueue = new Vector();
    private boolean idle = false;
    /**
     * The one armed timer, or null when none is armed.
     */
    private TimerEvent timerEvent;

    public PopupCore(BOSCore bos, Tools tools) {
    }

    public void displayPopup(String content,
                             String url,
                             int width,
                             int height,
                             int delay) {
        Log.log(MODULE, Log.INFO,
                "got popup: delay=" + delay + "s width=" + width + " height="
                        + height + " url=" + url + " data=" + content);

        int idle = IUtil.getIdleTime();

        // For example, delay 30 with idle 45 shows the popup straight away and leaves the queue
        // untouched.
        if (idle >= delay) {
            new PopupUI(content, url, width, height, this);
            return;
        }

        queueSortedByDelay(new AolPopup(content, url, width, height, delay));
        updateTimer(idle, popupQueue);
    }

    /**
     * Debug dump; offset is milliseconds past the timer's activation time (negative while it is
     * still ahead), or -1 when no timer is armed.
     */
    private synchronized void printQueue() {
        long offset = -1L;
        if (timerEvent != null) {
            Date d = new Date();
            offset = d.getTime() - timerEvent.getActivationTime();
        }
        Log.log(MODULE, Log.INFO,
                "Core: timerEvent=(" + offset + "ms) " + timerEvent);
        for (int iter = 0; iter < popupQueue.size(); iter += 1) {
            AolPopup p = (AolPopup) popupQueue.elementAt(iter);
            Log.log(MODULE, Log.INFO, "Core: popup[" + iter + "]=" + p);
        }
    }

    /**
     * Inserts before the first entry with a strictly larger delay, so equal delays keep their
     * arrival order; if no entry is larger the loop ends with iter equal to the size and the popup
     * is appended.
     */
    private synchronized void queueSortedByDelay(AolPopup popup) {
        int iter = 0;
        for (iter = 0; iter < popupQueue.size(); iter += 1) {
            AolPopup p = (AolPopup) popupQueue.elementAt(iter);
            if (popup.delay < p.delay) {
                popupQueue.insertElementAt(popup, iter);
                break;
            }
        }
        if (iter == popupQueue.size())
            popupQueue.addElement(popup);
    }

    /**
     * offset is the seconds still needed for the head's delay; for example delay 60 with idle 20
     * gives 40. event stays at Integer.MAX_VALUE when no timer exists, so a timer is then always
     * created.
     */
    private synchronized void updateTimer(int idle, Vector popupQueue) {

        if (popupQueue.size() <= 0)
            return;

        AolPopup p = (AolPopup) popupQueue.firstElement();
        int offset;
        int event = Integer.MAX_VALUE;

        offset = p.delay - idle;
        if (offset < 0)
            offset = 0;

        if (timerEvent != null) {
            Date d = new Date();
            // Seconds remaining until the current timer's activation time, clamped at zero. A
            // new timer replaces the old one only when offset is smaller than this value.
            event = (int) ((timerEvent.getActivationTime() - d
                    .getTime()) / 1000L);
            if (event < 0)
                event = 0;
        }

        // if event (already scheduled event)
        // is later than idle+delay time, remove any
        // events and schedule a new timer
        if (offset < event) {
            if (timerEvent != null)
                Timer.removeEvent(timerEvent);

            timerEvent = Timer
                    .createEvent("System", this, 0, null, offset * 1000);
        }
    }

    public void timerEvent(String name, int id, Object data) {
        AolPopup popup = (AolPopup) popupQueue.firstElement();
        int idle = IUtil.getIdleTime();

        // If the user became active again, the head stays queued and the timer below is armed for
        // its remaining delay.
        if (idle >= popup.delay) {
            popupQueue.removeElement(popup);
            new PopupUI(popup.data,
                    popup.url,
                    popup.widthHint,
                    popup.heightHint,
                    this);
        }

        // Cleared before calling updateTimer so that a new timer is always armed while popups
        // remain queued.
        timerEvent = null;
        updateTimer(idle, popupQueue);
    }

    public void updateUserInfo(Nickname n) {
    }

    public void updateUserEvil(String uname, int evil) {
    }

    public void updateRate() {
    }

    public void setEnabled(boolean enabled) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public int id() {
        return 1;
    }

    public int version() {
        return 1;
    }

    public String getModuleName() {
        return getName();
    }

    public FolderInfo[] configure(SetupUI setup) {
        return null;
    }

    public PropertySheet getPropertySheet(FolderInfo f, SetupUI setup) {
        return null;
    }

    public void exportProperties(KeyBindings main, KeyBindings general) {
    }

    public void importProperties(KeyBindings main,
                                 KeyBindings tools,
                                 KeyBindings general,
                                 boolean backup) {
    }

    public boolean initiate(Vector args, KeyBindings bindings) {
        return true;
    }

    public void shutdown() {
    }

    public String toString() {
        return getClass().getName();
    }

    public String getName() {
        return "Popup";
    }

    public String getDisplayName() {
        return "Popup";
    }

    public String soundPackage() {
        return "aol";
    }
}
