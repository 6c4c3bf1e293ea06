/*
 * Contract for opening a socket to a destination host and port, directly or through a proxy, with
 * hooks to load and clear settings from key bindings and to offer a settings sheet.
 */
package proxy;

import java.io.IOException;
import java.net.Socket;

import uiutil.ChangeListener;
import uiutil.PropertySheet;

import util.KeyBindings;

public interface ProxyConnector
{
    String USERNAME_KEY = "username";
    String PASSWORD_KEY = "password";

    public String getProxyName();
    public void configure(KeyBindings bindings);
    public void unconfigure(KeyBindings bindings);
    public Socket makeConnection(String destHost, int destPort)
	 throws IOException, ProxyConnectorException;
    public boolean hasPropertySheet();
    public PropertySheet getPropertySheet(KeyBindings bindings,
					  ChangeListener changeListener);
}
