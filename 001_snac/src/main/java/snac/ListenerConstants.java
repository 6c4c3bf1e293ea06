package snac;

/**
 * Return constants used by the SNAC Listener-type interfaces.
 */
interface ListenerConstants extends SnacConstants {
	// For all listeners, the value returned for their method signals the status
	// of how the callback was handled.  How a callback is handled makes a difference
	// in whether a SNAC message is fully acted upon or not.
	int CALLBACK_NOT_YET_HANDLED = 0;
	// This should be returned by a listener if they did all the processing for the
	// message that they think needs to be done; other listeners should go ahead and
	// process the message anyway, just in case they think of things the earlier
	// listener hasn't, but can detect that the message was at least processed by
	// someone else.
	int CALLBACK_HANDLED= 1;
	// This should be returned by a listener that thinks that not only was
	// the message processed by someone else, but that it has been fully grokked and no
	// one needs to see it but them.
	int CALLBACK_HANDLED_DECISIVELY = 2;
}
