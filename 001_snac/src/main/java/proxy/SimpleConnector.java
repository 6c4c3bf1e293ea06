/*
 * Direct connector that uses no proxy: it resolves the destination name itself, picks one of its
 * addresses and opens a plain socket to it. Configuration and the property sheet do nothing.
 */
package proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import uiutil.ChangeListener;
import uiutil.PropertySheet;

import util.KeyBindings;

public class SimpleConnector implements ProxyConnector
{
    public SimpleConnector()
    {
    }

    public Socket makeConnection(String destHost, int destPort)
     throws IOException, ProxyConnectorException
    {
	String destAddr = null;

	try {
	    InetAddress[] addrs = InetAddress.getAllByName(destHost);
	    // Math.random() is in [0,1), so scaling by the address count and truncating gives an index
	    // from 0 to length-1; with three addresses, 0.7 gives 2.1, which is index 2.
	    if(addrs != null)
		// pick one of the resolved addresses at random
		destAddr = addrs[(int)(Math.random()*addrs.length)].getHostAddress();
	    else destAddr = destHost;
	}
	catch(UnknownHostException e) {
	    // A name that cannot be resolved is reported with the UNKNOWN_DEST_HOST code, so callers
	    // handle it like the proxy connectors' errors.
	    throw new ProxyConnectorException("can't resolve address for " +
					      destHost,
					      ProxyConnectorException.
					      UNKNOWN_DEST_HOST);
	}

	return new Socket(destAddr, destPort);
    }

    public String getProxyName() { return "Simple"; }
    public void configure(KeyBindings bindings) {}
    public void unconfigure(KeyBindings bindings) {}
    public boolean hasPropertySheet() { return false; }

    public PropertySheet getPropertySheet(KeyBindings bindings,
					  ChangeListener changeListener)
    {
	return null;
    }
}
