/*
 * Callback that receives a name, an event ID and a callback object.
 */
package util;

public interface TimerListener
{
  public void timerEvent(String name, int eventID, Object callback);
}
