package snac;

import flap.FLAPSock;

/**
 * This is the interface for the Dispatcher class. Methods are needed
 * to register a SNAC format of a particular type with the dispatcher,
 * and to queue up output data to be sent.
 *
 */

public interface
DispatcherListener {

    
    /**
     *  Queues up output to be sent to the given socket.
     *
     *  @param	sock	socket to send to
     *  @param	listener caller's listener interface
     *  @param 	netState	network-specific class for this connection
     *  @param	family	family to put into SNAC
     *  @param	subtype	subtype to put into SNAC header
     *  @param	reqID	reqID to put into SNAC header (or null)
     *	@param body	body of SNAC
     */

    public void
    queueOutput(FLAPSock sock, Listener listener, Object netState, int family,
		int subtype, TLV reqID, byte [] body); 

    
    /**
     *  Registers a module with this class as being the handler for this
     *  type of SNAC.
     *  @param family	SNAC family
     *  @param subtype  SNAC type
     *  @param handler  SnacHandler to be called when we see this type
     */
    
    public void
    registerSNACHandler(int family, int subtype, SnacHandler handler);
    
}
