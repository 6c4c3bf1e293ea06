package main;

import flap.FLAPSock;

/**
 * A Dispatcher-derived class that only handles client connections.
 */
public class ClientDispatcher extends Dispatcher {

	ClientDispatcher() {
		super(true);
	}

    /**
     * Put this FLAP under management. This is used to manage a connection
     * that's been transferred over.
     */
    public synchronized void takeoverFLAP(FLAPSock ball) {
        // The socket is keyed to itself. setListener then routes its events to this dispatcher.
        openConnections.put(ball, ball);
        ball.setListener(this);
    }
}
