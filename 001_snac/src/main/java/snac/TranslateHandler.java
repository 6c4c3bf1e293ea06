/*
 * Client side of translation: queues a translate request (subtype 2) whose body is a TLV list, and
 * decodes the reply (subtype 3) into a TLV list for TranslateListener callbacks. Write errors
 * close the socket with 28 and read errors with 23, after a warning.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class TranslateHandler extends SnacHandler {
	private static final String MODULE = "SNAC";
	
	public TranslateHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		// Registers under 12, the number every SNAC this class queues is sent with.
		dispatcher.registerSNACHandler(12, 1, this);
	}
	
	public void translateRequest(FLAPSock sock, TranslateListener l,
										Object param,
										TLV translateITEMS) {
		Log.log(MODULE, Log.DB1, "writing translateTranslateRequest SNAC");
		OutputBuffer w = new OutputBuffer(100);
		try {
			// The TLVs are written back-to-back with no count or terminator, so the receiver must
			// read until the body ends.
			for (int i = 0; i < translateITEMS.size(); i++) {
				((SnacTlv) translateITEMS.elementAt(i)).write(w.d);
			}
			dispatcher.queueOutput(sock, l, param,
								12, 2,
								null, w.bytes());
		} catch(IOException e) {
			ErrorMgr.warn("Translate", 
								"got IOException in translateTranslateRequest " + 
										e.getMessage(), e);
			sock.close("problems writing to server", 
						28);
		}
	}


	private void decodeTranslateReply(FLAPSock sock, SNACHeader h, DataInputStream r,
										Listener l,
										Object param, Vector extraListen)
										throws IOException {	
		Log.log(MODULE, Log.DB1, "got translateTranslateReply SNAC");
		TranslateListener rl = (TranslateListener) l;
		try {
			TLV translateRESULTS = new TLV();
			// Consumes the whole remaining body as TLVs, mirroring how translateRequest writes
			// them.
			while (r.available() > 0) {
				translateRESULTS.addElement(new SnacTlv(r));
			}
			
			int ret = initHandledState();

			if (rl != null)
				ret = updateHandledState(ret, rl.translateTranslateReply(sock, param, h.reqID, ret, translateRESULTS));
			
			int i = 0;
			// The primary listener runs first; extras follow until proceed(ret) is false, and one
			// already called as primary is skipped.
			while (extraListen != null && i < extraListen.size()) {
				if (!proceed(ret)) break;
				
				TranslateListener el = (TranslateListener) extraListen.elementAt(i);
				
				if (el != rl)
					ret = updateHandledState(ret, el.translateTranslateReply(sock, param, h.reqID, ret, translateRESULTS));
				i++;
			}
		} catch(IOException e) {
			ErrorMgr.warn("Translate", 
								"got IOException in translateTranslateReply " + 
										e.getMessage(), e);
			sock.close("problems reading from server", 
						23);
		}
	}
	
	public void decodeSNAC(FLAPSock sock, SNACHeader h, DataInputStream r,
							Listener l,
							Object param, Vector extraListen)
							throws IOException {	
		// Only subtypes 1 and 3 are accepted here; any other subtype closes the socket.
		if (h.subtype == 1)
			decodeSnacError(sock, h, r, l, param, extraListen);
		else if (h.subtype == 3)
			decodeTranslateReply(sock, h, r, l, param, extraListen);
		else {
			ErrorMgr.warn("Translate", " got unrecognized SNAC " + 
								h + " ignoring");
			sock.close("server sending bad data", 
						23);
		}
	}
}
