/*
 * Declares callbacks whose parameters mirror what BosHostHandler.rightsReply and err encode: a TLV
 * list, or an error code plus TLVs.
 */
package snac;

import flap.FLAPSock;

/**
 * Listener callbacks for the Bos service.
 */
public interface BosListener extends Listener
{
  public int bosRightsReply(FLAPSock sock, Object args, ReqID reqid,
                       int disp, TLV b);
  public int bosErr(FLAPSock sock, Object args, ReqID reqid,
                       int disp, int errorCode, TLV b);
}
