package tool;

import java.util.EventListener;

// we define our own event listeners for RateEvent

public interface RateListener extends EventListener {
    /**
     * Called for every RateEvent, including subclasses such as IcbmRateEvent.
     */
    public void setRate(RateEvent e);
}
