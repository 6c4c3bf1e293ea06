/*
 * Holds one scheduled timer entry: the listener to notify, an event ID, a callback object and an
 * activation time, stamped with the wall-clock creation time when built; deactivate only clears
 * the active flag and logs.
 */
package util;

public class TimerEvent
{
  private static String MODULE = "TimerEvent";
  long creationTime;
  /**
   * Starts true; only deactivate sets it false, and nothing here sets it back.
   */
  boolean active = true;
  long activationTime;
  TimerListener listener;
  int eventID;
  Object callback;

  TimerEvent(TimerListener listener,
     int eventID,
     Object callback,
     long activationTime) 
  {
    creationTime = System.currentTimeMillis();
    this.listener = listener;
    this.eventID = eventID;
    this.callback = callback;
    this.activationTime = activationTime;
  }

  public void deactivate() 
  {
    active = false;
    Log.log(MODULE, Log.DB0, "deactivated " + this);
  }

  public long getCreationTime() { return creationTime; }

  public long getActivationTime() { return activationTime; }

  public Object getCallback() { return callback; }

  public String toString() 
  {
    return "TimerEvent " + eventID + " " + activationTime + " " + listener +
       " " + callback;
  }

}
