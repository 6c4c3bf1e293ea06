/*
 * Callback for a decoded ad request; it returns the updated handled state.
 */
package snac;

import flap.FLAPSock;

public interface AdvertHostListener extends Listener {
  public int advertRequestAds( FLAPSock sock, Object handback,
  ReqID reqid, int state, TLV nickname );

}
