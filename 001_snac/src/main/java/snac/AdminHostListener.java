/*
 * Callbacks for incoming admin requests. Each returns an int that the host handler folds into its
 * handled state to decide whether further listeners are called.
 */
package snac;

import flap.FLAPSock;

public interface AdminHostListener extends Listener
{
    public int adminInfoQuery(FLAPSock sock, Object reqData, ReqID reqID, 
			      int handled, TLV types);
    public int adminInfoChangeRequest(FLAPSock sock, Object reqData, ReqID reqID,
				      int handled, TLV updates);
    public int adminAcctConfirmRequest(FLAPSock sock, Object reqData, ReqID reqID, 
				       int handled);
    public int adminAcctDeleteRequest(FLAPSock sock, Object reqData, ReqID reqID, 
				      int handled, TLV tlv);
}
