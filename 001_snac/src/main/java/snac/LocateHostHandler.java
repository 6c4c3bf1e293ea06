/*
 * Host side of the locate service, mirroring LocateHandler. decodeSNAC decodes the subtypes 2, 4,
 * 5 and 7 that clients send, and the public methods write replies as subtypes 3, 6 and 8. Each
 * decoder parses the body and passes the result to the primary LocateHostListener, then to each
 * other listener in the vector while proceed allows, merging every returned status into handled.
 * Read and write failures are reported through ErrorMgr and close the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class LocateHostHandler extends SnacHandler {

	static private final String MODULE = "SNAC";

	// SNAC family 2 is the locate service
	public LocateHostHandler(DispatcherListener dl) {
		dispatcher = dl;
		// Registers this object for family 2, so that client SNACs of that family reach decodeSNAC
		// below.
		dispatcher.registerSNACHandler(2, 1, this);
	}

// Client->host originated SNACs

	//  Rights Query

	private void decodeRightsQuery(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {

		Log.log(MODULE, Log.DB1, "got locateRightsQuery SNAC");

		LocateHostListener l = (LocateHostListener) listener;

		// A rights query carries no body, so nothing is read here, and unlike the other decoders
		// this one has no IOException handling.
		int handled = initHandledState();
		if (l != null)
			handled = updateHandledState(handled,
				l.locateRightsQuery(sock, context, snac.reqID, handled));

		// A null vector means only the primary listener is called; the primary listener is skipped
		// in the loop by identity, not by equals.
		for (int i=0; listeners!=null && i < listeners.size(); i++) {
			if (!proceed(handled))
				return;
			LocateHostListener otherl = (LocateHostListener) listeners.elementAt(i);
			if (otherl == l)
				continue; // skip 'cuz we called this one already

			handled = updateHandledState(handled,
				otherl.locateRightsQuery(sock, context, snac.reqID,
					handled));
		}

	}

	//
	// Locate Rights Reply
	//
	public void rightsReply(FLAPSock sock, LocateHostListener l, Object context,
		TLV info) {

		Log.log(MODULE, Log.DB1,
				"writing locateRightsReply SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			// The reply TLVs are written one after another with no count;
			// LocateHandler.decodeRightsReply reads them back until the stream is empty.
			for (int i = 0; i < info.size(); i++)
				((SnacTlv) info.elementAt(i)).write(ob.d);

			// Subtype 3 is the one the client side decodes as a rights reply; the request id is
			// passed as null, as in every other send in these handlers.
			dispatcher.queueOutput(sock, l, context, 2,
									3, null, ob.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateRightsReply " + e.getMessage(), e);
			sock.close("problems writing to server",
				28);
		}
	}

	//
	// Locate Set Info
	//

	private void decodeSetInfo(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {
	
		Log.log(MODULE, Log.DB1,
				"got locateSetInfo SNAC");

		LocateHostListener l = (LocateHostListener) listener;
		try {
			TLV info = new TLV();

			// Every byte left in the body is parsed as TLVs, matching LocateHandler.setInfo, which
			// writes them back to back.
			while (is.available() > 0) {
				info.addElement(new SnacTlv(is));
			}

			int handled = initHandledState();
			if (l != null)
				handled = updateHandledState(handled, l.locateSetInfo(sock,
						context, snac.reqID, handled, info));
			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				if (!proceed(handled))
					return;
				LocateHostListener otherl = (LocateHostListener) listeners.elementAt(i);
				if (otherl == l)
					continue;

				handled = updateHandledState(handled,
					otherl.locateSetInfo(sock, context, snac.reqID,
																handled, info));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateSetInfo " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}
	}

	//
	//	Locate User Info Query
	//
	private void decodeUserInfoQuery(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {

		Log.log(MODULE, Log.DB1, "got locateUserInfoQuery SNAC");

		LocateHostListener l = (LocateHostListener) listener;
		try {
			// Reads the unsigned 16-bit request value and then the nickname, in the same order
			// that LocateHandler.userInfoQuery writes them.
			int request = is.readUnsignedShort();
			SnacNickname who = new SnacNickname(is);

			int handled = initHandledState();
			if (l != null)
				handled = updateHandledState(handled,
					l.locateUserInfoQuery(sock, context, snac.reqID, handled,
						request, who));

			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				if (!proceed(handled))
					return;
				LocateHostListener otherl = (LocateHostListener) listeners.elementAt(i);
				if (otherl == l)
					continue;

				handled = updateHandledState(handled,
					otherl.locateUserInfoQuery(sock, context, snac.reqID,
						handled, request, who));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateUserInfoQuery " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}
	}

	//
	//  Locate User Info Reply
	//
	public void userInfoReply(FLAPSock sock, LocateHostListener l,
			Object context, SnacNicknameWinfo user, TLV info) {

		Log.log(MODULE, Log.DB1,
				"writing locateUserInfoReply SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			// The user with info has to be written before the TLVs, because decodeUserInfoReply
			// parses the nickname first and treats everything after it as TLVs.
			user.write(ob.d);

			for (int i = 0; i < info.size(); i++)
				((SnacTlv) info.elementAt(i)).write(ob.d);

			dispatcher.queueOutput(sock, l, context, 2,
									6, null, ob.bytes());
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateUserInfoReply " + e.getMessage(), e);
			sock.close("problems writing to server",
				28);
		}

	}

	//
	//	Locate Sub Request
	//
	private void decodeWatcherSubRequest(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {

		Log.log(MODULE, Log.DB1,
				"got locateWatcherSubRequest SNAC");

		LocateHostListener l = (LocateHostListener) listener;
		try {
			// The body holds just the request value; any further bytes are left unread.
			int request = is.readUnsignedShort();

			int handled = initHandledState();
			if (l != null)
				handled = updateHandledState(handled,
					l.locateWatcherSubRequest(sock, context, snac.reqID,
						handled, request));

			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				if (!proceed(handled))
					return;
				LocateHostListener otherl = (LocateHostListener) listeners.elementAt(i);
				if (otherl == l)
					continue; // skip 'cuz we called this one already

				handled = updateHandledState(handled,
					otherl.locateWatcherSubRequest(sock, context, snac.reqID,
						handled, request));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Locate",
				"got IOException in locateWatcherSubRequest " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}
	}

	//
	// Locate Watcher Notification
	//
	// Writes the given list of nicknames to the client.
	//
	public void watcherNotification(FLAPSock sock, LocateHostListener l,
			Object context, Vector users) {

		Log.log(MODULE, Log.DB1,
				"writing locateWatcherNotification SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			// Each nickname is written in vector order with no count, so an empty vector sends an
			// empty body.
			for (int i = 0; i < users.size(); i++)
				((SnacNickname) users.elementAt(i)).write(ob.d);

			dispatcher.queueOutput(sock, l, context, 2,
				8, null, ob.bytes());
		 } catch (IOException e) {
			 ErrorMgr.warn("Locate",
					"got IOException in locateWatcherNotification " + e.getMessage(), e);
			 sock.close("problems writing to server",
					28);
		 }
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader snac, DataInputStream is,
		Listener listener, Object context, Vector listeners)
		throws IOException {
		// Only the client-sent subtypes are decoded here: 1 error, 2 rights query, 4 set info, 5
		// user info query and 7 watcher subscription; each branch returns after its decoder.
		if (snac.subtype == 1) {
			decodeSnacError(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 2) {
			decodeRightsQuery(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 4) {
			decodeSetInfo(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 5) {
			decodeUserInfoQuery(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 7) {
			decodeWatcherSubRequest(sock, snac, is, listener, context,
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
