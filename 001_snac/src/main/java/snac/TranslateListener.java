package snac;

import flap.FLAPSock;

/**
 * Callback for a decoded translate reply's TLV results.
 */
public interface TranslateListener extends Listener {
	public int translateTranslateReply(FLAPSock sock, Object param,
									ReqID rid, int ret,
									TLV translateRESULTS);	
}
