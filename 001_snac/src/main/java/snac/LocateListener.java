package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Callbacks for locate replies from the server. Each gets the handled state so far and returns the
 * updated one, which decides whether later listeners run.
 */
public interface LocateListener extends Listener {
// =============================================================================
//  Locate rights reply
//   a list of TLVs sent by the server in reply to a rights query
	public int locateRightsReply(FLAPSock sock, Object context,
			ReqID reqID, int handled, TLV info);

// =============================================================================
//  Locate user info reply
//   the user's nickname with info, followed by a list of TLVs
	public int locateUserInfoReply(FLAPSock sock, Object context,
			ReqID reqID, int handled, SnacNicknameWinfo who, TLV info);

// =============================================================================
//  Locate watcher notification
//   a list of nicknames
	public int locateWatcherNotification(FLAPSock sock, Object context,
			ReqID reqID, int handled, Vector users);
}
