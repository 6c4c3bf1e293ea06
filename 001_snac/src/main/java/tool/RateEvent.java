/*
 * Abstract event base that wraps one Rate object and exposes its fields through read-only getters.
 * Subclasses such as IcbmRateEvent supply only a constructor, and deliverEvent calls
 * RateListener.setRate whatever the id.
 */
package tool;

import java.util.EventListener;

import main.Rate;

import util.EventBusEvent;

public abstract class RateEvent extends EventBusEvent {
    public static final int RATE_FIRST = 1100;
    public static final int SET_EVENT = 1100;

    private Rate rate;

    /**
     * The Rate is held by reference, so each getter reads the field's value at call time. A null
     * rate makes every getter throw NullPointerException.
     */
    public RateEvent(Object source, int eventid, Rate rate) {
        super(source, eventid);

        this.rate = rate;
    }

    // @see Rate
    public int getClassID() {
        return rate.classID;
    }

    // @see Rate
    public int getRate() {
        return rate.rate;
    }

    // @see Rate
    public int getClear() {
        return rate.clear;
    }

    // @see Rate
    public int getAlert() {
        return rate.alert;
    }

    // @see Rate
    public int getLimit() {
        return rate.limit;
    }

    // @see Rate
    public int getDisconnect() {
        return rate.disconnect;
    }

    // @see Rate
    public int getLastServerRate() {
        return rate.lastServerRate;
    }

    // @see Rate
    public int getMaxAve() {
        return rate.maxAve;
    }

    // @see Rate
    public boolean isLimited() {
        return rate.limited;
    }

    public void deliverEvent(EventListener listener) {
        ((RateListener) listener).setRate(this);
    }
}
