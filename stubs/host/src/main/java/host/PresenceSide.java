// Stand-in for the servers the client talks to: buddy lists (family 3) and the permit/deny
// settings (family 9) of the message server, which decide who sees whom.
package host;

import flap.FLAPSock;

import java.util.Enumeration;
import java.util.Vector;

import main.Nickname;

import snac.BosHostListener;
import snac.BuddyHostListener;
import snac.ReqID;
import snac.SnacNickname;
import snac.TLV;

class PresenceSide extends Side implements BuddyHostListener, BosHostListener {
    PresenceSide(Host host, HostDispatcher d) {
        super(host, d);
    }

    public int buddyRightsQuery(FLAPSock f, Object c, ReqID r, int handled) {
        TLV t = new TLV();
        t.addTlvU16(1, 200);  // most buddies
        d.buddy.rightsReply(f, this, r, t);
        return 1;
    }

    public int buddyAddBuddies(FLAPSock f, Object c, ReqID r, int handled, Vector buddies) {
        synchronized (host) {
            Session n = host.session(f);
            for (int i = 0; i < buddies.size(); i++) {
                String name = norm(buddies.elementAt(i));
                n.buddies.put(name, name);
                host.tell(n, name);
            }
            return 1;
        }
    }

    public int buddyDelBuddies(FLAPSock f, Object c, ReqID r, int handled, Vector buddies) {
        synchronized (host) {
            Session n = host.session(f);
            for (int i = 0; i < buddies.size(); i++) {
                n.buddies.remove(norm(buddies.elementAt(i)));
                n.seen.remove(norm(buddies.elementAt(i)));
            }
            return 1;
        }
    }

    public int buddyWatcherListQuery(FLAPSock f, Object c, ReqID r, int handled) {
        return 0;
    }

    public int buddyWatcherSubRequest(FLAPSock f, Object c, ReqID r, int handled, int flag) {
        return 0;
    }

    public int bosRightsQuery(FLAPSock f, Object c, ReqID r, int handled) {
        TLV t = new TLV();
        t.addTlvU16(1, 100);  // most permits
        t.addTlvU16(2, 100);  // most denies
        d.bos.rightsReply(f, this, r, t);
        return 1;
    }

    public int bosSetGroupPermitMask(FLAPSock f, Object c, ReqID r, int handled, byte[] mask) {
        synchronized (host) {
            Session n = host.session(f);
            n.mask = ((mask[0] & 0xff) << 24) | ((mask[1] & 0xff) << 16) | ((mask[2] & 0xff) << 8) | (mask[3] & 0xff);
            reannounce(n);
            return 1;
        }
    }

    public int bosAddPermListEntries(FLAPSock f, Object c, ReqID r, int handled, Vector names) {
        return list(f, true, true, names);
    }

    public int bosDelPermListEntries(FLAPSock f, Object c, ReqID r, int handled, Vector names) {
        return list(f, true, false, names);
    }

    public int bosAddDenyListEntries(FLAPSock f, Object c, ReqID r, int handled, Vector names) {
        return list(f, false, true, names);
    }

    public int bosDelDenyListEntries(FLAPSock f, Object c, ReqID r, int handled, Vector names) {
        return list(f, false, false, names);
    }

    // Adding to the list of the other kind starts that kind afresh (BOSCore.setPermitDeny sends
    // the whole new list and never removes the old one); removals from it do nothing.
    private int list(FLAPSock f, boolean permit, boolean add, Vector names) {
        synchronized (host) {
            Session n = host.session(f);
            if (add && n.permitMode != permit) {
                n.permitMode = permit;
                n.pd.clear();
            }
            for (int i = 0; n.permitMode == permit && i < names.size(); i++) {
                String name = norm(names.elementAt(i));
                if (add) n.pd.put(name, name);
                else n.pd.remove(name);
            }
            reannounce(n);
            return 1;
        }
    }

    // n's watchers, and n about its buddies, are told what they may now see of each other
    private void reannounce(Session n) {
        host.announce(n.norm());
        for (Enumeration e = n.buddies.keys(); e.hasMoreElements();)
            host.tell(n, (String)e.nextElement());
    }

    private static String norm(Object nick) {
        return Nickname.normalize(Nickname.snacNickname((SnacNickname)nick));
    }
}
