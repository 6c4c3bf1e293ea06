/*
 * Callback that receives the TLV list of a decoded popup display message and returns a handled
 * status.
 */
package snac;

import flap.FLAPSock;

public interface PopupListener extends Listener {
// =============================================================================
//  Popup display popup
	public int popupDisplayPopup(FLAPSock sock, Object context,
			ReqID reqID, int handled, TLV info);
}
