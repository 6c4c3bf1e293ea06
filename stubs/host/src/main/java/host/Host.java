// Stand-in for the servers the client talks to (authorizer, message server, admin and ad services),
// all on one local port. This file holds the start-up, the shared state and the sign-on of each
// connection; the Side classes answer the SNACs.
package host;

import flap.FLAPSock;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import main.Nickname;

import snac.SnacNicknameWinfo;
import snac.TLV;

import util.JUtil;
import util.Log;
import util.TimerListener;

public class Host implements TimerListener {
    static final int SIGNON = 1;
    static final int CLOSED = 2;
    // the families the message server offers in its host-online (1/3)
    static final int[] FAMILIES = {1, 9, 3, 4, 2, 8, 6, 10, 11};
    static final String ADDRESS = "127.0.0.1";

    Accounts accounts;
    Properties settings = new Properties();
    int port;
    HostDispatcher d;
    Hashtable sessions = new Hashtable();   // normalized name -> message server Session
    Hashtable conns = new Hashtable();      // FLAPSock -> Session
    Hashtable tickets = new Hashtable();    // cookie in hex -> Session waiting for its connection
    SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");  // ErrorMgr dialogs must not open here
        Host host = new Host();
        String accountsFile = "accounts.txt";
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-port")) host.port = Integer.parseInt(args[++i]);
            else if (args[i].equals("-accounts")) accountsFile = args[++i];
            else if (args[i].equals("-settings")) host.settings.load(new FileInputStream(args[++i]));
            else if (args[i].equals("-loglevel")) Log.setLogLevel(args[++i]);
        }
        host.accounts = new Accounts(accountsFile);
        ServerSocket server = new ServerSocket(host.port, 50, InetAddress.getByName(ADDRESS));
        host.port = server.getLocalPort();
        host.d = new HostDispatcher(host);
        System.out.println("host listening on " + ADDRESS + " port " + host.port);
        System.out.flush();
        while (true) {
            Socket c = server.accept();
            try { new FLAPSock(host.d, "Host", c); }
            catch (IOException e) { c.close(); }
        }
    }

    // sign-ons and closes arrive on FLAPSock threads, which hold their socket; they are handled
    // here, on the "Host" timer thread, so that no socket is held while another is written to.
    public synchronized void timerEvent(String timer, int id, Object data) {
        if (id == SIGNON) signOn((FLAPSock)((Object[])data)[0], (TLV)((Object[])data)[1]);
        else if (id == CLOSED) closed((FLAPSock)data);
    }

    private void signOn(FLAPSock s, TLV t) {
        if (t.tlvTypePresent(1)) {
            authorize(s, t);
            return;
        }
        Session n = (Session)tickets.remove(JUtil.toHexString(t.getTlvData(6)));
        if (n == null) {
            Log.log("Host", Log.INFO, "unknown cookie, closing " + s);
            s.close();
            return;
        }
        n.sock = s;
        conns.put(s, n);
        if (n.family == 0) {
            Session old = (Session)sessions.put(n.norm(), n);
            if (old != null) {
                // the same account signed on elsewhere
                TLV off = new TLV();
                off.addTlvU16(9, 1);
                d.signOff(old.sock, off);
                old.online = false;
                announce(n.norm());
            }
        }
        Log.log("Host", Log.INFO, n.account.name + " connected for family " + n.family);
        d.signOn(s);
        d.service.hostOnline(s, null, null, n.family == 0 ? FAMILIES : new int[] {1, n.family});
    }

    private void authorize(FLAPSock s, TLV t) {
        Accounts.Account a = accounts.find(t.getTlvDataAsString(1));
        TLV r = new TLV();
        if (a == null) r.addTlvU16(8, 1);
        else if (!a.matches(t.getTlvData(2))) r.addTlvU16(8, 5);
        else {
            r.addTlv(5, ADDRESS + ":" + port);
            r.addTlv(6, ticket(new Session(a, 0)));
            r.addTlv(17, a.email);
            r.addTlvU16(19, a.status);
        }
        Log.log("Host", Log.INFO, "authorize " + t.getTlvDataAsString(1) + (a == null ? " unknown" : ""));
        d.signOff(s, r);
    }

    // a cookie that lets the session's connection sign on once
    byte[] ticket(Session n) {
        byte[] cookie = new byte[16];
        random.nextBytes(cookie);
        tickets.put(JUtil.toHexString(cookie), n);
        return cookie;
    }

    private void closed(FLAPSock s) {
        Session n = (Session)conns.remove(s);
        if (n == null || n.family != 0) return;
        Log.log("Host", Log.INFO, n.account.name + " left");
        n.online = false;
        if (sessions.get(n.norm()) == n) sessions.remove(n.norm());
        announce(n.norm());
    }

    Session session(FLAPSock s) {
        return (Session)conns.get(s);
    }

    // the online session of name that y may see, or null; blocking hides both ways, as the
    // client's privacy help says
    Session visible(String name, Session y) {
        Session x = (Session)sessions.get(Nickname.normalize(name));
        if (x == null || !x.online || !x.allows(y) || !y.allows(x)) return null;
        return x;
    }

    // tells every session whose buddy list holds name what it may now see of name
    void announce(String name) {
        for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
            Session y = (Session)e.nextElement();
            if (y.buddies.get(name) != null) tell(y, name);
        }
    }

    // 3/11 when name is visible to y, 3/12 when y saw it and no longer may
    void tell(Session y, String name) {
        Session x = visible(name, y);
        Vector v = new Vector();
        if (x != null) {
            y.seen.put(name, x.account.name);
            v.addElement(x.info());
            d.buddy.arrived(y.sock, null, null, v);
        }
        else if (y.seen.get(name) != null) {
            v.addElement(Session.gone((String)y.seen.remove(name)));
            d.buddy.departed(y.sock, null, null, v);
        }
    }

    static Vector vector(SnacNicknameWinfo info) {
        Vector v = new Vector();
        v.addElement(info);
        return v;
    }
}
