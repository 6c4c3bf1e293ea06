package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 *  This is the callback interface for BuddyHostHandler. All methods in
 *  this class must be implemented by classes that want to receive
 *  events from the BuddyHostHandler.
 */

public interface
BuddyHostListener extends Listener {

    /**
     *  Called when a buddy rights query is received.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     */

    public abstract int
    buddyRightsQuery(FLAPSock sock, Object netState, ReqID reqID, int prevRet);


    /**
     *  Called when buddies are to be added to the buddy list.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param buddies 	nicknames of the buddies to add
     */


    public abstract int
    buddyAddBuddies(FLAPSock sock, Object netState, ReqID reqID, int prevRet, Vector buddies);


    /**
     *  Called when buddies are to be deleted from the buddy list.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param buddies 	nicknames of the buddies to delete
     */


    public abstract int
    buddyDelBuddies(FLAPSock sock, Object netState, ReqID reqID, int prevRet, Vector buddies);


    /**
     *  Called when this client is requesting the list of all other clients 
     *  watching this user.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     */

    public abstract int
    buddyWatcherListQuery(FLAPSock sock, Object netState, ReqID reqID, int prevRet);


    /**
     *  Called when a watcher subscription request is received.
     *  @param sock	socket to associate this data with
     *  @param netState 	network-specific data
     *  @param reqID	request ID
     *  @param prevRet	previous return val
     *  @param flag	flag value read from the request
     */

    public abstract int
    buddyWatcherSubRequest(FLAPSock sock, Object netState, ReqID reqID, int prevRet, int flag);

    
}
