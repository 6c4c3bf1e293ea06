/*
 * Concrete RateEvent for the ICBM tool that only forwards its constructor.
 */
package tool.icbm;

import main.Rate;

import tool.RateEvent;

public class IcbmRateEvent extends RateEvent {
    public IcbmRateEvent(Object source, int eventid, Rate rate) {
        super(source, eventid, rate);
    }
}
