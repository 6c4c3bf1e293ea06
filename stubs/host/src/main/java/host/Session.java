// Stand-in for the servers the client talks to: what the host keeps about one connection of an
// account (message server session, or an admin or ad connection when family is 7 or 5).
package host;

import flap.FLAPSock;

import java.util.Hashtable;

import main.Nickname;

import snac.SnacNickinfo;
import snac.SnacNicknameWinfo;
import snac.TLV;

class Session {
    Accounts.Account account;
    int family;             // 0 for the message server
    FLAPSock sock;
    boolean online;         // after its client online (1/2)
    long signon = System.currentTimeMillis() / 1000;
    int evil;
    int idle;               // minutes
    boolean publishIdle = true;
    Hashtable buddies = new Hashtable();  // normalized names on its buddy list
    Hashtable seen = new Hashtable();     // normalized name -> shown name, buddies it was told are online
    int mask = 0xffff;                    // user classes it lets in
    boolean permitMode;                   // pd holds a permit list, else a deny list
    Hashtable pd = new Hashtable();
    TLV profile;

    Session(Accounts.Account account, int family) {
        this.account = account;
        this.family = family;
    }

    String norm() {
        return Nickname.normalize(account.name);
    }

    // may y see this session and reach it?
    boolean allows(Session y) {
        return (mask & y.account.userClass) != 0 && permitMode == (pd.get(y.norm()) != null);
    }

    SnacNicknameWinfo info() {
        TLV t = new TLV();
        t.addTlvU16(1, account.userClass);
        t.addTlvS32(3, (int)signon);
        if (idle > 0 && publishIdle) t.addTlvU16(4, idle);
        return new SnacNicknameWinfo(Nickname.snacNickname(account.name), new SnacNickinfo(evil, t.size(), t));
    }

    // the info of a departed member: no user class
    static SnacNicknameWinfo gone(String name) {
        return new SnacNicknameWinfo(Nickname.snacNickname(name), new SnacNickinfo(0, 0, new TLV()));
    }
}
