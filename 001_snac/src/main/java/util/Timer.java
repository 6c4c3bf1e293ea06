/*
 * Runs named polling threads that fire scheduled callbacks. A static table maps each name to its
 * Timer, and the static createEvent finds or creates the named timer and adds an event due after
 * the given delay. Each timer keeps its events sorted by activation time. Its run loop wakes every
 * sleepTime milliseconds, calls the listener of every event whose time has passed, then sleeps
 * again. stopTimer ends a timer and removes it from the table, and shutdown does that for every
 * registered timer.
 */
package util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import uiutil.ErrorMgr;

// responsible for scheduling and firing timer events. 
public class Timer extends Thread {
    private static String MODULE = "Timer";

    /**
     * Shared registry from timer name to Timer, created by the first constructor; a new timer with
     * an existing name replaces the old entry.
     */
    private static Hashtable timers = null;
    // frequency with which events will be checked for firing
    private static int defaultResolution = 100;
    private static String debugName = "";

    // list of all schedule events, sorted in activation order
    private Vector events;
    /**
     * Cleared by stopTimer to end the run loop.
     */
    private boolean running = true;
    // how long to sleep until next event needs to be checked
    private int sleepTime;
    private String name;

    public Timer (String name, int resolution) {
        super(name+" Timer");
        this.name = name;
        events = new Vector();
        setResolution (resolution);
        // The thread starts before the timer is registered, so run may begin while the constructor
        // is still finishing.
        start();

        if (timers == null) {
            timers = new Hashtable();
        } 

        timers.put(name, this);
    }

    /**
     * activationTime here is a delay in milliseconds from now, not an absolute time, because the
     * instance createEvent adds the current time.
     */
    public static synchronized TimerEvent createEvent (String timerName, TimerListener listener,
                                                       int eventID, Object callback, int activationTime) {

        Timer timer;
        if (timers != null) {
            timer = getTimer(timerName);
        } else {
            timer = null;
        }

        if (timer == null) {
            timer = new Timer(timerName, defaultResolution);
        }

        return timer.createEvent(listener, eventID, callback, activationTime);
    }

    public static synchronized void shutdown () {
        Log.log(MODULE, Log.INFO, "Timer got shutdown.");
        if (timers == null)
            return;
        Timer timer;
        Enumeration enu = timers.elements();

        try {
            while (enu.hasMoreElements()) {
                timer = (Timer)enu.nextElement();
                timer.stopTimer();
            }
        } catch (NoSuchElementException e) {
        }
    }

    public static synchronized Timer getTimer (String name) {
        if (timers == null)
            return null;

        return (Timer)timers.get(name);
    }

    /**
     * Values of 50 or less are ignored and leave the previous sleep time.
     */
    public void setResolution (int resolution) {
        if (resolution > 50)
            this.sleepTime = resolution;
    }

    public long getResolution (int resolution) {
        return sleepTime;
    }

    /**
     * A delay of 500 gives an event due 500 ms after the current time, placed by scheduleEvent
     * among the events already pending.
     */
    public synchronized TimerEvent createEvent (TimerListener listener, int eventID, Object callback, int delay) {

        // Logging happens only for the timer whose name equals debugName.
        if (this.name.equals(debugName)) {
                    Log.log(MODULE, Log.DB0, "createEvent "+this.toString()+" "+listener+" "+eventID
                                +" "+callback+" "+delay);
        }

        TimerEvent event = new TimerEvent (listener, eventID, callback, System.currentTimeMillis() + delay);

        if (this.name.equals(debugName)) {
                Log.log(MODULE, Log.DB0, "\tadding "+event);
        }

        scheduleEvent (event);

        if (this.name.equals(debugName)) {
                    Log.log(MODULE, Log.DB0, "added event to "+this.toStringDetail());
        }

        return event;
    }

    public synchronized String toStringDetail () {
        String string = this.toString();
        TimerEvent event;

        for (int i = 0; i < events.size(); i++) {
            event = getEvent(i);
            string += "\n\t"+event.toString();
        }

        return string;
    }

    public String toString () {
        int size = 0;

        if (events != null)
            size = events.size();

        return name+" pending #:"+size+" active?:"+this.running+" sleepTime:"+sleepTime;
    }

    /**
     * Works only for an event still pending on this timer: the new delay counts from now, and an
     * event already fired or held by another timer is left alone and false is returned.
     */
    public synchronized boolean rescheduleEvent (TimerEvent event, int newTime) {
        if (removeEventFromTimer(event)) {
            event.activationTime = System.currentTimeMillis() + newTime;
            scheduleEvent (event);   
            return true;
        }

        return false;
    }

    public synchronized boolean removeEventFromTimer (TimerEvent event) {
        for (int i = events.size()-1; i >=0; i--) {
            if ((TimerEvent)events.elementAt(i) == event) {
                events.removeElementAt(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Searches every registered timer and stops at the first one that held the event.
     */
    public static synchronized boolean removeEvent (TimerEvent event) {
        if (timers == null) {
            return false;        
        }

        Timer timer;
        Enumeration enu = timers.elements();
        try {
            while (enu.hasMoreElements()) {
                timer = (Timer)enu.nextElement();
                if (timer.removeEventFromTimer(event)) {
                        return true;
                }
            }
        } catch (NoSuchElementException e) {
        }

        return false;
    }

    /* look at the next event to be fired and see if it is ready to go. events will only
       be fired if the current time is after the activation time. */
    private synchronized TimerEvent getRunnableEvent (long currentTime) {
        if (this.name.equals(debugName)) Log.log(MODULE, Log.DB0, "in getRunnableEvent, "+this.toString()+" "+currentTime);
        // if no events, return null since nothing to do
        TimerEvent event = null;

        // make sure there are some events to fire
        if (events != null && events.size() > 0) {
            event = getEvent(0); // look at next event

            // Strictly earlier than the time passed in, so an event due exactly at that moment
            // waits for the next wake-up; only the head is checked because the list is sorted.
            if (event.activationTime < currentTime) {
                // timer expired - zap it from the list and fire it
                events.removeElementAt(0);
            } else {
                // not yet ready - just keep waiting
                event = null;
            }
        }

        if (this.name.equals(debugName)) {
            if (event != null) {
                Log.log(MODULE, Log.DB0, "\tfiring "+event);
            } else {
                Log.log(MODULE, Log.DB0, "\tno events ready to fire");
            }
        }

        return event;
    }

    public synchronized void stopTimer () {
        if (this.name.equals(debugName)) Log.log(MODULE, Log.DB0, "stoping "+this.toStringDetail()+" "+Thread.currentThread().toString());

        if (this.running) {
            running = false;
        }
        // Dropping the list and the registry entry makes later static lookups create a fresh timer
        // under this name.
        events = null;
        timers.remove (name);
        super.stop();
    }

    public void run () {
        while (this.running) {
            try {
                // The time is read once per wake-up, so the inner loop fires only events due
                // before this pass began, while ones a listener adds with no delay wait for the
                // next pass.
                long currentTime = System.currentTimeMillis();

                while (this.running) {
                    // get the next runnable event, if none are ready, will be null
                    TimerEvent event = getRunnableEvent(currentTime);
                    if (event == null)
                        break; // no more events to process - exit inner while loop
                    // fire the event as long as it is still active
                    if (event.active) {
                        // An event whose active flag is cleared is still taken off the list, but
                        // its listener is not called.
                        event.listener.timerEvent (this.name, event.eventID, event.callback);
                    }
                }

                sleep (sleepTime);
            } catch (InterruptedException e) {
                ErrorMgr.error("Timer", "Exception in run thread "+e.getMessage());
            } catch (RuntimeException e) {
                ErrorMgr.error("Timer", "Exception in timer listener "+e.getMessage());
            }
        }
    }

    private TimerEvent getEvent (int index) {
        return (TimerEvent)events.elementAt(index);
    }

    // adds an event to the schedule by inserting it into the sorted list
    private void scheduleEvent (TimerEvent event) {
        if (events.size() == 0) {
            events.addElement(event);
        } else if (events.size() == 1) {
            TimerEvent firstEvent = getEvent(0);
            if (firstEvent.activationTime < event.activationTime) {
                events.addElement(event);
            } else {
                events.insertElementAt(event,0);
            }
        } else {
            TimerEvent lastEvent = getEvent(events.size()-1);
            // An event not earlier than the last one goes to the end, which covers the common case
            // of equal or growing delays.
            if (lastEvent.activationTime <= event.activationTime) {
                // belongs at the end
                events.addElement(event);
            } else {
                // Otherwise it goes before the first event due strictly later, so it lands after
                // events with the same time.
                for (int i= 0; i < events.size(); i++) {
                    TimerEvent insertEvent = getEvent(i);
                    if (insertEvent.activationTime > event.activationTime) {
                        events.insertElementAt(event, i);
                        return;
                    }
                }
            }
        }
    }
}
