// Stand-in for the servers the client talks to: what every host-side listener shares. Each Side
// answers its SNAC families under the Host's lock; replies pass the request's ReqID as callback
// data, so HostDispatcher.queueOutput writes them with that ID.
package host;

import flap.FLAPSock;

import snac.Listener;
import snac.ReqID;
import snac.TLV;

abstract class Side implements Listener {
    Host host;
    HostDispatcher d;

    Side(Host host, HostDispatcher d) {
        this.host = host;
        this.d = d;
    }

    // error 1/1 answering the request r
    void error(FLAPSock s, ReqID r, int code) {
        d.service.snacError(s, this, r, r, code, new TLV());
    }

    public void requestTimedOut(Object data) {
    }

    // sign-offs and closes reach the Host through HostDispatcher
    public boolean connectionSignOff(FLAPSock s, TLV t, boolean handled) {
        return false;
    }

    public boolean connectionClosed(FLAPSock s, boolean clean, String reason, int code, boolean handled) {
        return false;
    }

    public int snacError(FLAPSock s, Object data, ReqID r, int handled, int code, TLV t) {
        return 1;
    }
}
