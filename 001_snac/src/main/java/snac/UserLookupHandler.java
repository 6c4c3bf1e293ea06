/*
 * Client side of user lookup: sends find-by-email (subtype 2) with a raw byte body and decodes
 * find replies (subtype 3) into a TLV list for UserLookupListener callbacks. It registers under
 * 10, the number its SNACs are sent with. Errors log a warning and close the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class UserLookupHandler extends SnacHandler {
	private static final String MODULE = "SNAC";
	
	public UserLookupHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(10, 1, this);
	}

	public void findBYEmail(FLAPSock sock, UserLookupListener l,
									Object param,
									byte[] data) {
		Log.log(MODULE, Log.DB1, "writing userLookupFindBYEmail SNAC");
		OutputBuffer w = new OutputBuffer(100);
		try {
			if (data.length < 0)
				throw(new IOException("write underflow"));
			// Bodies over 8192 bytes are rejected through the IOException path, which closes the
			// socket instead of sending.
			if (data.length > 8192)
				throw(new IOException("write overflow"));
			// The bytes are copied as-is, with no TLV framing or length prefix.
			w.d.write(data, 0, data.length);
			dispatcher.queueOutput(sock, l, param,
								10, 2,
								null, w.bytes());
		} catch(IOException e) {
			ErrorMgr.warn("UserLookup", 
								"got IOException in userLookupFindBYEmail " + 
										e.getMessage(), e);
			sock.close("problems writing to server", 
						28);
		}
	}
	
	private void decodeFindReply(FLAPSock sock, SNACHeader h, DataInputStream r, Listener l,
										Object param, Vector extraListen)
										throws IOException {	
		Log.log(MODULE, Log.DB1, "got userLookupFindReply SNAC");
		UserLookupListener rl = (UserLookupListener) l;
		try {
			TLV lookupINFO = new TLV();
			// Reads TLVs until the stream reports no bytes left, so the reply's structure is
			// whatever TLVs the body holds.
			while (r.available() > 0) {
				lookupINFO.addElement(new SnacTlv(r));
			}
			
			int ret = initHandledState();
			
			if (rl != null)
				ret = updateHandledState(ret, rl.userLookupFindReply(sock, param, h.reqID, ret, lookupINFO));
			
			int i = 0;
			// After the primary listener, extras run in order until proceed(ret) is false,
			// skipping any that equal the primary.
			while (extraListen != null && i < extraListen.size()) {
				if (!proceed(ret)) break;
				
				UserLookupListener el = (UserLookupListener) extraListen.elementAt(i);
				
				if (el != rl)
					ret = updateHandledState(ret, el.userLookupFindReply(sock, param, h.reqID, ret, lookupINFO));
				i++;
			}
		} catch(IOException e) {
			ErrorMgr.warn("UserLookup", 
								"got IOException in userLookupFindReply " + 
										e.getMessage(), e);
			sock.close("problems reading from server", 
						23);
		}
	}
		
	public void decodeSNAC(FLAPSock sock, SNACHeader h, DataInputStream r,
							Listener l,
							Object param, Vector extraListen)
							throws IOException {	
		// Subtype 3 is the find reply; any subtype but 1 or 3 closes the socket.
		if (h.subtype == 1)
			decodeSnacError(sock, h, r, l, param, extraListen);
		else if (h.subtype == 3)
			decodeFindReply(sock, h, r, l, param, extraListen);
		else {
			ErrorMgr.warn("UserLookup", " got unrecognized SNAC " + 
								h + " ignoring");
			sock.close("server sending bad data", 
						23);
		}	
	}
}
