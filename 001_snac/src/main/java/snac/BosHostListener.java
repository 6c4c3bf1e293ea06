/*
 * Declares the callbacks BosHostHandler invokes for each decoded incoming request, one per subtype
 * it parses.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

public interface BosHostListener extends Listener
{
  /**
   * disp carries the combined disposition of earlier listeners, and the returned int is merged
   * through updateHandledState, which decides whether later alwaysList listeners run.
   */
  public int bosRightsQuery(FLAPSock sock, Object args, ReqID reqid, int disp);

  public int bosSetGroupPermitMask(FLAPSock sock, Object args, ReqID reqid, 
                              int disp, byte[] mask);

  /**
   * names holds SnacNickname objects, possibly none, and the same instance is shared by all
   * listeners for one request.
   */
  public int bosAddPermListEntries(FLAPSock sock, Object args, ReqID reqid, int disp, 
                              Vector names);
  public int bosDelPermListEntries(FLAPSock sock, Object args, ReqID reqid, int disp, 
                              Vector names);

  public int bosAddDenyListEntries(FLAPSock sock, Object args, ReqID reqid, int disp, 
                              Vector names);
  public int bosDelDenyListEntries(FLAPSock sock, Object args, ReqID reqid, int disp, 
                              Vector names);
}
