/*
 * Client side of the locate service. The public methods build a request body in an OutputBuffer
 * and queue it through the dispatcher under family 2 with subtypes 2, 4, 5 and 7. Replies come
 * back through decodeSNAC, which picks a private decoder by subtype. Each decoder parses the body,
 * calls the primary listener first and then each other listener in the vector, and carries a
 * handled value from call to call. A read failure in a decoder or a write failure in a sender is
 * reported through ErrorMgr and closes the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class LocateHandler extends SnacHandler {

	static private final String MODULE = "SNAC";

	// SNAC family 2 is the locate service
	public LocateHandler(DispatcherListener dl) {
		dispatcher = dl;
		// Registers this object for family 2, so that incoming SNACs of that family reach
		// decodeSNAC below.
		dispatcher.registerSNACHandler(2, 1, this);
	}

// Client->server originated SNACs

	//
	//	Locate Rights Query
	//
	public void rightsQuery(FLAPSock sock, LocateListener listener,
			Object context) {

		Log.log(MODULE, Log.DB1,
				"writing locateRightsQuery SNAC");
		// Nothing is written into the buffer, so the rights query goes out with an empty body;
		// subtype 2 is the one LocateHostHandler decodes as a rights query.
		OutputBuffer ob = new OutputBuffer(100);
		try {
			dispatcher.queueOutput(sock, listener, context, 2,
				2, null/*ReqID*/, ob.bytes());
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateRightsQuery " + e.getMessage(), e);
			// A failure to queue the output is treated as fatal for the whole connection, not only
			// for this request.
			sock.close("problems writing to server",
				28);
		}
	}

	private void decodeRightsReply(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {
		Log.log(MODULE, Log.DB1,
				"got locateRightsReply SNAC");

		LocateListener l = (LocateListener) listener;
		try {
			TLV maxes = new TLV();
			// The reply is a bare run of TLVs with no count, so parsing continues while the stream
			// reports bytes available and consumes the whole remaining body; an empty body gives
			// an empty TLV list.
			while (is.available() > 0) {
				maxes.addElement(new SnacTlv(is));
			}

			// The primary listener, when there is one, sees the message first, and its status is
			// merged into handled before any other listener is called.
			int handled = initHandledState();
			if (l != null)
				handled = updateHandledState(handled, l.locateRightsReply(sock,
					context, snac.reqID, handled, maxes));

			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				// proceed is checked before each further listener, so once the merged status stops
				// it, the remaining listeners in the vector are not called at all.
				if (!proceed(handled))
					return;
				LocateListener otherl = (LocateListener) listeners.elementAt(i);
				if (otherl == l)
					continue; // skip 'cuz we called this one already

				handled = updateHandledState(handled,
					otherl.locateRightsReply(sock, context, snac.reqID,
																handled, maxes));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateRightsReply " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}
	}

	//
	// Locate Set Info
	//
	public void setInfo(FLAPSock sock, LocateListener l, Object context,
		TLV info) {
		
		Log.log(MODULE, Log.DB1, "writing locateSetInfo SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			// TLVs are written back to back in list order with no count, which matches the host
			// side reading them until the stream is empty.
			for (int i = 0; i < info.size(); i++)
				((SnacTlv) info.elementAt(i)).write(ob.d);
			
			dispatcher.queueOutput(sock, l, context, 2, 4,
									  null/*ReqID*/, ob.bytes());
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateSetInfo " + e.getMessage(), e);
			sock.close("problems writing to server",
				28);
		}
	}

	//
	//	Locate User Info Query
	//
	public void userInfoQuery(FLAPSock sock, LocateListener l,
			Object context, int request, SnacNickname who) {

		Log.log(MODULE, Log.DB1,
				"writing locateUserInfoQuery SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			// The body is the 16-bit request value followed by the nickname, the same order in
			// which LocateHostHandler.decodeUserInfoQuery reads them.
			ob.d.writeShort(request);
			who.write(ob.d);
			dispatcher.queueOutput(sock, l, context, 2,
				5, null/*ReqID*/, ob.bytes());
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateUserInfoQuery " + e.getMessage(), e);
			sock.close("problems writing to server",
				28);
		}
	}

	private void decodeUserInfoReply(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws  IOException {
	
		Log.log(MODULE, Log.DB1,
				"got locateUserInfoReply SNAC");

		LocateListener l = (LocateListener) listener;
		try {
			// The nickname with info must be parsed first; every byte after it is then read as
			// TLVs.
			SnacNicknameWinfo nick = new SnacNicknameWinfo(is);
			TLV info = new TLV();

			while (is.available() > 0) {
				info.addElement(new SnacTlv(is));
			}

			int handled = initHandledState();
			if (l != null)
				handled =updateHandledState(handled, l.locateUserInfoReply(sock,
					context, snac.reqID, handled, nick, info));

			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				if (!proceed(handled))
					return;
				LocateListener otherl = (LocateListener) listeners.elementAt(i);
				if (otherl == l)
					continue;

				handled = updateHandledState(handled,
				otherl.locateUserInfoReply(sock, context, snac.reqID,
					handled, nick, info));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateUserInfoReply " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}
	}

	//
	//	Locate Watcher Sub Request
	//
	public void watcherSubRequest(FLAPSock sock, LocateListener l,
			Object context, int request) {

		Log.log(MODULE, Log.DB1,
				"writing locateWatcherSubRequest SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			// The body holds only the 16-bit request value.
			ob.d.writeShort(request);
			dispatcher.queueOutput(sock, l, context, 2,
				7, null/*ReqID*/, ob.bytes());
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateWatcherSubRequest " + e.getMessage(), e);
			sock.close("problems writing to server",
				28);
		}
	}

	private void decodeWatcherNotification(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context,
		Vector listeners)
		throws IOException {

		Log.log(MODULE, Log.DB1,
				"got locateWatcherNotification SNAC");

		LocateListener l = (LocateListener) listener;
		try {
			Vector users = new Vector();
			while (is.available() > 0) {
				// The notification is a run of nicknames with no count, read until the stream
				// reports nothing left; an empty body gives an empty vector.
				users.addElement(new SnacNickname(is));
			}

			int handled = initHandledState();
			if (l != null)
				handled = updateHandledState(handled,
					l.locateWatcherNotification(sock, context, snac.reqID,
						handled, users));

			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				if (!proceed(handled))
					return;
				LocateListener otherl = (LocateListener) listeners.elementAt(i);
				if (otherl == l)
					continue; // skip since we already called this one.

				handled = updateHandledState(handled,
					otherl.locateWatcherNotification(sock, context,
						snac.reqID, handled, users));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateWatcherNotification " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {
		// Only the subtypes this side receives are decoded: 1 error, 3 rights reply, 6 user info
		// reply and 8 watcher notification. Each branch returns, so exactly one decoder runs per
		// SNAC.
		if (snac.subtype == 1) {
			decodeSnacError(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 3) {
			decodeRightsReply(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 6) {
			decodeUserInfoReply(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 8) {
			decodeWatcherNotification(sock, snac, is, listener, context,
				listeners);
			return;
		}

		// Any other subtype is reported and the connection is then closed.
		ErrorMgr.warn("Locate",
			" got unrecognized SNAC " + snac + " ignoring");
		sock.close("server sending bad data",
			23);
	}

}
