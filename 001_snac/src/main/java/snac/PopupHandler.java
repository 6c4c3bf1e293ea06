/*
 * Client side of the popup service. decodeSNAC routes subtype 2 to decodeDisplayPopup, which reads
 * the rest of the body as TLVs and hands them first to the primary listener and then to each other
 * listener in turn. Subtype 1 goes to the shared error decoder, and any other subtype is reported
 * and closes the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;

public class PopupHandler extends SnacHandler {

	static private final String MODULE = "SNAC";

	// SNAC family 8 is the popup service
	public PopupHandler(DispatcherListener dl) {
		dispatcher = dl;
		dispatcher.registerSNACHandler(8, 1, this);
	}

	// =======================================================================
	// Popup Display Popup
	private void decodeDisplayPopup(FLAPSock sock, SNACHeader snac,
		DataInputStream is, Listener listener, Object context, Vector listeners)
		throws IOException {

		Log.log(MODULE, Log.DB1,	"got popupDisplayPopup SNAC");

		PopupListener l = (PopupListener) listener;
		try {
			TLV info = new TLV();

			// Every remaining byte the stream reports available is parsed as TLVs, so an empty
			// body gives an empty list.
			while (is.available() > 0) {
				 info.addElement(new SnacTlv(is));
			}

			int handled = initHandledState();
			if (l != null)
				handled = updateHandledState(handled,
					l.popupDisplayPopup(sock, context, snac.reqID, handled,
						info));

			// The loop stops before the next listener once proceed rejects the merged handled
			// value; a null vector means only the primary listener is called.
			for (int i=0; listeners!=null && i < listeners.size(); i++) {
				if (!proceed(handled))
					return;
				PopupListener otherl = (PopupListener) listeners.elementAt(i);
				if (otherl == l)
					continue; // skip 'cuz we called this one already

				handled = updateHandledState(handled,
					otherl.popupDisplayPopup(sock, context, snac.reqID,
						handled, info));
			}
		} catch (IOException e) {
			ErrorMgr.warn("Popup",
				"got IOException in popupDisplayPopup " + e.getMessage(), e);
			sock.close("problems reading from server",
				23);
		}

	}

	public void decodeSNAC(FLAPSock sock, SNACHeader snac, DataInputStream is,
		Listener listener, Object context, Vector listeners)
		throws IOException {

		if (snac.subtype == 1) {
			decodeSnacError(sock, snac, is, listener, context, listeners);
			return;
		}

		if (snac.subtype == 2) {
			decodeDisplayPopup(sock, snac, is, listener, context,
				listeners);
			return;
		}

		ErrorMgr.warn("Popup",
				" got unrecognized SNAC " + snac + " ignoring");
		sock.close("server sending bad data",
			23);
	}

}
