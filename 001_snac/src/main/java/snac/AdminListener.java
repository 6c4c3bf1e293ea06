/*
 * Callbacks for admin replies. Each receives the request's data and ID plus the decoded body, and
 * returns an int that the handler folds into its handled state before calling further listeners.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

public interface AdminListener extends Listener
{
    public int adminInfoReply(FLAPSock sock, Object reqData, ReqID reqID, 
			      int handled, Vector infos);
    public int adminInfoChangeReply(FLAPSock sock, Object reqData, ReqID reqID, 
				    int handled, Vector infos);
    public int adminAcctConfirmReply(FLAPSock sock, Object reqData, ReqID reqID, 
				     int handled, int code, TLV tlv);
    public int adminAcctDeleteReply(FLAPSock sock, Object reqData, ReqID reqID,
				    int handled, TLV tlv);
}
