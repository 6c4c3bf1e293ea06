package snac;

import flap.FLAPSock;

/**
 * Callback for the TLV list of a decoded find reply.
 */
public interface UserLookupListener extends Listener {
	public int userLookupFindReply(FLAPSock sock, Object param,
									ReqID rid, int ret,
									TLV returnInfo);	
}
