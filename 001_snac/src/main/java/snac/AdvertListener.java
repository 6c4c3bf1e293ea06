/*
 * Callback that receives decoded ad reply blocks and returns the updated handled state.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

public interface AdvertListener extends Listener {
  public int advertAds( FLAPSock sock, Object handback,
  ReqID reqid, int state, Vector blocks );
}
