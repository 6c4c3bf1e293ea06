/*
 * Server side of translation: decodes translate requests (subtype 2) into a TLV list for
 * TranslateHostListener callbacks and queues replies (subtype 3) built from a TLV list. It
 * registers under 12, as TranslateHandler does, and handles failures the same way: warn, then
 * close the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class TranslateHostHandler extends SnacHandler {
	private static final String MODULE = "SNAC";
	
	public TranslateHostHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(12, 1, this);
	}
	
	private void decodeTranslateRequest(FLAPSock sock, SNACHeader h, DataInputStream r,
										Listener l,
										Object param, Vector extraListen)
										throws IOException {	
		Log.log(MODULE, Log.DB1, "got translateTranslateRequest SNAC");
		TranslateHostListener rl = (TranslateHostListener) l;
		try {
			TLV translateITEMS = new TLV();
			// An empty body yields an empty TLV, and the listeners are still called with it.
			while (r.available() > 0) {
				translateITEMS.addElement(new SnacTlv(r));
			}
			
			int ret = initHandledState();

			if (rl != null)
				ret = updateHandledState(ret, rl.translateTranslateRequest(sock, param, h.reqID, ret, translateITEMS));
			
			int i = 0;
			// Extras are called in order after the primary until proceed(ret) is false; the el !=
			// rl check prevents a double call.
			while (extraListen != null && i < extraListen.size()) {
				if (!proceed(ret)) break;
				
				TranslateHostListener el = (TranslateHostListener) extraListen.elementAt(i);
				
				if (el != rl)
					ret = updateHandledState(ret, el.translateTranslateRequest(sock, param, h.reqID, ret, translateITEMS));
				i++;
			}
		} catch(IOException e) {
			ErrorMgr.warn("Translate", 
								"got IOException in translateTranslateRequest " + 
										e.getMessage(), e);
			sock.close("problems reading from server", 
						23);
		}
	}

	public void translateReply(FLAPSock sock, TranslateHostListener l,
									Object param,
									TLV translateRESULTS) {
		Log.log(MODULE, Log.DB1, "writing translateTranslateReply SNAC");
		OutputBuffer w = new OutputBuffer(100);
		try {
			// Each result TLV is written back-to-back, matching the read loop in
			// TranslateHandler.decodeTranslateReply.
			for (int i = 0; i < translateRESULTS.size(); i++) {
				((SnacTlv) translateRESULTS.elementAt(i)).write(w.d);
			}
			dispatcher.queueOutput(sock, l, param,
								12, 3,
								null, w.bytes());
		} catch(IOException e) {
			ErrorMgr.warn("Translate", 
								"got IOException in translateTranslateReply " + 
										e.getMessage(), e);
			sock.close("problems writing to server", 
						28);
		}
	}	
	
	public void decodeSNAC(FLAPSock sock, SNACHeader h, DataInputStream r,
							Listener l,
							Object param, Vector extraListen)
							throws IOException {	
		// Subtype 2 is the request; subtype 3 is outgoing only, so receiving it closes the socket
		// like any unknown subtype.
		if (h.subtype == 1)
			decodeSnacError(sock, h, r, l, param, extraListen);
		else if (h.subtype == 2)
			decodeTranslateRequest(sock, h, r, l, param, extraListen);
		else {
			ErrorMgr.warn("Translate", " got unrecognized SNAC " + 
								h + " ignoring");
			sock.close("server sending bad data", 
						23);
		}
	}
}
