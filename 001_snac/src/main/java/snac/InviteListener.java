/*
 * Callback for an invite acknowledgement, which carries no fields beyond the request id.
 */
package snac;

import flap.FLAPSock;

public interface InviteListener extends Listener {
    public int inviteRequestAck(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state);
}
