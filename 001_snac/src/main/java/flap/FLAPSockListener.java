/*
 * Callback interface through which a FLAPSock reports its connection attempts, retries, sign-on,
 * incoming data, timeouts, errors, sign-off and close to a listener.
 */
package flap;

import snac.TLV;

public interface FLAPSockListener {

  public void FLAPConnectionEstablished(FLAPSock flap);

  public boolean FLAPConnectionRetry(FLAPSock flap);

  public void FLAPConnectionFailed(FLAPSock flap);

  public void FLAPSignOn(FLAPSock flap, TLV tlv);

  public void FLAPSignOnTimeout(FLAPSock flap);

  public void FLAPData(FLAPSock flap, byte data[]);

  public void FLAPDataOrSignOffTimeout(FLAPSock flap);

  public void FLAPError(FLAPSock flap, long timenow, String the_msg);

  public void FLAPSignOff(FLAPSock flap, TLV tlv);

  /**
   * The close callback also carries whether it timed out, error text and a count of lingering
   * threads.
   */
  public void FLAPConnectionClosed(FLAPSock flap, boolean timedOut, String errs, int lingering_thread_count);
}
