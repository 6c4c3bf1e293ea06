/*
 * Methods every SNAC listener must have besides its per-message callbacks: a timeout report keyed
 * by the request data, sign-off and closure notices, and snacError. Like the message callbacks,
 * snacError takes and returns an int handled state.
 */
package snac;

import flap.FLAPSock;

public interface Listener extends ListenerConstants {
    public String toString();
    public void requestTimedOut(Object requestData);
    public boolean connectionSignOff(FLAPSock fs, TLV tlvExtra,
                                      boolean invalUserPwd) ;
    public boolean connectionClosed(FLAPSock fs, boolean invalUserPwd,
                                     String reason, int code, boolean serverSent);
    public int snacError(FLAPSock fs, Object id, ReqID reqID,
                                  int handled_state, int errorCode,
                                  TLV tlvList);
}
