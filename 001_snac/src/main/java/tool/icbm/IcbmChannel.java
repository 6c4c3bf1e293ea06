/*
 * Contract for a numbered message channel: initiate binds it to an IcbmCore, postEvent feeds it
 * IcbmEvents, and setDefaults supplies the limits that the getters expose.
 */
package tool.icbm;

import component.IcbmCore;

public interface IcbmChannel {
    public void initiate(IcbmCore icbmCore);

    public void postEvent(IcbmEvent e);

    public void setDefaults(boolean allow, int maxlen, long interval, int maxSenderWarningLevel,
            int maxReceiverWarningLevel);

    public int getChannelNumber();

    public byte[] getChannelVersion();

    public boolean getMessagesState();

    public int getMaxIncommingIcbmSize();

    public int getMaxSenderEvil();

    public int getMaxReceiverEvil();

    public long getMinInterIcbmInterval();
}
