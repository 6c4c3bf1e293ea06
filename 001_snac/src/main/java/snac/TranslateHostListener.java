package snac;

import flap.FLAPSock;

/**
 * Callback for an incoming translate request's TLV items.
 */
public interface TranslateHostListener extends Listener {
	public int translateTranslateRequest(FLAPSock sock, Object param,
									ReqID rid, int ret,
									TLV translateITEMS);	
}
