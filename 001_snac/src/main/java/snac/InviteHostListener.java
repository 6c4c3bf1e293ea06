/*
 * Callback that receives the TLV list InviteHostHandler decodes from an invite request, and
 * returns an int state.
 */
package snac;

import flap.FLAPSock;

public interface InviteHostListener extends Listener {
    public int inviteRequest(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       TLV tlvList);
}
