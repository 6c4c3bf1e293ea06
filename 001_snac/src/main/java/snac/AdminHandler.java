/*
 * Client side of an admin exchange. It sends info queries, change requests, and account confirm
 * and delete requests, queued with 7 and subtypes 2, 4, 6 and 8. It decodes the matching replies,
 * subtypes 3, 5, 7 and 9, into AdminListener calls. Each sender writes its records to buf.d and
 * hands buf.bytes() to the dispatcher together with the caller's handler and data. Each decoder
 * reads the whole body and offers it first to the request's own listener, then to the general
 * listeners while the handled state allows. On an IOException it warns and closes the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class AdminHandler extends SnacHandler
{
    private static final String MODULE = "SNAC";

    /**
     * Stores the dispatcher that every sender queues through, then registers this handler under 7
     * and 1 so that matching SNACs reach decodeSNAC.
     */
    public AdminHandler(DispatcherListener dispatcher)
    {
	this.dispatcher = dispatcher;
	dispatcher.registerSNACHandler(7, 1,
				       this);
    }

    /**
     * Writes each entry of types back to back as the body and queues it with subtype 2; an empty
     * TLV gives an empty body. Every element must be a SnacTlv or the cast fails.
     */
    public void infoQuery(FLAPSock sock, AdminListener reqHandler,
			  Object reqData, TLV types)
    {
	Log.log(MODULE, Log.DB1, "writing adminInfoQuery SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    for(int i=0; i<types.size(); i++)
		((SnacTlv)types.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7, 
				   2, null, buf.bytes());
	}
	catch(IOException e) {
	    // A failure while writing or queueing aborts the request and closes the socket with code
	    // 28, the code every sender in this class uses.
	    ErrorMgr.warn("Admin", "got IOException in adminInfoQuery "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * Reads SnacAdmininfo records until available() reports zero, so the body must consist of
     * whole records. The handled state starts from initHandledState and the requester's listener,
     * if any, updates it first. Each general listener is then called in order until proceed says
     * stop. For example, with requester A and general listeners B and C, A runs, then B, and C
     * runs only if proceed still holds after B.
     */
    private void decodeInfoReply(FLAPSock sock, SNACHeader header,
				 DataInputStream data, Listener reqHandler,
				 Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminInfoReply SNAC");
	AdminListener adminHandler = (AdminListener)reqHandler;
	try {
	    Vector infos = new Vector();
	    while(data.available() > 0)
		infos.addElement(new SnacAdmininfo(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminInfoReply(sock, reqData, header.reqID,
						   handled, infos));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		// Checked before each general listener, so one listener can stop the rest; the requester's
		// own call is never gated.
		if(!proceed(handled))
		    break;
		AdminListener handler = (AdminListener)genHandlers.elementAt(i);
		// The identity check skips the requester when it is also a general listener, so that
		// listener sees each reply once.
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminInfoReply(sock, reqData,
						       header.reqID, handled,
						       infos));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin", "got IOException in adminInfoReply "
			  + e.getMessage(), e);
	    // Read failures close the socket with code 23, the code every decoder here uses, instead
	    // of letting the exception reach the caller.
	    sock.close("problems reading from server",
		       23);
	}
    }

    /**
     * Same layout as infoQuery but queued with subtype 4; each update is written in order, and its
     * reply is decoded as subtype 5.
     */
    public void infoChangeRequest(FLAPSock sock, AdminListener reqHandler,
				  Object reqData, TLV updates)
    {
	Log.log(MODULE, Log.DB1, "writing adminInfoChangeRequest SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    for(int i=0; i<updates.size(); i++)
		((SnacTlv)updates.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7, 
				   4,
				   null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminInfoChangeRequest "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * Mirrors decodeInfoReply: the body is a run of SnacAdmininfo records passed whole to
     * adminInfoChangeReply, with the same requester-first order.
     */
    private void decodeInfoChangeReply(FLAPSock sock, SNACHeader header,
				       DataInputStream data, Listener reqHandler,
				       Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminInfoChangeReply SNAC");
	AdminListener adminHandler = (AdminListener)reqHandler;
	try {
	    Vector infos = new Vector();
	    while(data.available() > 0)
		infos.addElement(new SnacAdmininfo(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminInfoChangeReply(sock, reqData, 
							 header.reqID,handled,
							 infos));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		if(!proceed(handled))
		    break;
		AdminListener handler = (AdminListener)genHandlers.elementAt(i);
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminInfoChangeReply(sock, reqData,
							     header.reqID,
							     handled, infos));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminInfoChangeReply "
			  + e.getMessage(), e);
	    sock.close("problems reading from server",
		       23);
	}
    }

    /**
     * Sends an empty body with subtype 6, because nothing is written to buf; the only call that
     * can raise the caught IOException is queueOutput.
     */
    public void acctConfirmRequest(FLAPSock sock, AdminListener reqHandler,
				   Object reqData)
    {
	Log.log(MODULE, Log.DB1, "writing adminAcctConfirmRequest SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7,
				   6, 
				   null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctConfirmRequest "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * The body starts with an unsigned 16-bit code (0 to 65535), which is read before the SnacTlv
     * entries that fill the rest. Both go to adminAcctConfirmReply.
     */
    private void decodeAcctConfirmReply(FLAPSock sock, SNACHeader header,
					DataInputStream data, Listener reqHandler,
					Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminAcctConfirmReply SNAC");
	AdminListener adminHandler = (AdminListener)reqHandler;
	try {
	    int code = data.readUnsignedShort();
	    TLV tlv = new TLV();
	    while(data.available() > 0)
		tlv.addElement(new SnacTlv(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminAcctConfirmReply(sock, reqData, 
							  header.reqID,
							  handled, code, tlv));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		if(!proceed(handled))
		    break;
		AdminListener handler = (AdminListener)genHandlers.elementAt(i);
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminAcctConfirmReply(sock, reqData,
							      header.reqID,
							      handled, code, tlv));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctConfirmReply "
			  + e.getMessage(), e);
	    sock.close("problems reading from server",
		       23);
	}
    }

    /**
     * Writes the given TLVs as the body and queues subtype 8.
     */
    public void acctDeleteRequest(FLAPSock sock, AdminListener reqHandler,
				  Object reqData, TLV tlv)
    {
	Log.log(MODULE, Log.DB1, "writing adminAcctDeleteRequest SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    for(int i=0; i<tlv.size(); i++)
		((SnacTlv)tlv.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7,
				   8, 
				   null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctDeleteRequest "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * Unlike the confirm reply, the body has no leading code and is read entirely as SnacTlv
     * entries.
     */
    private void decodeAcctDeleteReply(FLAPSock sock, SNACHeader header,
				       DataInputStream data, Listener reqHandler,
				       Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminAcctDeleteReply SNAC");
	AdminListener adminHandler = (AdminListener)reqHandler;
	try {
	    TLV tlv = new TLV();
	    while(data.available() > 0)
		tlv.addElement(new SnacTlv(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminAcctDeleteReply(sock, reqData, 
							 header.reqID,
							 handled, tlv));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		if(!proceed(handled))
		    break;
		AdminListener handler = (AdminListener)genHandlers.elementAt(i);
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminAcctDeleteReply(sock, reqData,
							     header.reqID,
							     handled, tlv));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctDeleteReply "
			  + e.getMessage(), e);
	    sock.close("problems reading from server",
		       23);
	}
    }

    /**
     * Picks a decoder by subtype: 1 goes to decodeSnacError and 3, 5, 7 and 9 go to the reply
     * decoders. Any other value, including the request subtypes this class sends, triggers a
     * warning and closes the socket with code 23. For example, subtype 3 reaches decodeInfoReply,
     * while subtype 2 closes the connection.
     */
    public void decodeSNAC(FLAPSock sock, SNACHeader header,
			   DataInputStream data, Listener reqHandler,
			   Object reqData, Vector genHandlers)
     throws IOException
    {
	if(header.subtype == 1)
	    decodeSnacError(sock, header, data, reqHandler, reqData,
			    genHandlers);
	else if(header.subtype == 3)
	    decodeInfoReply(sock, header, data, reqHandler, reqData,
			    genHandlers);
	else if(header.subtype == 5)
	    decodeInfoChangeReply(sock, header, data, reqHandler, reqData,
				  genHandlers);
	else if(header.subtype == 7)
	    decodeAcctConfirmReply(sock, header, data, reqHandler, reqData,
				   genHandlers);
	else if(header.subtype == 9)
	    decodeAcctDeleteReply(sock, header, data, reqHandler, reqData,
				  genHandlers);
	else {
	    ErrorMgr.warn("Admin", " got unrecognized SNAC " +
			  header + " ignoring");
	    sock.close("server sending bad data", 
		       23);
	}
    }
}
