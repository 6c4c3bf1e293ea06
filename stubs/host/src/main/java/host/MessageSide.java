// Stand-in for the servers the client talks to: instant messages and warnings (family 4) and
// profiles (family 2) of the message server.
package host;

import flap.FLAPSock;

import java.util.Vector;

import main.Nickname;

import snac.IcbmHostListener;
import snac.LocateHostListener;
import snac.ReqID;
import snac.SnacIcbmCookie;
import snac.SnacNickname;
import snac.TLV;

class MessageSide extends Side implements IcbmHostListener, LocateHostListener {
    MessageSide(Host host, HostDispatcher d) {
        super(host, d);
    }

    /**
     * The parameters a client sets are dropped here, so icbmParameterQuery always answers with its
     * fixed values, whatever was set.
     */
    public int icbmAddParameters(FLAPSock f, Object c, ReqID r, int handled, int channelFlags,
            byte[] defaultChannel, int maxLength, int maxSourceEvil, int maxDestEvil, long minInterval) {
        return 1;
    }

    public int icbmDeleteParameters(FLAPSock f, Object c, ReqID r, int handled, int channelFlags) {
        return 1;
    }

    public int icbmParameterQuery(FLAPSock f, Object c, ReqID r, int handled) {
        // 2 channels, messages on by default, 512 bytes, warning limits 999, no interval
        d.icbm.parameterReply(f, this, r, 2, new byte[] {0, 0, 0, 1}, 512, 999, 999, 0);
        return 1;
    }

    // 4/6 from the sender becomes 4/7 to the recipient; recipient away or blocking: error 4
    public int icbmChannelMsgTohost(FLAPSock f, Object c, ReqID r, int handled, SnacIcbmCookie cookie,
            int channel, SnacNickname name, TLV tlvs) {
        synchronized (host) {
            Session n = host.session(f);
            Session x = host.visible(Nickname.snacNickname(name), n);
            if (x == null) {
                error(f, r, 4);
                return 1;
            }
            TLV out = new TLV();
            out.addTlv(2, tlvs.getTlvData(2));
            if (tlvs.tlvTypePresent(4)) out.addTlv(4);
            d.icbm.channelMsgToclient(x.sock, this, null, cookie, channel, n.info(), out);
            return 1;
        }
    }

    // a warning adds 10%, an anonymous one 3% (levels in tenths of a percent)
    public int icbmEvilRequest(FLAPSock f, Object c, ReqID r, int handled, int type, SnacNickname name) {
        synchronized (host) {
            Session n = host.session(f);
            Session x = host.visible(Nickname.snacNickname(name), n);
            if (x == null) {
                error(f, r, 4);
                return 1;
            }
            int units = (type & 1) != 0 ? 30 : 100;
            x.evil = Math.min(1000, x.evil + units);
            d.icbm.evilReply(f, this, r, units, x.evil);
            Vector by = new Vector();
            if ((type & 1) == 0) by.addElement(n.info());
            d.service.evilNotification(x.sock, null, null, x.evil, by);
            host.announce(x.norm());
            return 1;
        }
    }

    // the recipient could not take a message: tell its sender
    public int icbmClientErr(FLAPSock f, Object c, ReqID r, int handled, SnacIcbmCookie cookie,
            int channel, SnacNickname name, int reason, byte[] data) {
        synchronized (host) {
            Session n = host.session(f);
            Session x = (Session)host.sessions.get(Nickname.normalize(Nickname.snacNickname(name)));
            if (x != null) d.icbm.clientErr(x.sock, this, null, cookie, channel,
                Nickname.snacNickname(n.account.name), reason, data);
            return 1;
        }
    }

    public int locateRightsQuery(FLAPSock f, Object c, ReqID r, int handled) {
        TLV t = new TLV();
        t.addTlvU16(1, 1024);  // largest profile
        d.locate.rightsReply(f, this, r, t);
        return 1;
    }

    public int locateSetInfo(FLAPSock f, Object c, ReqID r, int handled, TLV info) {
        synchronized (host) {
            host.session(f).profile = info;
            return 1;
        }
    }

    public int locateUserInfoQuery(FLAPSock f, Object c, ReqID r, int handled, int type, SnacNickname who) {
        synchronized (host) {
            Session x = host.visible(Nickname.snacNickname(who), host.session(f));
            if (x == null) error(f, r, 4);
            else d.locate.userInfoReply(f, this, r, x.info(), x.profile == null ? new TLV() : x.profile);
            return 1;
        }
    }

    public int locateWatcherSubRequest(FLAPSock f, Object c, ReqID r, int handled, int type) {
        return 1;
    }
}
