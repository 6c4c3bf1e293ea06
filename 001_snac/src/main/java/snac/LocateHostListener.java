package snac;

import flap.FLAPSock;

/**
 * Callbacks for locate requests arriving from a client. Each returns the new handled state, given
 * the state so far in handled.
 */
public interface LocateHostListener extends Listener {
// =============================================================================
//  Locate rights query
//   no info
	public int locateRightsQuery(FLAPSock sock, Object context,
			ReqID reqID, int handled);

// =============================================================================
//   This lets the client update some of that info that clients are allowed to
//   advertise about themselves.
	public int locateSetInfo(FLAPSock sock, Object context,
			ReqID reqID, int handled, TLV info);

// =============================================================================
	public int locateUserInfoQuery(FLAPSock sock, Object context,
			ReqID reqID, int handled, int type, SnacNickname who);

// =============================================================================
	public int locateWatcherSubRequest(FLAPSock sock, Object context,
			ReqID reqID, int handled, int type);
}
