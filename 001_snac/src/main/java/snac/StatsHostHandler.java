/*
 * Sends and decodes stats SNACs for the side that receives event reports. Min-report-interval
 * (subtype 2) and report-ack (subtype 4) bodies are built in an OutputBuffer and queued through
 * the dispatcher, and incoming report-events (subtype 3) are parsed into a TLV list for
 * StatsHostListener callbacks. Any IOException is logged and the socket is closed.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class StatsHostHandler extends SnacHandler {
	private static final String MODULE = "SNAC";
	
	public StatsHostHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		// Registers with the dispatcher under 11, the same number every SNAC this class queues is
		// sent with.
		dispatcher.registerSNACHandler(11, 1, this);
	}
	
	public void setMinReportInterval(FLAPSock sock, StatsHostListener l,
										Object param,
										int minInterval) {
		Log.log(MODULE, Log.DB1, "writing statsSetMinReportInterval SNAC");
		OutputBuffer w = new OutputBuffer(100);
		try {
			// writeShort keeps only the low 16 bits, so an interval of 70000 goes out as 4464.
			w.d.writeShort(minInterval);
			dispatcher.queueOutput(sock, l, param,
								11, 2,
								null, w.bytes());
		} catch(IOException e) {
			ErrorMgr.warn("Stats", 
								"got IOException in statsSetMinReportInterval " + 
										e.getMessage(), e);
			sock.close("problems writing to server", 
						28);
		}
	}

	private void decodeReportEvents(FLAPSock sock, SNACHeader h, DataInputStream r,
										Listener l,
										Object param, Vector extraListen)
										throws IOException {	
		Log.log(MODULE, Log.DB1, "got statsReportEvents SNAC");
		StatsHostListener sl = (StatsHostListener) l;
		try {
			TLV events = new TLV();
			// Every remaining byte is parsed as back-to-back TLVs; an IOException while parsing is
			// caught below and closes the socket instead of propagating.
			while (r.available() > 0) {
				events.addElement(new SnacTlv(r));
			}
			
			int ret = initHandledState();

			if (sl != null)
				ret = updateHandledState(ret, sl.statsReportEvents(sock, param, h.reqID, ret, events));
			
			int i = 0;
			// The primary listener runs first, then the extras in order until proceed(ret) says
			// stop; the el != sl check keeps a listener that is also in extraListen from seeing
			// the event twice.
			while (extraListen != null && i < extraListen.size()) {
				if (!proceed(ret)) break;
				
				StatsHostListener el = (StatsHostListener) extraListen.elementAt(i);
				
				if (el != sl)
					ret = updateHandledState(ret, el.statsReportEvents(sock, param, h.reqID, ret, events));
				i++;
			}
		} catch(IOException e) {
			ErrorMgr.warn("Stats", 
								"got IOException in statsReportEvents " + 
										e.getMessage(), e);
			sock.close("problems reading from server", 
						23);
		}
	}

	public void reportAck(FLAPSock sock, StatsHostListener l,
									Object param){
		Log.log(MODULE, Log.DB1, "writing statsReportAck SNAC");
		OutputBuffer w = new OutputBuffer(100);
		try {
			// Nothing is written into the buffer, so the ack is queued with an empty body.
			dispatcher.queueOutput(sock, l, param,
								11, 4,
								null, w.bytes());
		} catch(IOException e) {
			ErrorMgr.warn("Stats", 
								"got IOException in statsReportAck " + 
										e.getMessage(), e);
			sock.close("problems writing to server", 
						28);
		}
	}	
	
	public void decodeSNAC(FLAPSock sock, SNACHeader h, DataInputStream r,
							Listener l,
							Object param, Vector extraListen)
							throws IOException {	
		// Subtype 1 goes to the shared error decoder; anything other than 1 or 3 closes the
		// connection.
		if (h.subtype == 1)
			decodeSnacError(sock, h, r, l, param, extraListen);
		else if (h.subtype == 3)
			decodeReportEvents(sock, h, r, l, param, extraListen);
		else {
			ErrorMgr.warn("Stats", " got unrecognized SNAC " + 
								h + " ignoring");
			sock.close("server sending bad data", 
						23);
		}
	}
}
