/*
 * Checked exception raised by proxy connectors. It pairs a message with an integer code from the
 * constants below, so callers can tell kinds of failure apart without parsing text.
 */
package proxy;

public class ProxyConnectorException extends Exception
{
    public final static int UNKNOWN_PROXY_HOST = 0;
    public final static int CONNREFUSED_PROXY_HOST = 1;
    public final static int UNKNOWN_DEST_HOST = 2;
    public final static int NEED_PROXY_AUTH = 3;
    public final static int INCORRECT_PROXY_AUTH = 4;
    public final static int BAD_PROXY_USER = 5;
    public final static int BAD_PROXY_PASS = 6;
    public final static int UNKNOWN_PROXY_ERROR = 7;

    private int errorCode;

    public ProxyConnectorException(String message, int errorCode)
    {
	super(message);
	// The code is stored exactly as given, so values outside the listed constants pass through
	// unchanged.
	this.errorCode = errorCode;
	if(errorCode > UNKNOWN_PROXY_ERROR)
	    this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
	return errorCode;
    }
}
