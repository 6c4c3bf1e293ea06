/*
 * Server side of user lookup: decodes find-by-email (subtype 2) bodies as raw bytes for
 * UserLookupHostListener callbacks and queues find replies (subtype 3) built from a TLV list. It
 * registers under 10, like UserLookupHandler. Read failures close the socket with 23 and write
 * failures with 28.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class UserLookupHostHandler extends SnacHandler {
	private static final String MODULE = "SNAC";
	
	public UserLookupHostHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(10, 1, this);
	}


	private void decodeFindBYEmail(FLAPSock sock, SNACHeader h, DataInputStream r,
										Listener l,
										Object param, Vector extraListen)
										throws IOException {	
		Log.log(MODULE, Log.DB1, "got userLookupFindBYEmail SNAC");
		UserLookupHostListener rl = (UserLookupHostListener) l;
		try {
			// The body size is taken from available() and capped at 8192, the same limit
			// findBYEmail enforces when sending.
			int nread = r.available();
			if (nread > 8192)
				throw(new IOException("read overflow"));
			if (nread < 0)
				throw(new IOException("read underflow"));
			byte data[] = new byte[nread];
			// An empty body gives a zero-length array, and the listeners are still called with it.
			if (nread > 0)
				r.read(data, 0, nread);
			
			int ret = initHandledState();
			
			if (rl != null)
				ret = updateHandledState(ret, rl.userLookupFindBYEmail(sock, param, h.reqID, ret, data));
			
			int i = 0;
			// Extras run after the primary in order until proceed(ret) is false; el != rl avoids
			// calling the primary twice.
			while (extraListen != null && i < extraListen.size()) {
				if (!proceed(ret)) break;
				
				UserLookupHostListener el = (UserLookupHostListener) extraListen.elementAt(i);
				
				if (el != rl)
					ret = updateHandledState(ret, el.userLookupFindBYEmail(sock, param, h.reqID, ret, data));
				i++;
			}
		} catch(IOException e) {
			ErrorMgr.warn("UserLookup", 
								"got IOException in userLookupFindBYEmail " + 
										e.getMessage(), e);
			sock.close("problems reading from server", 
						23);
		}
	}

	public void findReply(FLAPSock sock, UserLookupHostListener l,
								Object param,
								TLV lookupINFO) {
		Log.log(MODULE, Log.DB1, "writing userLookupFindReply SNAC");
		OutputBuffer w = new OutputBuffer(100);
		try {
			// TLVs are written back-to-back, matching how UserLookupHandler.decodeFindReply reads
			// until the body ends.
			for (int i = 0; i < lookupINFO.size(); i++) {
				((SnacTlv) lookupINFO.elementAt(i)).write(w.d);
			}
			dispatcher.queueOutput(sock, l, param,
								10, 3,
								null, w.bytes());
		} catch(IOException e) {
			ErrorMgr.warn("UserLookup", 
								"got IOException in userLookupFindReply " + 
										e.getMessage(), e);
			sock.close("problems writing to server", 
						28);
		}
	}
		
	public void decodeSNAC(FLAPSock sock, SNACHeader h, DataInputStream r,
							Listener l,
							Object param, Vector extraListen)
							throws IOException {	
		// Only error (1) and find-by-email (2) are accepted; other subtypes close the socket.
		if (h.subtype == 1)
			decodeSnacError(sock, h, r, l, param, extraListen);
		else if (h.subtype == 2)
			decodeFindBYEmail(sock, h, r, l, param, extraListen);
		else {
			ErrorMgr.warn("UserLookup", " got unrecognized SNAC " + 
								h + " ignoring");
			sock.close("server sending bad data", 
						23);
		}	
	}
}
