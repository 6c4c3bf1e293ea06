// Stand-in for the servers the client talks to: the admin service (family 7), which reads and
// changes the account and saves it, and a plain ad service (family 5) that has no ads to send.
package host;

import flap.FLAPSock;

import java.io.IOException;
import java.util.Vector;

import main.Nickname;
import main.Oscar;

import snac.AdminHostListener;
import snac.AdvertHostListener;
import snac.ReqID;
import snac.SnacAdmininfo;
import snac.SnacTlv;
import snac.TLV;

import util.Log;

class AccountSide extends Side implements AdminHostListener, AdvertHostListener {
    AccountSide(Host host, HostDispatcher d) {
        super(host, d);
    }

    // 7/2: one info per requested type (1 screen name, 17 e-mail, 19 registration status)
    public int adminInfoQuery(FLAPSock f, Object c, ReqID r, int handled, TLV types) {
        synchronized (host) {
            Accounts.Account a = host.session(f).account;
            Vector infos = new Vector();
            for (int i = 0; i < types.size(); i++) {
                int type = ((SnacTlv)types.elementAt(i)).type;
                TLV t = new TLV();
                if (type == 1) t.addTlv(1, a.name);
                else if (type == 17) t.addTlv(17, a.email);
                else if (type == 19) t.addTlvU16(19, a.status);
                else continue;
                infos.addElement(new SnacAdmininfo(1, t.size(), t));
            }
            d.admin.infoReply(f, this, r, infos);
            return 1;
        }
    }

    // 7/4: 1 screen-name format, 2 password (with 18 the old one), 17 e-mail, 19 status;
    // a failed change answers its type with 8 the error code (AdminCore.adminErrors)
    public int adminInfoChangeRequest(FLAPSock f, Object c, ReqID r, int handled, TLV updates) {
        synchronized (host) {
            Accounts.Account a = host.session(f).account;
            Vector infos = new Vector();
            for (int i = 0; i < updates.size(); i++) {
                SnacTlv u = (SnacTlv)updates.elementAt(i);
                String value = new String(u.data);
                TLV t = new TLV();
                int code = 0;
                if (u.type == 1) {
                    // only capitals and spaces may change, and the client's sign-on rule must still hold
                    if (Nickname.normalize(value).equals(Nickname.normalize(a.name))
                        && Oscar.validateNickname(value) != null) a.name = value;
                    else code = 6;  // invalid nickname
                    t.addTlv(1, a.name);
                }
                else if (u.type == 2) {
                    if (!a.password.equals(updates.getTlvDataAsString(18))) code = 10;  // invalid old password
                    else if (!Oscar.validatePassword(value)) code = 12;  // invalid password length (sign-on refuses it)
                    else a.password = value;
                    t.addTlv(2);
                }
                else if (u.type == 17) {
                    a.email = value;
                    t.addTlv(17, value);
                }
                else if (u.type == 19) {
                    a.status = updates.getTlvDataAsU16(19);
                    t.addTlvU16(19, a.status);
                }
                else continue;
                if (code != 0) t.addTlvU16(8, code);
                infos.addElement(new SnacAdmininfo(1, t.size(), t));
            }
            try { host.accounts.save(); }
            catch (IOException e) { Log.log("Host", Log.WARNING, "cannot save accounts: " + e.getMessage()); }
            d.admin.infoChangeReply(f, this, r, infos);
            Session bos = (Session)host.sessions.get(Nickname.normalize(a.name));
            if (bos != null && bos.online) host.announce(bos.norm());  // a new screen-name format
            return 1;
        }
    }

    // the stand-in sends no mail: the confirmation counts as sent
    public int adminAcctConfirmRequest(FLAPSock f, Object c, ReqID r, int handled) {
        Accounts.Account a = host.session(f).account;
        Log.log("Host", Log.INFO, "confirm " + a.name + " at " + a.email);
        d.admin.acctConfirmReply(f, this, r, 0, new TLV());
        return 1;
    }

    public int adminAcctDeleteRequest(FLAPSock f, Object c, ReqID r, int handled, TLV t) {
        return 0;
    }

    public int advertRequestAds(FLAPSock f, Object c, ReqID r, int handled, TLV spots) {
        d.advert.ads(f, this, r, new Vector());
        return 1;
    }
}
