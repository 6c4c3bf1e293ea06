// Stand-in for the servers the client talks to: the host side of the project's Dispatcher, which
// joins the FLAPSocks of all connections to the snac.*HostHandler classes and the Side listeners.
package host;

import flap.FLAPSock;

import java.io.IOException;

import main.Dispatcher;

import snac.AdminHostHandler;
import snac.AdvertHostHandler;
import snac.BosHostHandler;
import snac.BuddyHostHandler;
import snac.IcbmHostHandler;
import snac.InviteHostHandler;
import snac.Listener;
import snac.LocateHostHandler;
import snac.PopupHostHandler;
import snac.ReqID;
import snac.SNACHeader;
import snac.ServiceHostHandler;
import snac.StatsHostHandler;
import snac.TLV;
import snac.UserLookupHostHandler;

import util.Log;
import util.Timer;

class HostDispatcher extends Dispatcher {
    Host host;
    ServiceHostHandler service = new ServiceHostHandler(this);
    BosHostHandler bos = new BosHostHandler(this);
    BuddyHostHandler buddy = new BuddyHostHandler(this);
    LocateHostHandler locate = new LocateHostHandler(this);
    IcbmHostHandler icbm = new IcbmHostHandler(this);
    PopupHostHandler popup = new PopupHostHandler(this);
    InviteHostHandler invite = new InviteHostHandler(this);
    UserLookupHostHandler lookup = new UserLookupHostHandler(this);
    StatsHostHandler stats = new StatsHostHandler(this);
    AdminHostHandler admin = new AdminHostHandler(this);
    AdvertHostHandler advert = new AdvertHostHandler(this);

    HostDispatcher(Host host) {
        super(false);
        this.host = host;
        Listener s = new ServiceSide(host, this);
        registerListener(1, 1, s);
        registerListener(6, 1, s);
        registerListener(10, 1, s);
        registerListener(11, 1, s);
        Listener p = new PresenceSide(host, this);
        registerListener(3, 1, p);
        registerListener(9, 1, p);
        Listener m = new MessageSide(host, this);
        registerListener(2, 1, m);
        registerListener(4, 1, m);
        Listener a = new AccountSide(host, this);
        registerListener(5, 1, a);
        registerListener(7, 1, a);
    }

    // Writes at once instead of queueing: a reply carries the request's ReqID, which the Sides pass
    // as the callback data (Dispatcher.queueOutput would make a new one); messages the host starts
    // get a server ReqID. Every write holds the socket, as FLAPSock.sendData takes its sequence
    // number outside its own lock.
    public void queueOutput(FLAPSock s, Listener l, Object data, int family, int subtype, TLV tlv,
            byte[] payload) {
        ReqID id = data instanceof ReqID ? (ReqID)data : ReqID.generateServerReqID();
        try {
            synchronized (s) {
                s.sendData(new SNACHeader(family, subtype, id, tlv).bytes(), payload);
            }
        }
        catch (IOException e) {
            s.close("host could not write " + e.getMessage(), 28);
        }
    }

    void signOn(FLAPSock s) {
        synchronized (s) {
            s.sendSignOn(new TLV());
        }
    }

    void signOff(FLAPSock s, TLV t) {
        synchronized (s) {
            s.sendSignOff(t);
        }
    }

    public void FLAPSignOn(FLAPSock s, TLV t) {
        super.FLAPSignOn(s, t);
        Timer.createEvent("Host", host, Host.SIGNON, new Object[] {s, t}, 0);
    }

    public void FLAPConnectionClosed(FLAPSock s, boolean clean, String msg, int code) {
        super.FLAPConnectionClosed(s, clean, msg, code);
        Timer.createEvent("Host", host, Host.CLOSED, s, 0);
    }

    // logged only: GenericFLAPSockHandler would open a warning dialog
    public void FLAPError(FLAPSock s, long code, String msg) {
        Log.log("Host", Log.WARNING, s + " got error " + code + " " + msg);
    }
}
