/*
 * Tracks one messaging channel's version and its negotiation state, with a queue of messages held
 * for that channel. The state field starts at 0, unknownVersion, by Java's default, and
 * versionKnown is true only for states 2, 3 and 4.
 */
package component;

import java.util.Vector;

class ChannelVersionInfo {
    public int channel;
    public String version;
    public int state;
    static public int unknownVersion = 0;
    static public int versionQueryPending = 1;
    static public int knownIncompatibleVersion = 2;
    static public int knownCompatibleVersion = 3;
    static public int unsupportedChannel = 4;
    /**
     * Created empty in the constructor; nothing here adds to or drains it.
     */
    public Vector msgsToSend;
    
    ChannelVersionInfo( int channel, String version ) {
        this.channel = channel;
        this.version = version;
        msgsToSend = new Vector();
    }
    
    boolean versionKnown() {
        if( state == unknownVersion ||  state == versionQueryPending )
            return false;
        return true;
    }
    
    public String toString() {
        return "ChannelVersionInfo " + channel + " " + state + " " + version;
    }
}
