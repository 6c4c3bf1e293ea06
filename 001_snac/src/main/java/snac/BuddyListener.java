package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 *  This is the callback interface for the buddy list family. All methods
 *  in this class must be implemented by classes that want to receive
 *  these events.
 */

public interface
BuddyListener extends Listener {

    /**
     *  Called when a buddy rights reply is received.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param tlv	array of TLVs
     */

    public abstract int
    buddyRightsReply(FLAPSock sock, Object netState, ReqID reqID, int prevRet, TLV tlv);
    

    /**
     *  Called when the server responds with the list of users watching
     *  this user.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param nWatchers number of watchers on this user
     *  @param watchers  vector of users watching this user
     */

    public abstract int
    buddyWatcherListResponse(FLAPSock sock, Object netState, ReqID reqID, int prevRet, int nWatchers, Vector watchers);
    

    /**
     *  Called when one or more buddies that this client's user is
     *  watching change their status.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param buddies   vector of buddies whose status has changed
     */

    public abstract int
    buddyWatcherNotification(FLAPSock sock, Object netState, ReqID reqID, int prevRet, Vector buddies);
    

    /**
     *  Called when one or more buddies reject this user.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param buddies	vector of buddies who rejected this user
     */

    public abstract int
    buddyRejectNotification(FLAPSock sock, Object netState, ReqID reqID, int prevRet, Vector buddies);
    

    /**
     *  Called when a buddy on this user's buddy list logs on.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param buddies   vector of buddies who just logged on.
     */

    public abstract int
    buddyArrived(FLAPSock sock, Object netState, ReqID reqID, int prevRet, Vector buddies);
    

    /**
     *  Called when a buddy on this user's buddy list logs off.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param buddies   vector of buddies who just logged off.
     */

    public abstract int
    buddyDeparted(FLAPSock sock, Object netState, ReqID reqID, int prevRet, Vector buddies);
}
