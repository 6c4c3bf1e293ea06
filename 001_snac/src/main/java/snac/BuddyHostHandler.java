package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 *  Handles SNACs within the Buddy List family (family 3). Calls the
 *  appropriate BuddyHostListener's callback when a SNAC is decoded, and
 *  provides send methods to other modules that want to send a SNAC within 
 *  this family.
 *
 */

public class
BuddyHostHandler extends SnacHandler {
    
    /**
     *  Module name used for Log output
     */
    private static final String	MODULE		= "SNAC";


    /**
     *  Creates the handler (needs no state, only setup for handler
     *  interface).
     *  @param disp		Dispatcher to register with
     */

    public
    BuddyHostHandler(
	DispatcherListener		disp
    ) {
	// The dispatcher is kept so that every send method can queue its output through it.
	dispatcher = disp;
	// Only family 3, subtype 1 is registered here, but decodeSNAC handles every client subtype of
	// the family, so all family 3 SNACs presumably reach it through this one registration.
	disp.registerSNACHandler(3, 1, this);
    }


    /**
     *  Decodes the buddy rights query SNAC request and calls the
     *  callback.
     *  @param sock		socket to associate this data with
     *  @param header		SNAC header
     *  @param input		body input stream
     *  @param primary		primary listener
     *  @param netState 	network-specific data
     *  @param listeners	vector of other listeners
     */

    private void
    decodeRightsQuery(
	FLAPSock		sock,
	SNACHeader		header,
	DataInputStream		input,
	Listener		primary, 
	Object			netState,
	Vector			listeners
      ) throws IOException {

	BuddyHostListener	listener;
	int			ret;
	int			i;
    
	Log.log(MODULE, Log.DB1, "got buddyRightsQuery SNAC");
	listener = (BuddyHostListener) primary;
	ret = initHandledState();

	if (listener != null) {
	    ret = updateHandledState(ret, listener.buddyRightsQuery(sock, 
				netState, header.reqID, ret));
	}

	// The primary listener is called first, then each other listener in order until proceed() says
	// to stop; each call is passed the state built up so far.
	for (i = 0; listeners != null && i < listeners.size() && 
				proceed(ret); i++) {
	    // The primary listener may also be in the vector; this identity check keeps it from being
	    // called twice for the same SNAC.
	    if ((BuddyHostListener) listeners.elementAt(i) != listener) {
		ret = updateHandledState(ret, 
			((BuddyHostListener) 
			       listeners.elementAt(i)).buddyRightsQuery(sock, 
				netState, header.reqID, ret));
	    }
	}

    }


    /**
     *  Sends a buddy rights response (subtype 3). This function constructs
     *  the body from the passed TLVs.
     *  @param sock		socket
     *  @param listener		listener who's waiting for this event
     *  @param netState 	network-specific data
     *  @param tlv		array of TLVs to be written
     */

    public void
    rightsReply(
	FLAPSock		sock,
	BuddyHostListener	listener,
	Object			netState,
	TLV			tlv
      ) {

	OutputBuffer	output;
	int		i;

	Log.log(MODULE, Log.DB1, "writing buddyRightsReply SNAC");

	// 100 bytes is only the starting size handed to OutputBuffer.
	output = new OutputBuffer(100);


	try {
	    // Each element of tlv must be a SnacTlv; it is written in order with no count or length in
	    // front.
	    for (i = 0; i < tlv.size(); i++) {
		((SnacTlv) tlv.elementAt(i)).write(output.d);
	    }

	    // A null reqID is passed, leaving the request ID of the outgoing SNAC to the dispatcher.
	    dispatcher.queueOutput(sock, listener, netState, 3, 
			   3, null, output.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyRightsReply " + 
				    e.getMessage(), e);
	    // A failure while building or queueing the reply closes the whole connection instead of
	    // dropping just this SNAC.
	    sock.close("problems writing to server", 28);
	}

    }


    /**
     *  Decodes the buddy add buddies SNAC request and calls the
     *  callback.
     *  @param sock		socket to associate this data with
     *  @param header		SNAC header
     *  @param input		body input stream
     *  @param primary		primary listener
     *  @param netState 	network-specific data
     *  @param listeners	vector of other listeners
     */

    private void
    decodeAddBuddies(
	FLAPSock		sock,
	SNACHeader		header,
	DataInputStream		input,
	Listener		primary, 
	Object			netState,
	Vector			listeners
      ) throws IOException {

	BuddyHostListener	listener;
	Vector			buddies;
	int			ret;
	int			i;
    
	Log.log(MODULE, Log.DB1, "got buddyAddBuddies SNAC");
	listener = (BuddyHostListener) primary;

	try {
	    buddies = new Vector();

	    // The body is a run of nicknames with no count in front, so the loop reads until the
	    // stream is empty; an empty body yields an empty vector and the listeners are still
	    // called.
	    while (input.available() > 0) {
		buddies.addElement(new SnacNickname(input));
	    }

	    // The handled state is set up only after the whole body has parsed, so a bad nickname
	    // closes the socket before any listener is called.
	    ret = initHandledState();

	    if (listener != null) {
		ret = updateHandledState(ret, listener.buddyAddBuddies(sock, 
				netState, header.reqID, ret, buddies));
	    }

	    // The proceed() check runs before each listener, so once a listener's result stops
	    // dispatch, no later listener sees the SNAC.
	    for (i = 0; listeners != null && i < listeners.size(); i++) {
    		if (!proceed(ret)) {
		    break;
		}

		// Skips the primary listener if it is also registered in the vector, so it gets each SNAC
		// only once.
		if ((BuddyHostListener) listeners.elementAt(i) != listener) {
		    ret = updateHandledState(ret, 
			    ((BuddyHostListener) 
				   listeners.elementAt(i)).buddyAddBuddies(sock, 
					netState, header.reqID, ret, buddies));
		}
	    }

	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyAddBuddies " + 
				    e.getMessage(), e);
	    // A read failure closes the socket rather than rethrowing, so the caller never sees this
	    // IOException.
	    sock.close("problems reading from server", 23);
	}

    }


    /**
     *  Decodes the buddy delete buddies SNAC request and calls the
     *  callback.
     *  @param sock		socket to associate this data with
     *  @param header		SNAC header
     *  @param input		body input stream
     *  @param primary		primary listener
     *  @param netState 	network-specific data
     *  @param listeners	vector of other listeners
     */

    private void
    decodeDelBuddies(
	FLAPSock		sock,
	SNACHeader		header,
	DataInputStream		input,
	Listener		primary, 
	Object			netState,
	Vector			listeners
      ) throws IOException {

	BuddyHostListener	listener;
	Vector			buddies;
	int			ret;
	int			i;
    
	Log.log(MODULE, Log.DB1, "got buddyDelBuddies SNAC");
	listener = (BuddyHostListener) primary;

	try {
	    buddies = new Vector();

	    // As in decodeAddBuddies, the nickname list has no count and runs to the end of the body;
	    // an empty body still reaches the listeners with no buddies.
	    while (input.available() > 0) {
		buddies.addElement(new SnacNickname(input));
	    }

	    ret = initHandledState();

	    if (listener != null) {
		ret = updateHandledState(ret, listener.buddyDelBuddies(sock, 
				netState, header.reqID, ret, buddies));
	    }

	    // Same dispatch order as for adds: the primary listener first, then the others until
	    // proceed() stops it.
	    for (i = 0; listeners != null && i < listeners.size(); i++) {
    		if (!proceed(ret)) {
		    break;
		}

		if ((BuddyHostListener) listeners.elementAt(i) != listener) {
		    ret = updateHandledState(ret, 
			    ((BuddyHostListener) 
				   listeners.elementAt(i)).buddyDelBuddies(sock, 
					netState, header.reqID, ret, buddies));
		}
	    }

	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyDelBuddies " + 
				    e.getMessage(), e);
	    sock.close("problems reading from server", 23);
	}

    }


    /**
     *  Decodes the buddy watcher list query SNAC request and calls the
     *  callback.
     *  @param sock		socket to associate this data with
     *  @param header		SNAC header
     *  @param input		body input stream
     *  @param primary		primary listener
     *  @param netState 	network-specific data
     *  @param listeners	vector of other listeners
     */

    private void
    decodeWatcherListQuery(
	FLAPSock		sock,
	SNACHeader		header,
	DataInputStream		input,
	Listener		primary, 
	Object			netState,
	Vector			listeners
      ) throws IOException {

	BuddyHostListener	listener;
	int			ret;
	int			i;
    
	Log.log(MODULE, Log.DB1, "got buddyWatcherListQuery SNAC");
	listener = (BuddyHostListener) primary;
	ret = initHandledState();

	if (listener != null) {
	    ret = updateHandledState(ret, listener.buddyWatcherListQuery(sock, 
				netState, header.reqID, ret));
	}

	// Same pattern as decodeRightsQuery: the primary listener first, then the others, skipping the
	// primary, while proceed() allows it.
	for (i = 0; listeners != null && i < listeners.size() && 
				proceed(ret); i++) {
	    if ((BuddyHostListener) listeners.elementAt(i) != listener) {
		ret = updateHandledState(ret, 
			((BuddyHostListener) 
			       listeners.elementAt(i)).buddyWatcherListQuery(sock, 
				netState, header.reqID, ret));
	    }
	}

    }


    /**
     *  Sends a buddy watcher list response (subtype 7). This function
     *  constructs the body from the passed data.
     *  @param sock		socket
     *  @param listener		listener who's waiting for this event
     *  @param netState 	network-specific data
     *  @param watchers		number of watchers, written as a short
     *  @param buddies		nicknames of the watchers
     */

    public void
    watcherListResponse(
	FLAPSock		sock,
	BuddyHostListener	listener,
	Object			netState,
	int			watchers,
	Vector			buddies
      ) {

	OutputBuffer	output;
	int		i;

	Log.log(MODULE, Log.DB1, "writing buddyWatcherListResponse SNAC");

	output = new OutputBuffer(100);


	try {
	    // writeShort keeps only the low 16 bits, so a watcher count of 70000 goes out as 4464; the
	    // count is written as given and is not checked against buddies.size().
	    output.d.writeShort(watchers);

	    // Each element must be a SnacNickname; any other type throws ClassCastException, which the
	    // IOException handler does not catch.
	    for (i = 0; i < buddies.size(); i++) {
		((SnacNickname) buddies.elementAt(i)).write(output.d);
	    }

	    dispatcher.queueOutput(sock, listener, netState, 3, 
		       7, null, output.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyWatcherListResponse " + 
				    e.getMessage(), e);
	    sock.close("problems writing to server", 28);
	}

    }


    /**
     *  Decodes the buddy watcher subrequest SNAC request and calls the
     *  callback.
     *  @param sock		socket to associate this data with
     *  @param header		SNAC header
     *  @param input		body input stream
     *  @param primary		primary listener
     *  @param netState 	network-specific data
     *  @param listeners	vector of other listeners
     */

    private void
    decodeWatcherSubRequest(
	FLAPSock		sock,
	SNACHeader		header,
	DataInputStream		input,
	Listener		primary, 
	Object			netState,
	Vector			listeners
      ) throws IOException {

	BuddyHostListener	listener;
	int			ret;
	int			flag;
	int			i;
    
	Log.log(MODULE, Log.DB1, "got buddyWatcherSubRequest SNAC");
	listener = (BuddyHostListener) primary;

	try {
	    // The request body is a single unsigned 16-bit flag, so values range from 0 to 65535; a
	    // body shorter than two bytes throws and closes the socket.
	    flag = input.readUnsignedShort();
	    ret = initHandledState();

	    if (listener != null) {
		ret = updateHandledState(ret, listener.buddyWatcherSubRequest(sock, 
				netState, header.reqID, ret, flag));
	    }

	    for (i = 0; listeners != null && i < listeners.size(); i++) {
    		if (!proceed(ret)) {
		    break;
		}

		if ((BuddyHostListener) listeners.elementAt(i) != listener) {
		    ret = updateHandledState(ret, 
			    ((BuddyHostListener) 
				   listeners.elementAt(i)).buddyWatcherSubRequest(sock, 
					netState, header.reqID, ret, flag));
		}
	    }

	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", 
			  "got IOException in buddyWatcherSubRequest " + 
			  e.getMessage(), 
			  e);
	    sock.close("problems reading from server", 23);
	}

    }
    

    /**
     *  Sends a buddy watcher notification (subtype 9). This function
     *  constructs the body from the passed data.
     *  @param sock		socket
     *  @param listener		listener who's waiting for this event
     *  @param netState 	network-specific data
     *  @param buddies		array of buddies who's status has changed
     */

    public void
    watcherNotification(
	FLAPSock		sock,
	BuddyHostListener	listener,
	Object			netState,
	Vector			buddies
      ) {

	OutputBuffer	output;
	int		i;

	Log.log(MODULE, Log.DB1, "writing buddyWatcherNotification SNAC");

	output = new OutputBuffer(100);


	try {
	    // Elements must be SnacNicknameWdelta; they are written back to back with no count, so the
	    // receiver reads until the body ends.
	    for (i = 0; i < buddies.size(); i++) {
		((SnacNicknameWdelta) buddies.elementAt(i)).write(output.d);
	    }

	    dispatcher.queueOutput(sock, listener, netState, 3, 
		       9, null, output.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyWatcherNotification " + 
				    e.getMessage(), e);
	    sock.close("problems writing to server", 28);
	}

    }
    

    /**
     *  Sends a buddy reject notification (subtype 10). This function
     *  constructs the body from the passed data.
     *  @param sock		socket
     *  @param listener		listener who's waiting for this event
     *  @param netState 	network-specific data
     *  @param buddies		array of buddies who's rejected this user
     */

    public void
    rejectNotification(
	FLAPSock		sock,
	BuddyHostListener	listener,
	Object			netState,
	Vector			buddies
      ) {

	OutputBuffer	output;
	int		i;

	Log.log(MODULE, Log.DB1, "writing buddyRejectNotification SNAC");

	output = new OutputBuffer(100);


	try {
	    // Elements must be SnacNickname, written back to back with no count in front.
	    for (i = 0; i < buddies.size(); i++) {
		((SnacNickname) buddies.elementAt(i)).write(output.d);
	    }

	    dispatcher.queueOutput(sock, listener, netState, 3, 
		       10, null, output.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyRejectNotification " + 
				    e.getMessage(), e);
	    sock.close("problems writing to server", 28);
	}

    }


    /**
     *  Sends a buddy arrived notification (subtype 11). This function
     *  constructs the body from the passed data.
     *  @param sock		socket
     *  @param listener		listener who's waiting for this event
     *  @param netState 	network-specific data
     *  @param buddies		array of buddies who's logged on
     */

    public void
    arrived(
	FLAPSock		sock,
	BuddyHostListener	listener,
	Object			netState,
	Vector			buddies
      ) {

	OutputBuffer	output;
	int		i;

	Log.log(MODULE, Log.DB1, "writing buddyArrived SNAC");

	output = new OutputBuffer(100);


	try {
	    // Elements must be SnacNicknameWinfo; departed uses the same entry format, with subtype 12
	    // instead of 11.
	    for (i = 0; i < buddies.size(); i++) {
		((SnacNicknameWinfo) buddies.elementAt(i)).write(output.d);
	    }

	    dispatcher.queueOutput(sock, listener, netState, 3, 
				   11, null, output.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyArrived " + 
				    e.getMessage(), e);
	    sock.close("problems writing to server", 28);
	}

    }


    /**
     *  Sends a buddy departed notification (subtype 12). This function
     *  constructs the body from the passed data.
     *  @param sock		socket
     *  @param listener		listener who's waiting for this event
     *  @param netState 	network-specific data
     *  @param buddies		array of buddies who's logged off
     */

    public void
    departed(
	FLAPSock		sock,
	BuddyHostListener	listener,
	Object			netState,
	Vector			buddies
      ) {

	OutputBuffer	output;
	int		i;

	Log.log(MODULE, Log.DB1, "writing buddyDeparted SNAC");

	output = new OutputBuffer(100);


	try {
	    // Same entry format as arrived; only the subtype differs.
	    for (i = 0; i < buddies.size(); i++) {
		((SnacNicknameWinfo) buddies.elementAt(i)).write(output.d);
	    }

	    dispatcher.queueOutput(sock, listener, netState, 3, 
				   12, null, output.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Buddy", "got IOException in buddyDeparted " + 
				    e.getMessage(), e);
	    sock.close("problems writing to server", 28);
	}

    }


    /**
     *  Decodes the SNAC in to its component parts. Calls the 
     *  appropriate listener with the decoded data.
     *  @param sock		socket to associate this data with
     *  @param header		SNAC header
     *  @param input		body input stream
     *  @param primary		primary listener
     *  @param netState 	network-specific data
     *  @param listeners	vector of other listeners
     */

    public void
    decodeSNAC(
	FLAPSock		sock,
	SNACHeader		header,
	DataInputStream		input,
	Listener		primary, 
	Object			netState,
	Vector			listeners
      ) throws IOException {
	
	// Only subtypes 1, 2, 4, 5, 6 and 8 arrive from clients; 3, 7, 9, 10, 11 and 12 are replies
	// and notifications this handler sends, so receiving one of those is treated as bad data.
	if (header.subtype == 1) {
	    decodeSnacError(sock, header, input, primary, netState, listeners);
	} else  if (header.subtype == 2) {
	    decodeRightsQuery(sock, header, input, primary, netState, listeners);
	} else  if (header.subtype == 4) {
	    decodeAddBuddies(sock, header, input, primary, netState, listeners);
	} else  if (header.subtype == 5) {
	    decodeDelBuddies(sock, header, input, primary, netState, listeners);
	} else  if (header.subtype == 6) {
	    decodeWatcherListQuery(sock, header, input, primary, netState, listeners);
	} else  if (header.subtype == 8) {
	    decodeWatcherSubRequest(sock, header, input, primary, netState, listeners);
	} else {
	    // Any other subtype closes the connection rather than just skipping the body, since the
	    // rest of the stream cannot be trusted after an unknown SNAC.
	    ErrorMgr.warn("Buddy", " got unrecognized SNAC " + 
		header + " ignoring");
	    sock.close("server sending bad data", 23);
	}
    }

}
