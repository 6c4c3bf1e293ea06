/*
 * Builds and queues outgoing buddy-service requests (SNAC family 0x0003) and decodes the matching
 * incoming SNACs, handing each decoded result to interested listeners. Each outgoing method writes
 * its payload into an OutputBuffer and passes it, with the caller's listener and cookie, to the
 * inherited dispatcher's queueOutput. Incoming data enters through decodeSNAC, which picks a
 * private decoder by subtype. Each decoder reads the whole remaining body into a collection,
 * offers it first to the given listener, then to every other registered listener while proceed
 * allows. Any IOException is logged and the socket is closed.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * This class handles the SNACs used in the Buddy Services.
 */

public class BuddyHandler extends SnacHandler {
    /**
     * Tag passed to every Log.log call in this class.
     */
    private static final String MODULE = "SNAC"; // for logging

    /**
     * Sets the inherited dispatcher field before registering, so every later queueOutput call in
     * this class goes through the dispatcher given here.
     */
    public BuddyHandler(DispatcherListener dispatcher) {
        this.dispatcher = dispatcher;
        // Registers this handler with the dispatcher for family 0x03; the second argument is
        // passed through unchanged.
        dispatcher.registerSNACHandler(0x03, 0x0001, this);
    }

    /**
     * generate snac 0x03/0x0002 Rights Query
     */
    public void rightsQuery(FLAPSock sock, BuddyListener listener,
                Object cookie) {
        Log.log(MODULE, Log.DB1, "writing buddyRightsQuery SNAC");
        // Nothing is written to this buffer, so the rights query goes out with an empty body.
        OutputBuffer out = new OutputBuffer(100);

        try {
            // Family 0x0003, subtype 0x0002; the null argument and the caller's listener and
            // cookie are handed to the dispatcher together with the request.
            dispatcher.queueOutput(sock, listener, cookie, 0x0003, 0x0002,
                null, out.bytes());
        } catch(IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyRightsQuery " + e.getMessage(), e);
            // A failed write closes the connection with code 28; the decoders below use 23 when
            // reading fails.
            sock.close("problems writing to server", 28);
        }
    }

    /**
     * deal with Buddy List SNAC 0x0003 Rights Reply
     */
    private void decodeRightsReply(FLAPSock sock, SNACHeader h,
                                   DataInputStream snacData,
                                   Listener inListener, Object cookie,
                                   Vector listeners) throws IOException {
        Log.log(MODULE, Log.DB1, "got buddyRightsReply SNAC");
        // The listener given by the dispatcher must be a BuddyListener or null; any other type
        // throws ClassCastException here, before the try block.
        BuddyListener listener = (BuddyListener)inListener;

        try {
            // Reads TLVs until available() reports zero, so snacData must hold only this SNAC's
            // body; an empty body yields an empty TLV.
            TLV rights = new TLV();
            while (snacData.available() > 0) {
                rights.addElement(new SnacTlv(snacData));
            }

            // The handled state passes through every listener call: each listener gets the current
            // value, and its return is merged in by updateHandledState.
            int handled = initHandledState();
            // The listener given by the dispatcher, if any, is asked first, before the registered
            // listeners.
            if (listener != null)
                handled = updateHandledState(handled,
                        listener.buddyRightsReply(sock, cookie, h.reqID, 
                            handled, rights));

            // A null listeners vector means only the listener given by the dispatcher is told.
            for (int i = 0; listeners != null && i < listeners.size(); ++i) {
                // Once proceed reports false, the remaining listeners are skipped and the method
                // returns.
                if (!proceed(handled))
                    return;

                BuddyListener l = (BuddyListener)(listeners.elementAt(i));
                // Identity check, so the listener already asked above is not called a second time
                // if it is also registered.
                if (l == listener)
                    continue;

                handled = updateHandledState(handled, l.buddyRightsReply(sock,
                            cookie, h.reqID, handled, rights));
            }

        } catch (IOException e) {
            ErrorMgr.warn("Buddy",
                    "got IOException in buddyRightsReply " + e.getMessage(), e);
            // The method declares IOException but catches it here, so failures while parsing or in
            // a listener end in closing the socket.
            sock.close("problems reading from server", 23);
        }
    }

    /**
     * generate snac 0x03/0x0004 Add Buddy List Entries
     */
    public void addBuddies(FLAPSock sock, BuddyListener listener,
                Object cookie, Vector buddies) {
        Log.log(MODULE, Log.DB1, "writing buddyAddBuddies SNAC");
        OutputBuffer out = new OutputBuffer(100);

        try {
            // Every element must be a SnacNickname, written one after another; an empty vector
            // sends an empty body, and a null vector throws NullPointerException, which this catch
            // does not handle.
            for (int i = 0; i < buddies.size(); ++i)
                ((SnacNickname)buddies.elementAt(i)).write(out.d);

            dispatcher.queueOutput(sock, listener, cookie, 0x0003, 0x0004,
                null, out.bytes());
        } catch(IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyAddBuddies " + e.getMessage(), e);
            sock.close("problems writing to server", 28);
        }
    }

    /**
     * generate snac 0x03/0x0005 Delete Buddy List Entries
     */
    public void delBuddies(FLAPSock sock, BuddyListener listener,
                Object cookie, Vector buddies) {
        Log.log(MODULE, Log.DB1, "writing buddyDelBuddies SNAC");
        OutputBuffer out = new OutputBuffer(100);

        try {
            // Same body layout as addBuddies; only subtype 0x0005 differs.
            for (int i = 0; i < buddies.size(); ++i)
                ((SnacNickname)buddies.elementAt(i)).write(out.d);

            dispatcher.queueOutput(sock, listener, cookie, 0x0003, 0x0005,
                null, out.bytes());
        } catch(IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyDelBuddies " + e.getMessage(), e);
            sock.close("problems writing to server", 28);
        }
    }

    /**
     * generate snac 0x03/0x0006 Watcher List Query
     */
    public void watcherListQuery(FLAPSock sock, BuddyListener listener,
                Object cookie) {
        Log.log(MODULE, Log.DB1, "writing buddyWatcherListQuery SNAC");
        // The watcher list query also carries no payload.
        OutputBuffer out = new OutputBuffer(100);

        try {
            dispatcher.queueOutput(sock, listener, cookie, 0x0003, 0x0006, null,
                out.bytes());
        } catch(IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyWatcherListQuery " + e.getMessage(), e);
            sock.close("problems writing to server", 28);
        }
    }

    /**
     * deal with Buddy List SNAC 0x0007 Watcher List Response
     */
    private void decodeWatcherListResponse(FLAPSock sock, SNACHeader h,
                                           DataInputStream snacData,
                                           Listener inListener, Object cookie,
                                           Vector listeners) throws IOException {
        Log.log(MODULE, Log.DB1, "got buddyWatcherListResponse SNAC");
        BuddyListener listener = (BuddyListener)inListener;

        try {
            // The body starts with a 16-bit unsigned value (0 to 65535); a body shorter than two
            // bytes makes readUnsignedShort throw EOFException, an IOException, which closes the
            // socket below.
            int maxWatchers = snacData.readUnsignedShort();
            Vector watchers = new Vector();
            // Every byte after that count is parsed as nicknames until available() reaches zero.
            while (snacData.available() > 0)
                watchers.addElement(new SnacNickname(snacData));

            int handled = initHandledState();
            if (listener != null)
                handled = updateHandledState(handled,
                        listener.buddyWatcherListResponse(sock, cookie,
                            h.reqID, handled, maxWatchers, watchers));

            for (int i = 0; listeners != null && i < listeners.size(); ++i) {
                if (!proceed(handled))
                    return;

                BuddyListener l = (BuddyListener)(listeners.elementAt(i));
                if (l == listener)
                    continue;

                handled = updateHandledState(handled,
                        l.buddyWatcherListResponse(sock, cookie, h.reqID,
                            handled, maxWatchers, watchers));
            }

        } catch (IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyWatcherListResponse " +
                    e.getMessage(), e);
            sock.close("problems reading from server", 23);
        }
    }

    /**
     * generate snac 0x03/0x0008 Watcher Subscription Request
     */
    public void watcherSubRequest(FLAPSock sock, BuddyListener listener,
                Object cookie, int watcherTTL) {
        Log.log(MODULE, Log.DB1, "writing buddyWatcherSubRequest SNAC");
        OutputBuffer out = new OutputBuffer(100);

        try {
            // writeShort keeps only the low 16 bits, so a TTL of 70000 goes out as 4464 (70000
            // minus 65536); callers should pass values from 0 to 65535.
            out.d.writeShort(watcherTTL);
            dispatcher.queueOutput(sock, listener, cookie, 0x0003, 0x0008,
                null, out.bytes());
        } catch(IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyWatcherSubRequest " +
                    e.getMessage(), e);
            sock.close("problems writing to server", 28);
        }
    }

    /**
     * deal with Buddy List SNAC 0x0009 Watcher Notification
     */
    private void decodeWatcherNotification(FLAPSock sock, SNACHeader h,
                                           DataInputStream snacData,
                                           Listener inListener, Object cookie,
                                           Vector listeners) throws IOException {
        Log.log(MODULE, Log.DB1, "got buddyWatcherNotification SNAC");
        BuddyListener listener = (BuddyListener)inListener;

        try {
            Vector watchers = new Vector();
            // Entries here are parsed as SnacNicknameWdelta, unlike the plain SnacNickname entries
            // in the watcher list response.
            while (snacData.available() > 0)
                watchers.addElement(new SnacNicknameWdelta(snacData));

            int handled = initHandledState();
            if (listener != null)
                handled = updateHandledState(handled,
                        listener.buddyWatcherNotification(sock, cookie,
                            h.reqID, handled, watchers));

            for (int i = 0; listeners != null && i < listeners.size(); ++i) {
                if (!proceed(handled))
                    return;

                BuddyListener l = (BuddyListener)(listeners.elementAt(i));
                if (l == listener)
                    continue;

                handled = updateHandledState(handled,
                        l.buddyWatcherNotification(sock, cookie, h.reqID,
                            handled, watchers));
            }

        } catch (IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyWatcherNotification " +
                    e.getMessage(), e);
            sock.close("problems reading from server", 23);
        }
    }

    /**
     * deal with Buddy List SNAC 0x000A Reject Notification
     */
    private void decodeRejectNotification(FLAPSock sock, SNACHeader h,
                                           DataInputStream snacData,
                                           Listener inListener, Object cookie,
                                           Vector listeners) throws IOException {
        Log.log(MODULE, Log.DB1, "got buddyRejectNotification SNAC");
        BuddyListener listener = (BuddyListener)inListener;

        try {
            Vector rejects = new Vector();
            // Reject entries are plain SnacNickname records read to the end of the body.
            while (snacData.available() > 0)
                rejects.addElement(new SnacNickname(snacData));

            int handled = initHandledState();
            if (listener != null)
                handled = updateHandledState(handled,
                        listener.buddyRejectNotification(sock, cookie,
                            h.reqID, handled, rejects));

            for (int i = 0; listeners != null && i < listeners.size(); ++i) {
                if (!proceed(handled))
                    return;

                BuddyListener l = (BuddyListener)(listeners.elementAt(i));
                if (l == listener)
                    continue;

                handled = updateHandledState(handled,
                        l.buddyRejectNotification(sock, cookie, h.reqID,
                            handled, rejects));
            }

        } catch (IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyRejectNotification " +
                    e.getMessage(), e);
            sock.close("problems reading from server", 23);
        }
    }

    /**
     * deal with Buddy List SNAC 0x000B Buddy Arrived
     */
    private void decodeArrived(FLAPSock sock, SNACHeader h,
                               DataInputStream snacData,
                               Listener inListener, Object cookie,
                               Vector listeners) throws IOException {
        Log.log(MODULE, Log.DB1, "got buddyArrived SNAC");
        BuddyListener listener = (BuddyListener)inListener;

        try {
            Vector arrivals = new Vector();
            // Arrivals are parsed as SnacNicknameWinfo; decodeDeparted reads departures with the
            // same type.
            while (snacData.available() > 0)
                arrivals.addElement(new SnacNicknameWinfo(snacData));

            int handled = initHandledState();
            if (listener != null)
                handled = updateHandledState(handled,
                        listener.buddyArrived(sock, cookie,
                            h.reqID, handled, arrivals));

            for (int i = 0; listeners != null && i < listeners.size(); ++i) {
                if (!proceed(handled))
                    return;

                BuddyListener l = (BuddyListener)(listeners.elementAt(i));
                if (l == listener)
                    continue;

                handled = updateHandledState(handled,
                        l.buddyArrived(sock, cookie, h.reqID, handled, arrivals));
            }

        } catch (IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyArrived " +
                    e.getMessage(), e);
            sock.close("problems reading from server", 23);
        }
    }

    /**
     * deal with Buddy List SNAC 0x000C Buddy Departed
     */
    private void decodeDeparted(FLAPSock sock, SNACHeader h,
                               DataInputStream snacData,
                               Listener inListener, Object cookie,
                               Vector listeners) throws IOException {
        Log.log(MODULE, Log.DB1, "got buddyDeparted SNAC");
        BuddyListener listener = (BuddyListener)inListener;

        try {
            Vector departures = new Vector();
            // Same parsing as decodeArrived; only the listener method called differs.
            while (snacData.available() > 0)
                departures.addElement(new SnacNicknameWinfo(snacData));

            int handled = initHandledState();
            if (listener != null)
                handled = updateHandledState(handled,
                        listener.buddyDeparted(sock, cookie, h.reqID,
                            handled, departures));

            for (int i = 0; listeners != null && i < listeners.size(); ++i) {
                if (!proceed(handled))
                    return;

                BuddyListener l = (BuddyListener)(listeners.elementAt(i));
                if (l == listener)
                    continue;

                handled = updateHandledState(handled,
                        l.buddyDeparted(sock, cookie, h.reqID, handled, departures));
            }

        } catch (IOException e) {
            ErrorMgr.warn("Buddy",
                "got IOException in buddyDeparted " +
                    e.getMessage(), e);
            sock.close("problems reading from server", 23);
        }
    }

    /**
     * receive Buddy List SNACs
     */
    public void decodeSNAC(FLAPSock sock, SNACHeader h, DataInputStream snacData,
                           Listener listener, Object cookie, Vector listeners)
                throws IOException {
        // Routes by subtype: 1 goes to the inherited decodeSnacError, and 3, 7, 9, 10, 11 and 12
        // go to the decoders above.
        if (h.subtype == 1) {
            decodeSnacError(sock, h, snacData, listener, cookie, listeners);
        } else if (h.subtype == 3) {
            decodeRightsReply(sock, h, snacData, listener, cookie, listeners);
        } else if (h.subtype == 7) {
            decodeWatcherListResponse(sock, h, snacData, listener, cookie, listeners);
        } else if (h.subtype == 9) {
            decodeWatcherNotification(sock, h, snacData, listener, cookie, listeners);
        } else if (h.subtype == 10) {
            decodeRejectNotification(sock, h, snacData, listener, cookie, listeners);
        } else if (h.subtype == 11) {
            decodeArrived(sock, h, snacData, listener, cookie, listeners);
        } else if (h.subtype == 12) {
            decodeDeparted(sock, h, snacData, listener, cookie, listeners);
        } else {
            // Any other subtype, including the ones this class only sends (2, 4, 5, 6 and 8), is
            // logged and treated as bad data, and the connection is closed with code 23.
            ErrorMgr.warn("Buddy", " got unrecognized SNAC " + h + " ignoring");
            sock.close("server sending bad data", 23);
        }
    }
}
