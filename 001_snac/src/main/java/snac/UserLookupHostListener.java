package snac;

import flap.FLAPSock;

/**
 * Callback for the raw bytes of a find-by-email request.
 */
public interface UserLookupHostListener extends Listener {
	public int userLookupFindBYEmail(FLAPSock sock, Object param,
									ReqID rid, int ret,
									byte[] email);	
}
