package proxy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

/**
 * Connects through a SOCKS proxy (java.net does the protocol: version 5, or 4 where the proxy
 * answers only that). Its settings are Login.SOCKS: host, port, username, password and localDNS.
 * It is the Authenticator that hands the username and password to java.net.
 */
public class SOCKSConnector extends Authenticator implements ProxyConnector
{
    /**
     * Under Login: "true" looks the destination up on this machine, otherwise the proxy is given
     * the name. The old name of the key was SOCKS.useDNS.
     */
    final static String DNS_KEY = "localDNS";
    /**
     * Full name of the localDNS key as seen from the root bindings rather than from Login.SOCKS.
     */
    public final static String USEDNS_KEY = "SOCKS." + DNS_KEY;
    final static String HOST_KEY = "host";
    final static String PORT_KEY = "port";
    final static String DEFAULT_PORT = "1080";

    private String proxyHost;
    private int proxyPort;
    private String username;
    private String password;
    private boolean localDNS;

    public SOCKSConnector()
    {
    }

    public String getProxyName() { return "SOCKS"; }

    /**
     * bindings is Login.SOCKS, null when nothing was ever set there; an empty username counts as
     * none.
     */
    public void configure(KeyBindings bindings)
    {
	if(bindings == null) bindings = new KeyBindings();
	proxyHost = bindings.getValue(HOST_KEY);
	String port = bindings.getValue(PORT_KEY);
	// A missing or non-numeric port falls back to 1080.
	proxyPort = Integer.parseInt(JUtil.isInteger(port) ? port : DEFAULT_PORT);
	username = bindings.getValue(USERNAME_KEY);
	// An empty username is treated as none, so no credentials are offered, and an auth failure
	// then maps to NEED_PROXY_AUTH.
	if(username != null && username.length() == 0) username = null;
	password = bindings.getValue(PASSWORD_KEY);
	localDNS = JUtil.isTrue(bindings.getValue(DNS_KEY));
	// This becomes the default Authenticator for the whole JVM, so it is asked for every protocol,
	// not just SOCKS; unconfigure clears it again.
	Authenticator.setDefault(this);
    }

    public void unconfigure(KeyBindings bindings)
    {
	Authenticator.setDefault(null);
    }

    /** Asked by java.net when the proxy wants a username and password. */
    protected PasswordAuthentication getPasswordAuthentication()
    {
	// "SOCKS5" is the protocol name java.net gives when a SOCKS proxy asks for credentials; any
	// other request, such as HTTP, gets null from here.
	if(username == null || !"SOCKS5".equals(getRequestingProtocol()))
	    return null;
	// A username with no password is sent with an empty password.
	return new PasswordAuthentication(username, password == null ?
					  new char[0] : password.toCharArray());
    }

    /**
     * A refusal or failure at the destination's end ("SOCKS: Connection refused", ...) passes
     * through as IOException; the proxy's own failures carry their codes.
     */
    public Socket makeConnection(String destHost, int destPort)
     throws IOException, ProxyConnectorException
    {
	// The proxy host is resolved here, before any socket exists, so a missing or unknown host
	// fails with UNKNOWN_PROXY_HOST without a connect attempt.
	InetSocketAddress proxyAddr = null;
	if(proxyHost != null)
	    proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
	if(proxyAddr == null || proxyAddr.isUnresolved())
	    throw new ProxyConnectorException("can't resolve address for proxy " +
					      proxyHost,
					      ProxyConnectorException.
					      UNKNOWN_PROXY_HOST);

	InetSocketAddress destAddr;
	try {
	    // With localDNS the name is resolved here and a failure is UNKNOWN_DEST_HOST; otherwise
	    // the unresolved name goes to the proxy to look up.
	    if(localDNS)
		destAddr = new InetSocketAddress(InetAddress.getByName(destHost), destPort);
	    else destAddr = InetSocketAddress.createUnresolved(destHost, destPort);
	}
	catch(UnknownHostException e) {
	    throw new ProxyConnectorException("can't resolve address for " +
					      destHost,
					      ProxyConnectorException.
					      UNKNOWN_DEST_HOST);
	}

	// A socket with a SOCKS Proxy makes connect go through the proxy rather than straight to
	// destAddr.
	Socket s = new Socket(new Proxy(Proxy.Type.SOCKS, proxyAddr));
	try {
	    s.connect(destAddr);
	    return s;
	}
	catch(UnknownHostException e) {
	    // a SOCKS 4 proxy takes no names
	    s.close();
	    throw new ProxyConnectorException("proxy can't resolve " + destHost,
					      ProxyConnectorException.
					      UNKNOWN_DEST_HOST);
	}
	catch(SocketException e) {
	    // The socket is closed on every failure path before anything is thrown.
	    s.close();
	    // valueOf turns a null message into "null", so the equals tests below never throw.
	    String m = String.valueOf(e.getMessage());
	    int code = ProxyConnectorException.UNKNOWN_PROXY_ERROR;
	    // These strings are java.net's SOCKS messages and must match exactly; some have "SOCKS :"
	    // and others "SOCKS:".
	    if(m.equals("SOCKS : No acceptable methods"))
		code = ProxyConnectorException.NEED_PROXY_AUTH;
	    else if(m.equals("SOCKS : authentication failed"))
		code = username == null ? ProxyConnectorException.NEED_PROXY_AUTH :
		    ProxyConnectorException.INCORRECT_PROXY_AUTH;
	    else if(m.equals("SOCKS: username is too long"))
		code = ProxyConnectorException.BAD_PROXY_USER;
	    else if(m.equals("SOCKS: password is too long"))
		code = ProxyConnectorException.BAD_PROXY_PASS;
	    else if(m.equals("SOCKS: Host unreachable") && !localDNS)
		code = ProxyConnectorException.UNKNOWN_DEST_HOST;
	    else if(m.equals("SOCKS: Host unreachable") ||
		    m.equals("SOCKS: Connection refused") ||
		    m.equals("SOCKS: Network unreachable") ||
		    m.equals("SOCKS: TTL expired"))
		throw e;
	    else if(m.indexOf("SOCKS") < 0)
		// java.net failed to reach the proxy itself
		code = ProxyConnectorException.CONNREFUSED_PROXY_HOST;
	    // Unmatched messages, including other SOCKS ones, keep UNKNOWN_PROXY_ERROR.
	    throw new ProxyConnectorException(m + " (SOCKS proxy " + proxyHost +
					      ":" + proxyPort + ")", code);
	}
    }

    /** The proxy list of the Proxy folder shows only connectors that have a sheet. */
    public boolean hasPropertySheet() { return true; }

    public PropertySheet getPropertySheet(KeyBindings bindings,
					  ChangeListener changeListener)
    {
	return new Sheet(bindings, changeListener);
    }

    /** The SOCKS folder: edits Login.SOCKS. */
    static class Sheet extends PropertySheet implements ItemListener, KeyListener
    {
	private KeyBindings config;
	private ChangeListener changeListener;
	private TextField hostField;
	private TextField portField;
	private TextField userField;
	private TextField passField;
	private ACheckbox dnsCheck;
	private boolean changed = false;

	Sheet(KeyBindings config, ChangeListener changeListener)
	{
	    this.config = config;
	    this.changeListener = changeListener;

	    setBackground(Oscar.backgroundColor);
	    setLayout(new BorderLayout());
	    add("North", new Spacer());
	    add("West", new Spacer());
	    Container panel;
	    add("Center", panel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT,0,0)));
	    Container c;
	    panel.add(c = new TransparentPanel(new BorderLayout()));
	    c.add("North", new Label("SOCKS proxy", Label.LEFT));
	    Container labels;
	    c.add("West", labels = new TransparentPanel(new GridLayout(0,1,0,0)));
	    labels.add(new Label("Host:", Label.LEFT));
	    labels.add(new Label("Port:", Label.LEFT));
	    labels.add(new Label("Username:", Label.LEFT));
	    labels.add(new Label("Password:", Label.LEFT));
	    Container fields;
	    c.add("Center", fields = new TransparentPanel(new GridLayout(0,1,0,0)));
	    fields.add(hostField = new TextField("", 20));
	    fields.add(portField = new TextField("", 20));
	    fields.add(userField = new TextField("", 20));
	    fields.add(passField = new TextField("", 20));
	    // Masks the password on screen; it is still saved as typed.
	    passField.setEchoChar('*');
	    c.add("South", dnsCheck = new ACheckbox("Look up host names on this computer"));

	    hostField.addKeyListener(this);
	    portField.addKeyListener(this);
	    userField.addKeyListener(this);
	    passField.addKeyListener(this);
	    dnsCheck.addItemListener(this);
	    setValues();
	}

	public boolean changed()
	{
	    return changed;
	}

	public boolean help()
	{
	    return false;
	}

	public void itemStateChanged(ItemEvent e)
	{
	    setChanged(true);
	}

	/**
	 * Any key press, even a cursor key, marks the sheet changed.
	 */
	public void keyPressed(KeyEvent e)
	{
	    setChanged(true);
	}

	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	/** A port that is not a number is saved as 1080. */
	public boolean save()
	{
	    saveText(HOST_KEY, hostField.getText());
	    // The field itself is corrected too, so the sheet shows the value that gets saved.
	    if(!JUtil.isInteger(portField.getText()))
		portField.setText(DEFAULT_PORT);
	    // The port is always written, never deleted, unlike the text fields.
	    config.setValue(PORT_KEY, portField.getText());
	    saveText(USERNAME_KEY, userField.getText());
	    saveText(PASSWORD_KEY, passField.getText());
	    // Always written as "true" or "false", so the key is never left empty.
	    config.setValue(DNS_KEY, dnsCheck.getState() ? "true" : "false");
	    setChanged(false);
	    return true;
	}

	/**
	 * An empty field leaves no key: the config file keeps an empty value as a key with no
	 * value, on which KeyBindings.setValue fails.
	 */
	private void saveText(String key, String text)
	{
	    // Deleting first means that clearing a field removes the old value.
	    config.deleteKey(key);
	    if(text.length() > 0)
		config.setValue(key, text);
	}

	public void setValues()
	{
	    hostField.setText(config.getValueDefault(HOST_KEY, ""));
	    portField.setText(config.getValueDefault(PORT_KEY, DEFAULT_PORT));
	    userField.setText(config.getValueDefault(USERNAME_KEY, ""));
	    passField.setText(config.getValueDefault(PASSWORD_KEY, ""));
	    dnsCheck.setState(JUtil.isTrue(config.getValue(DNS_KEY)));
	    setChanged(false);
	}

	private void setChanged(boolean changed)
	{
	    this.changed = changed;
	    // Only a change is passed on; going back to unchanged is never reported to changeListener.
	    if(changed)
		changeListener.setChanged(true);
	}
    }
}
