/*
 * Runs two FLAPSock ends over a real loopback TCP connection, with a reflective proxy as the
 * shared listener that records each data payload as text and each close as "closed". The sender's
 * last sequence number is forced near the 16-bit limit, so its three frames cross the wrap, and
 * the test expects both data frames, in order, with no close.
 */
package flap;

import static org.junit.Assert.assertEquals;

import harness.Wait;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

import snac.TLV;

/** Two FLAPSocks on a local socket pair: the sequence number wraps from 0xffff to 0 on both sides. */
public class FLAPSockTest {
    @Test
    public void sequenceNumberWrapKeepsTheConnection() throws Exception {
        final Vector<String> got= new Vector<String>();
        // Any listener method returning boolean gets FALSE and every other one null, so callbacks
        // other than the two recorded are ignored.
        FLAPSockListener l= (FLAPSockListener)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {FLAPSockListener.class}, (proxy, m, args) -> {
                if (m.getName().equals("FLAPData"))
                    got.add(new String((byte[])args[1], "UTF-8"));
                else if (m.getName().equals("FLAPConnectionClosed"))
                    got.add("closed");
                return m.getReturnType()==boolean.class ? Boolean.FALSE : null;
            });
        ServerSocket server= new ServerSocket(0);
        Socket a= new Socket("127.0.0.1", server.getLocalPort());
        // Port 0 lets the system pick a free port; accept() returns the server end of the
        // connection opened just above, which the receiver wraps.
        FLAPSock receiver= new FLAPSock(l, "receiver", server.accept());
        FLAPSock sender= new FLAPSock(l, "sender", a);
        Field last= FLAPSock.class.getDeclaredField("lastSeqNoSent");
        last.setAccessible(true);
        last.setInt(sender, 0xfffd);
        sender.sendSignOn(new TLV());  // 0xfffe
        sender.sendData("one".getBytes("UTF-8"));  // 0xffff
        sender.sendData("two".getBytes("UTF-8"));  // 0
        Wait.until("both frames arrive", () -> got.size()>=2);
        // The extra pause gives a late "closed" from the receiver time to land in got, so the
        // exact-list check also catches a connection dropped at the wrap.
        Thread.sleep(200);
        assertEquals("[one, two]", got.toString());
        receiver.close();
    }
}
