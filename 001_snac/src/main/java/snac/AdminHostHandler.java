/*
 * Host side of the admin exchange. It decodes requests with subtypes 2, 4, 6 and 8 into
 * AdminHostListener calls and queues replies with 7 and subtypes 3, 5, 7 and 9 through the
 * dispatcher. Each decoder parses the body and offers it first to the request's own listener, then
 * to each general listener in order until proceed says stop, skipping the requester. Each sender
 * writes its records to buf.d and queues buf.bytes(). On a failure the handler warns and closes
 * the socket with code 28 after a write or 23 after a read.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class AdminHostHandler extends SnacHandler
{
    private static final String MODULE = "SNAC";

    public AdminHostHandler(DispatcherListener dispatcher)
    {
	this.dispatcher = dispatcher;
	// Registers under the same 7 and 1 as AdminHandler, so that incoming SNACs of that kind reach
	// this decodeSNAC.
	dispatcher.registerSNACHandler(7, 1,
				       this);
    }

    /**
     * Reads the body as SnacTlv entries until available() reports zero and passes the whole TLV to
     * each adminInfoQuery call.
     */
    private void decodeInfoQuery(FLAPSock sock, SNACHeader header,
				 DataInputStream data, Listener reqHandler,
				 Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminInfoQuery SNAC");
	AdminHostListener adminHandler = (AdminHostListener)reqHandler;
	try {
	    TLV types = new TLV();
	    while(data.available() > 0)
		types.addElement(new SnacTlv(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminInfoQuery(sock, reqData, 
						   header.reqID, handled,
						   types));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		// Gated before each general listener, so a listener whose result makes proceed false stops
		// the rest.
		if(!proceed(handled))
		    break;
		AdminHostListener handler = (AdminHostListener)genHandlers.elementAt(i);
		// The identity comparison keeps the requester from receiving the same query twice.
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminInfoQuery(sock, reqData,
						       header.reqID, handled,
						       types));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminInfoQuery "
			  + e.getMessage(), e);
	    sock.close("problems reading from server",
		       23);
	}
    }

    /**
     * Writes each SnacAdmininfo in infos back to back as a subtype 3 body, the layout
     * decodeInfoReply reads. Every element must be a SnacAdmininfo.
     */
    public void infoReply(FLAPSock sock, AdminHostListener reqHandler,
			  Object reqData, Vector infos)
    {
	Log.log(MODULE, Log.DB1, "writing adminInfoReply SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    for(int i=0; i<infos.size(); i++)
		((SnacAdmininfo)infos.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7, 
				   3, null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin", "got IOException in adminInfoReply "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * Same flow as decodeInfoQuery: all remaining bytes become SnacTlv updates for
     * adminInfoChangeRequest.
     */
    private void decodeInfoChangeRequest(FLAPSock sock, SNACHeader header,
					 DataInputStream data, Listener reqHandler,
					 Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminInfoChangeRequest SNAC");
	AdminHostListener adminHandler = (AdminHostListener)reqHandler;
	try {
	    TLV updates = new TLV();
	    while(data.available() > 0)
		updates.addElement(new SnacTlv(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminInfoChangeRequest(sock, reqData, 
							   header.reqID,
							   handled, updates));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		if(!proceed(handled))
		    break;
		AdminHostListener handler = (AdminHostListener)genHandlers.elementAt(i);
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminInfoChangeRequest(sock, reqData,
							       header.reqID, handled,
							       updates));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminInfoChangeRequest "
			  + e.getMessage(), e);
	    sock.close("problems reading from server",
		       23);
	}
    }

    /**
     * Subtype 5 reply with the same record layout as infoReply, read by decodeInfoChangeReply.
     */
    public void infoChangeReply(FLAPSock sock, AdminHostListener reqHandler,
				Object reqData, Vector infos)
    {
	Log.log(MODULE, Log.DB1, "writing adminInfoChangeReply SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    for(int i=0; i<infos.size(); i++)
		((SnacAdmininfo)infos.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7, 
				   5, null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin", "got IOException in adminInfoChangeReply "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * The body is not read, which matches the empty body that acctConfirmRequest writes. With no
     * reads there is nothing to catch, so this decoder has no try block.
     */
    private void decodeAcctConfirmRequest(FLAPSock sock, SNACHeader header,
					  DataInputStream data, Listener reqHandler,
					  Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminAcctConfirmRequest SNAC");
	AdminHostListener adminHandler = (AdminHostListener)reqHandler;
	
	int handled = initHandledState();
	if(adminHandler != null)
	    handled = 
	     updateHandledState(handled, adminHandler.
				adminAcctConfirmRequest(sock, reqData, 
							header.reqID,handled));
	for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
	    if(!proceed(handled))
		break;
	    AdminHostListener handler = (AdminHostListener)genHandlers.elementAt(i);
	    if(handler != adminHandler)
		handled = 
		 updateHandledState(handled, handler.
				    adminAcctConfirmRequest(sock, reqData,
							    header.reqID, handled));
	}
    }

    /**
     * The code is written as a 16-bit short before the TLVs, the order decodeAcctConfirmReply
     * reads back. writeShort keeps only the low 16 bits, so 70000 arrives as 4464 (70000 minus
     * 65536).
     */
    public void acctConfirmReply(FLAPSock sock, AdminHostListener reqHandler,
				 Object reqData, int code, TLV tlv)
    {
	Log.log(MODULE, Log.DB1, "writing adminAcctConfirmReply SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    buf.d.writeShort(code);
	    for(int i=0; i<tlv.size(); i++)
		((SnacTlv)tlv.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7,
				   7, 
				   null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctConfirmReply "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * All remaining bytes become SnacTlv entries and are offered to adminAcctDeleteRequest in the
     * usual requester-first order.
     */
    private void decodeAcctDeleteRequest(FLAPSock sock, SNACHeader header,
					 DataInputStream data, Listener reqHandler,
					 Object reqData, Vector genHandlers)
     throws IOException
    {
	Log.log(MODULE, Log.DB1, "got adminAcctDeleteRequest SNAC");
	AdminHostListener adminHandler = (AdminHostListener)reqHandler;
	try {
	    TLV tlv = new TLV();
	    while(data.available() > 0)
		tlv.addElement(new SnacTlv(data));
	    
	    int handled = initHandledState();
	    if(adminHandler != null)
		handled = 
		 updateHandledState(handled, adminHandler.
				    adminAcctDeleteRequest(sock, reqData, 
							   header.reqID, handled,
							   tlv));
	    for(int i=0; genHandlers!=null && i<genHandlers.size(); i++) {
		if(!proceed(handled))
		    break;
		AdminHostListener handler = (AdminHostListener)genHandlers.elementAt(i);
		if(handler != adminHandler)
		    handled = 
		     updateHandledState(handled, handler.
					adminAcctDeleteRequest(sock, reqData,
							       header.reqID,
							       handled, tlv));
	    }
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctDeleteRequest "
			  + e.getMessage(), e);
	    sock.close("problems reading from server",
		       23);
	}
    }
    
    /**
     * Subtype 9 body made only of TLVs, with no leading code, matching decodeAcctDeleteReply.
     */
    public void acctDeleteReply(FLAPSock sock, AdminHostListener reqHandler,
				Object reqData, TLV tlv)
    {
	Log.log(MODULE, Log.DB1, "writing adminAcctDeleteReply SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    for(int i=0; i<tlv.size(); i++)
		((SnacTlv)tlv.elementAt(i)).write(buf.d);
	    dispatcher.queueOutput(sock, reqHandler, reqData,
				   7,
				   9, 
				   null, buf.bytes());
	}
	catch(IOException e) {
	    ErrorMgr.warn("Admin",
			  "got IOException in adminAcctDeleteReply "
			  + e.getMessage(), e);
	    sock.close("problems writing to server",
		       28);
	}
    }

    /**
     * Routes subtype 1 to decodeSnacError and the request subtypes 2, 4, 6 and 8 to their
     * decoders. Any other value, including the reply subtypes this class sends, warns and closes
     * the socket with code 23.
     */
    public void decodeSNAC(FLAPSock sock, SNACHeader header,
			   DataInputStream data, Listener reqHandler,
			   Object reqData, Vector genHandlers)
     throws IOException
    {
	if(header.subtype == 1)
	    decodeSnacError(sock, header, data, reqHandler, reqData,
			    genHandlers);
	else if(header.subtype == 2)
	    decodeInfoQuery(sock, header, data, reqHandler, reqData,
			    genHandlers);
	else if(header.subtype == 4)
	    decodeInfoChangeRequest(sock, header, data, reqHandler, reqData,
				    genHandlers);
	else if(header.subtype == 6)
	    decodeAcctConfirmRequest(sock, header, data, reqHandler, reqData,
				     genHandlers);
	else if(header.subtype == 8)
	    decodeAcctDeleteRequest(sock, header, data, reqHandler, reqData,
				    genHandlers);
	else {
	    ErrorMgr.warn("Admin", " got unrecognized SNAC " +
			  header + " ignoring");
	    sock.close("server sending bad data", 
		       23);
	}
    }
}
