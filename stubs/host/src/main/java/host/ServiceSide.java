// Stand-in for the servers the client talks to: the generic service family 1 on every connection,
// and invite (6), find by e-mail (10) and stats (11) on the message server.
package host;

import flap.FLAPSock;

import java.util.Vector;

import snac.InviteHostListener;
import snac.ReqID;
import snac.ServiceHostListener;
import snac.SnacID;
import snac.SnacRateClassMembers;
import snac.SnacRateParameters;
import snac.StatsHostListener;
import snac.TLV;
import snac.UserLookupHostListener;

import util.Log;

class ServiceSide extends Side
    implements ServiceHostListener, InviteHostListener, UserLookupHostListener, StatsHostListener {
    // the SNACs the client keeps a rate for (BOSCore.getRate), all in one class
    private static final int[][] RATED = {{1, 4}, {2, 4}, {2, 5}, {3, 4}, {3, 5}, {4, 6}, {4, 8},
                                          {9, 4}, {9, 5}, {9, 6}, {9, 7}, {9, 8}};
    // popup TLVs 3, 4 and 5
    private static final String[] SIZES = {"popup.width", "popup.height", "popup.delay"};

    ServiceSide(Host host, HostDispatcher d) {
        super(host, d);
    }

    public int serviceClientOnline(FLAPSock f, Object c, ReqID r, int handled, Vector versions) {
        synchronized (host) {
            Session n = host.session(f);
            if (n.family != 0) {
                Log.log("Host", Log.INFO, "family " + n.family + " online for " + n.account.name);
                return 1;
            }
            n.online = true;
            Log.log("Host", Log.INFO, n.account.name + " online");
            host.announce(n.norm());
            String news = host.settings.getProperty("news");
            String alert = host.settings.getProperty("alert");
            String popup = host.settings.getProperty("popup");
            String stats = host.settings.getProperty("stats");
            if (news != null) d.service.motd(f, this, null, 4, url(news));
            if (alert != null) d.service.motd(f, this, null, 3, url(alert));
            if (stats != null) d.stats.setMinReportInterval(f, this, null, Integer.parseInt(stats.trim()));
            if (popup != null) {
                TLV t = new TLV();
                t.addTlv(1, popup);
                t.addTlv(2, host.settings.getProperty("popup.url", ""));
                for (int i = 0; i < SIZES.length; i++) {
                    String v = host.settings.getProperty(SIZES[i]);
                    if (v != null) t.addTlvU16(3 + i, Integer.parseInt(v.trim()));
                }
                d.popup.displayPopup(f, null, null, t);
            }
            return 1;
        }
    }

    private static TLV url(String url) {
        TLV t = new TLV();
        t.addTlv(11, url);
        return t;
    }

    // a connection to another service (5 ads, 7 admin) for the same account
    public int serviceServiceRequest(FLAPSock f, Object c, ReqID r, int handled, int family, TLV t) {
        synchronized (host) {
            TLV out = new TLV();
            out.addTlv(5, Host.ADDRESS + ":" + host.port);
            out.addTlv(6, host.ticket(new Session(host.session(f).account, family)));
            d.service.serviceResponse(f, this, r, out);
            return 1;
        }
    }

    /**
     * All rated SNACs share one class with fixed limits, and nothing here ever changes those
     * limits.
     */
    public int serviceRateParamsQuery(FLAPSock f, Object c, ReqID r, int handled) {
        Vector ids = new Vector();
        for (int i = 0; i < RATED.length; i++) ids.addElement(new SnacID(RATED[i][0], RATED[i][1]));
        Vector params = new Vector();
        params.addElement(new SnacRateParameters(1, 10, 3000, 2000, 1500, 1000, 5000, 6000));
        Vector members = new Vector();
        members.addElement(new SnacRateClassMembers(1, ids.size(), ids));
        d.service.rateParamsReply(f, this, r, 1, params, members);
        return 1;
    }

    /**
     * Rate subscriptions, their removal and pause acknowledgements change nothing here: the one
     * rate class is never updated or paused.
     */
    public int serviceRateAddParamSub(FLAPSock f, Object c, ReqID r, int handled, int[] a) {
        return 1;
    }

    public int serviceRateDelParamSub(FLAPSock f, Object c, ReqID r, int handled, int[] a) {
        return 1;
    }

    public int servicePauseAck(FLAPSock f, Object c, ReqID r, int handled, int[] a) {
        return 1;
    }

    public int serviceNickInfoQuery(FLAPSock f, Object c, ReqID r, int handled) {
        synchronized (host) {
            d.service.nickInfoReply(f, this, r, host.session(f).info());
            return 1;
        }
    }

    public int serviceIdleNotification(FLAPSock f, Object c, ReqID r, int handled, long idleSince) {
        synchronized (host) {
            Session n = host.session(f);
            n.idle = (int)(idleSince / 60);
            host.announce(n.norm());
            return 1;
        }
    }

    public int serviceSetPrivacyFlags(FLAPSock f, Object c, ReqID r, int handled, byte[] flags) {
        synchronized (host) {
            Session n = host.session(f);
            n.publishIdle = (flags[3] & 1) != 0;
            if (n.online) host.announce(n.norm());
            return 1;
        }
    }

    public int serviceNoop(FLAPSock f, Object c, ReqID r, int handled) {
        return 1;
    }

    // the stand-in sends no mail; it only acknowledges
    public int inviteRequest(FLAPSock f, Object c, ReqID r, int handled, TLV t) {
        Log.log("Host", Log.INFO, "invite " + t.getTlvDataAsString(17) + ": " + t.getTlvDataAsString(21));
        d.invite.requestAck(f, this, r);
        return 1;
    }

    public int userLookupFindBYEmail(FLAPSock f, Object c, ReqID r, int handled, byte[] email) {
        synchronized (host) {
            String e = new String(email);
            TLV names = new TLV();
            for (int i = 0; i < host.accounts.list.size(); i++) {
                Accounts.Account a = (Accounts.Account)host.accounts.list.elementAt(i);
                if (a.email.equalsIgnoreCase(e)) names.addTlv(1, a.name);
            }
            if (names.size() == 0) error(f, r, 20);
            else d.lookup.findReply(f, this, r, names);
            return 1;
        }
    }

    /**
     * The report is only logged and its events are not kept; only a report carrying TLV 3 gets an
     * acknowledgement.
     */
    public int statsReportEvents(FLAPSock f, Object c, ReqID r, int handled, TLV events) {
        synchronized (host) {
            Log.log("Host", Log.INFO, host.session(f).account.name + " reported events");
        }
        if (events.tlvTypePresent(3)) d.stats.reportAck(f, this, r);
        return 1;
    }
}
