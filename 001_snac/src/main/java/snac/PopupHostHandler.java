/*
 * Host side of the popup service. displayPopup serializes a TLV list and queues it as family 8,
 * subtype 2, which is the message PopupHandler decodes. Incoming SNACs are checked only for the
 * error subtype.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class PopupHostHandler extends SnacHandler {

	static private final String MODULE = "SNAC";

	// SNAC family 8 is the popup service
	public PopupHostHandler(DispatcherListener dl) {
		dispatcher = dl;
		dispatcher.registerSNACHandler(8, 1, this);
	}

	// =======================================================================
	// Popup Display Popup
	public void displayPopup(FLAPSock sock, PopupHostListener l,
			Object context, TLV info) {

		Log.log(MODULE, Log.DB1, "writing popupDisplayPopup SNAC");
		OutputBuffer ob = new OutputBuffer(100);
		try {
			for (int i = 0; i < info.size(); i++)
				((SnacTlv) info.elementAt(i)).write(ob.d);

			// TLVs are written back to back with no count, which is why the client reads them
			// until the stream is empty.
			dispatcher.queueOutput(sock, l, context, 8,
									2, null, ob.bytes());
		} catch (IOException e) {
			ErrorMgr.warn("Popup",
				"got IOException in popupDisplayPopup " + e.getMessage(), e);
			sock.close("problems writing to server",
				28);
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader snac, DataInputStream is,
		Listener listener, Object context, Vector listeners)
		throws IOException {
		// Subtype 1 goes to the shared error decoder; any other subtype falls through with no
		// warning and no socket close.
		if (snac.subtype == 1) {
			decodeSnacError(sock, snac, is, listener, context, listeners);
			return;
		}
	}
}
