/*
 * Holds one outgoing message: recipient name, channel, text, whether it is an automatic response,
 * and its creation time in milliseconds.
 */
package component;

class SendInfo
{
  static public int pending = 0;

  static public int sent = 1;

  static public int aborted = 2;

  public String name;

  public int channel;

  public String msg;

  /**
   * Never set by the constructor, so it starts at 0, equal to pending.
   */
  public int state; // State of message

  public boolean autoResponse;

  public long createTime;

  SendInfo(String name, int channel, String msg, boolean autoResponse) {
    this.name = name;
    this.channel = channel;
    this.msg = msg;
    this.autoResponse = autoResponse;
    this.createTime = System.currentTimeMillis();
  }

  public String toString() {
    return "SendInfo " + name + " " + channel + " " + createTime
           + " " + state + " " + msg;
  }
}
