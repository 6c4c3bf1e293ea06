package main;

import component.FolderInfo;
import component.SetupUI;
import component.Tool;
import component.Tools;

import flap.FLAPSock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import proxy.ProxyConnector;
import proxy.SimpleConnector;

import snac.SnacConstants;
import snac.TLV;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;
import uiutil.UrlViewer;

import util.JUtil;
import util.JarDir;
import util.KeyBindings;
import util.Log;

//--------------------------------------------------------------------------------
/**
 * This is the work horse of the login client.
 **/
public class LoginCore extends GenericFLAPSockHandler implements SnacConstants, Tool, ChoiceListener
{
  private static final String NAME = "Login";
  private static final String MODULE = "LoginCore";

  //----- states for the state machine
  public static final int WARNING = -2;
  public static final int ERROR = -1;
  public static final int INITIAL = 0;
  public static final int OPEN_AUTHORIZER = 1;
  public static final int TALK_AUTHORIZER = 2;
  public static final int OPEN_SERVER = 3;
  public static final int TALK_SERVER = 4;
  public static final int CONNECTED= 5;

  //----- authorization errors for user display
  private static String authorizationErrors[] =
  {
        null,
        "invalid screen name or password", //1
        "service temporarily unavailable",
        "all other errors",
        "incorrect nickname or password", //4
        "mismatch nickname or password",
        "bad input", //6
        "invalid account",
        "deleted account",
        "expired account",
        "no db access", //10
        "no resolver access",
        "invalid db fields",
        "bad db status",
        "bad resolver status",
        "internal error", //15
        "service temporarily offline",
        "suspended acct",
        "db send error",
        "db link error",
        "reservation map error", //20
        "reservation link error",
        "same ip connection",
        "same ip reservation",
        "reservation rate",
        "user too heavily warned", //25
        "reservation timeout",
        "client software upgrade required",
        "client software upgrade reccommended"
  };

  private static int LOGIN_FAILED_CHOICE;
  /**
   * Indexed by the non-negative state constants INITIAL to CONNECTED. WARNING and ERROR are always
   * paired with literal text instead.
   */
  private static String messages[] =
  {
    "",
    "Contacting Authorizer",
    "Talking to Authorizer",
    "Contacting Server",
    "Talking to Server",
    "Login Successful"
  };

  //----- Preference key names
  public static String LOGIN_KEY = "Login";
  public static String AUTO_CONNECT_KEY = "autoConnect";
  public static String AUTO_LOGIN_KEY = "autoLogin";

  public static String AUTH_HOST_KEY = "authorizer.hostname";
  public static String AUTH_PORT_KEY = "authorizer.port";
  public static String DEFAULT_AUTH_HOST_KEY = "default.authorizer.hostname";
  public static String DEFAULT_AUTH_PORT_KEY = "default.authorizer.port";

  public static String NICKNAME_KEY = "nickname";
  public static String PASSWORD_KEY = "password";
  public static String USE_PROXY_KEY = "useProxy";

  //---- the user properties node
  public static String USER_KEY = "User";
  public static String EXPORT_NICKNAME_KEY = USER_KEY + "." + "screenName";

  //---- default authorizer
  public static String DEFAULT_AUTHORIZER = "login.oscar.aol.com";
  public static String DEFAULT_PORT = "5190";

  //------ Data Members
  private ClientDispatcher dispatcher;
  private Tools tools;
  private LoginAPI loginUI;
  private int state;
  private String nickname;
  private String password;
  private boolean userCancelled = false;
  private byte cookie[];
  private boolean isReconnect = false;

  private static String DIST_FILE = "dist.dat";

  //------- Type of socket connection
  static int AUTH = 1;
  static int BOS = 2;

  private JarDir proxyDir;
  private ProxyConnector proxies[];

  //----- key for roasting the password (placeholder values)
  private static int roaster[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  //--------------------------------------------------------------------------------
  /**
   * Constructor - builds the login interface and, if auto or isCli is set,
   * initiates login by calling startLogin().
   *
   * @param auto      true if login should proceede without awaiting UI response
   **/
  LoginCore(ClientDispatcher d, Tools t, boolean auto, boolean isCli, String name, boolean isReconnect)
  {
    dispatcher = d;
    tools = t;
    this.isReconnect = isReconnect;
    t.register(getName(), this);
    // Proxies are configured before the UI is built, so an automatic login starts with a connector
    // already chosen.
    configureProxy();

    if(isCli) loginUI = new CLILogin(this, name);
    else loginUI = new LoginUI(this, name);

    if(auto || isCli) loginUI.startLogin();
  }

  //--------------------------------------------------------------
  /**
   * allows the user to cancel the login sequence.
   **/
  public void cancel()
  {
    // Connection callbacks check this flag and close their socket. doLogin clears it again.
    userCancelled = true;
    loginUI.update(ERROR, "Login cancelled.");
  }

  //--------------------------------------------------------------------------------
  /**
   * loads the proxy connectors, given the current estimate of the
   * root directory of the client.
   * Uses Oscar.ROOT
   **/
  private void loadProxyInfo()
  {
    //--- find proxy despriptors
    Class proxyConnectorClass = proxyConnectors!=null?
                                proxyConnectors:
				(proxyConnectors = classForName("proxy.ProxyConnector"));

    proxyDir = new JarDir(Oscar.ROOT+"tools"+File.separatorChar+NAME);
    Vector v = proxyDir.findClasses(proxyConnectorClass);
    // findClasses may return null. An empty vector keeps proxies non-null.
    if(v == null) v = new Vector();
    proxies = new ProxyConnector[v.size()];
    for(int i=0; i< proxies.length; i++)
    {
      try
      {
        proxies[i] = (ProxyConnector)((Class)v.elementAt(i)).newInstance();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  //---------------------------------------------------------------
  /**
   * configures the proxy connector using external information
   **/
  private void configureProxy()
  {
    KeyBindings loginprefs = Oscar.config.getKeyBindingsOrAdd(LOGIN_KEY);
    //--- make sure we are unconfigured if need be
    if(Oscar.connector != null)
    {
      // The previous connector is unconfigured with its own preference node before it is replaced.
      // This method runs on construction and again on every login.
      KeyBindings connprefs = loginprefs.getKeyBindings(Oscar.connector.getProxyName());
      Oscar.connector.unconfigure(connprefs);
    }

    if(proxyDir == null) loadProxyInfo();

    String useproxy = loginprefs.getValueDefault(USE_PROXY_KEY, "false");
    // USE_PROXY_KEY holds either a false value or the name of a proxy. If no loaded proxy has that
    // name, Oscar.connector stays null and only a warning is logged.
    if(JUtil.isFalse(useproxy))
      Oscar.connector=new SimpleConnector();
    else
    {
      Oscar.connector = null;
      for(int i=0; i<proxies.length; i++)
      {
        if(useproxy.equals(proxies[i].getProxyName()))
        {
          Oscar.connector = proxies[i];
          KeyBindings connprefs =loginprefs.getKeyBindings(Oscar.connector.getProxyName());
          Oscar.connector.configure(connprefs);
        }
      }
    }
    if(Oscar.connector == null)
      Log.log(MODULE,Log.WARNING,
        "Said we were using "+useproxy+" as a proxy, but I didn't find it.");
  }

  //--------------------------------------------------------------------------------
  /**
   * actually carries out the login once name and password have been collected.
   * Calls LoginAPI.update(int, String) at various points
   *
   * @param       nickname | the screen name
   * @param       password | the screen name's password
   **/
  public void doLogin(String nickname, String password)
  {
    this.nickname = nickname;
    this.password = password;
    userCancelled = false;
    // state is set to AUTH before the socket opens, so the connect callback sends the authorizer
    // sign-on.
    state = AUTH;
    configureProxy();

    KeyBindings loginprefs = Oscar.config.getKeyBindingsOrAdd(LOGIN_KEY);
    // The user's port overrides the default port. If neither is set, or the value is not a number,
    // Oscar.port keeps its previous value.
    String portstring = loginprefs.getValue(AUTH_PORT_KEY);
    if(portstring == null)
      portstring = loginprefs.getValue(DEFAULT_AUTH_PORT_KEY);
    if(portstring != null)
    {
      try
      {
        Oscar.port = Integer.parseInt(portstring);
      }
      catch(NumberFormatException e)
      {
        ErrorMgr.error(Oscar.FULL_NAME,
          "bad port specification in preferences "+
          portstring+" must be a number (eg. 9993)",e);
      }
    }

    loginUI.update(INITIAL, messages[INITIAL]);

    //---------------- open a connection to authorizer
    String host = loginprefs.getFirstValue(AUTH_HOST_KEY);
    if(host == null)
      host = loginprefs.getFirstValue(DEFAULT_AUTH_HOST_KEY);
    // With no host configured at all, an empty host name is passed on.
    if(host == null) host="";

    loginUI.update(OPEN_AUTHORIZER, messages[OPEN_AUTHORIZER]);

    try
    {
      // The socket is given this object as its handler. Its progress comes back through the FLAP
      // callbacks below, so the reference is not kept.
      FLAPSock f = new FLAPSock(this,"Authorization",host,Oscar.port, Oscar.connector);
    }
    catch(IOException ioe)
    {
      loginUI.update(ERROR, "Connection to authorizer failed.");
      ErrorMgr.warn(NAME, "got exception opening connection to Authorizer "+ioe.getMessage(),ioe);
    }
  }

  //-------------------------------------------------------------------------------
  /**
   * passes the screen name and password on to the login UI
   **/
  public void setNameAndPassword(String name, String password)
  {
    if(loginUI != null)
      loginUI.setNameAndPassword(name,password);
  }

  //-------------------------------------------------------------------------------
  /**
   * roasts password
   **/
  private byte[] roast(String pwd)
  {
    // The output is sized to the full password length, while the loop stops after 16 characters
    // because roaster has 16 entries.
    byte out[] = new byte[pwd.length()];
    for (int i=0; i<pwd.length() && i<16; i++)
    {
      int c = (pwd.charAt(i)^roaster[i]);
      out[i] = (byte)c;
    }
    return out;
  }

  //-------------------------------------------------------------------------------
  /**
   * called by FLAPSock when the connection has just been opened.
   * Sends the login command.
   *
   * @param   s.  The FLAPSock which just opened
   **/
  public void FLAPConnectionEstablished(FLAPSock s)
  {
    // A cancelled login closes the socket before the base handler sees it, so nothing is sent.
    if(userCancelled)
    {
      s.close();
      return;
    }
    super.FLAPConnectionEstablished(s);
    if(state == AUTH)
    {
      //----------------- first send a login command to authorize
      TLV t = new TLV(12);
      t.addTlv(1, nickname);
      // Each character is XORed with the roaster entry at the same index and cut to its low byte,
      // so the result has one byte per character of the password.
      t.addTlv(2, roast(password));

      //--------- send client profile info
      t.addTlv(3, Oscar.clientProfile());

      //---------- make client identification tlvs
      t.addTlvU16(22, 1);
      t.addTlvU16(23, Oscar.majorVersion);
      t.addTlvU16(24, Oscar.minorVersion);
      t.addTlvU16(26, Oscar.buildNumber);
      t.addTlv(14,
        Oscar.config.getValueDefault("debug.country","us"));
      t.addTlv(15,
        Oscar.config.getValueDefault("debug.language","en"));
      // Type 16 is added only when debug.script is configured. Country and language always go out,
      // defaulting to "us" and "en".
      if(Oscar.config.getValue("debug.script") != null)
      {
        t.addTlv(16,
          Oscar.config.getValue("debug.script"));
      }

      //-------- mode switches
      t.addTlvU16(9, Oscar.getDisconnectReason());
      //------- the distribution code, set if possible, ignored if not
      setDistributionCode(t);

      loginUI.update(TALK_AUTHORIZER, messages[TALK_AUTHORIZER]);
      s.sendSignOn(t);
    }
    else if(state == BOS)
    {
      TLV t = new TLV();
      // The BOS sign-on carries only the cookie taken from the authorizer redirect.
      t.addTlv(6, cookie);
      loginUI.update(TALK_SERVER, messages[TALK_SERVER]);
      s.sendSignOn(t);
    }
  }

  private boolean setDistributionCode(TLV to)
  {
    FileInputStream f = null;
    try
    {
      f = new FileInputStream(Oscar.ROOT+DIST_FILE);
      // The file must hold exactly 2 bytes. A missing file or any other size leaves TLV 20 out,
      // and the login continues either way.
      if(f.available() != 2) return false;
      byte data[] = new byte[2];
      f.read(data);
      to.addTlv(20, data);
    }
    catch(IOException e)
    {
      return false;
    }
    finally
    {
      if(f!=null)
      {
        try
        {
          f.close();
        }
        catch(IOException ioe) {}
      }
    }
    return true;

  }

  //-------------------------------------------------------------------------------
  /**
   *  called by FLAPSock periodically when the signon connection is
   *  still in progress.
   *  @param s | The FLAPSock.
   **/
  public boolean FLAPConnectionRetry(FLAPSock s)
  {
    super.FLAPConnectionRetry(s);
    if(!userCancelled) loginUI.update(WARNING, "Connection failed, trying again");

    // Returning false stops further retries once the user has cancelled.
    if(userCancelled) return false;
    else return true;
  }

  //-------------------------------------------------------------------------------
  /**
   *  called by FLAPSock when the connection could not be established
   *  @param s | The FLAPSock.
   **/
  public void FLAPConnectionFailed(FLAPSock s)
  {
    super.FLAPConnectionFailed(s);
    loginUI.update(ERROR, "Could not establish connection.  Please try again later");
  }


  //--------------------------------------------------------------------------------
  /**
   * called by FLAPSock when a signon packet arrives from the server.
   * The signon packet contains TLVs
   *
   * @param   s |The FLAPSock
   * @param   t |The signon TLV
   **/
  public void FLAPSignOn(FLAPSock s, TLV t)
  {
    if(userCancelled)
    {
      s.close();
      return;
    }
    super.FLAPSignOn(s,t);
    // In AUTH state nothing more happens here. The authorizer's reply arrives through FLAPSignOff.
    if(state == BOS)
    {
      //------------- Bos will want to instantiate itself as a handler for this socket
      Oscar.bosCore.setPendingBos(s);
      dispatcher.takeoverFLAP(s);

      loginUI.update(CONNECTED, messages[CONNECTED]);
      //------------- start the main UI
      Oscar.mainTool.initiate(null, null);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * called by FLAPSock when the signon packet has timed out
   *
   * @param   s |The FLAPSock
   *
   **/
  public void FLAPSignOnTimeout(FLAPSock s)
  {
    super.FLAPSignOnTimeout(s);
    loginUI.update(ERROR, "Lost connection");
  }

  //--------------------------------------------------------------------------------
  /**
   * called by FLAPSock if a data packet arrives before login.
   **/
  public void FLAPData(FLAPSock s, byte[] b)
  {
    super.FLAPData(s,b);
    ErrorMgr.error(NAME,"unexpected FLAP data "+JUtil.toHexString(b));
  }

  //--------------------------------------------------------------------------------
  /**
   * called by FLAPSock when the data or signoff timer timesout too long
   **/
  public void FLAPDataOrSignOffTimeout(FLAPSock s)
  {
    super.FLAPDataOrSignOffTimeout(s);
    if(state == AUTH)
    {
      loginUI.update(ERROR, "Lost connection");
    }
    else if(state == BOS)
    {
      loginUI.update(ERROR, "Lost connection");
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * called by FLAPSock in the event of throughput errors
   **/
  public void FLAPError(FLAPSock s, int at, String msg)
  {
    super.FLAPError(s, at,msg);
  }

  //--------------------------------------------------------------------------------
  /**
   * called by ui
   */
  public void choiceMade(int which, int button, Object data)
  {
    if(which == LOGIN_FAILED_CHOICE &&
       button == 1)
    {
      // The choice data is cast to a String and opened as a URL.
      String url = (String)data;
      UrlViewer uv = new UrlViewer(url);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   *  called by FLAPSock when a signoff command Comes in
   *  @param f The FLAPSock
   *  @param t Contains signoff info
   **/
  public void FLAPSignOff(FLAPSock f, TLV t)
  {

    if(userCancelled)
    {
      f.close();
      return;
    }
    super.FLAPSignOff(f,t);
    if(state== AUTH)
    {
      // During authorization the server answers with a sign-off that carries the redirect, so the
      // authorizer socket is closed first.
      f.close();
      //-------------- still in authorization stage
      Redirect r = new Redirect(t);
      Log.log(MODULE, Log.INFO, "redirect "+r);
      if(t != null)
      {
        // Email (type 17) and registration status (type 19) are recorded whether or not the login
        // succeeded.
        if(t.tlvTypePresent(17))
          Oscar.emailAddress=t.getTlvDataAsString(17);
        if(t.tlvTypePresent(19))
          Oscar.registrationStatus= t.getTlvDataAsU16(19);
      }
      // A login is valid only with no positive fail code, no fail text and a BOS host. Anything
      // else is reported as a failure.
      if(r.failCode <= 0 &&
         r.fail == null &&
         r.host != null)
      {
        //----------------- valid login
        state = BOS;

        cookie = r.cookie;

        // A redirect without its own port reuses the authorizer port.
        if(r.port == Redirect.undefinedPort) r.port = Oscar.port;
        loginUI.update(OPEN_SERVER, messages[OPEN_SERVER]);

        try
        {
          Log.log(MODULE, Log.INFO, "trying to open connection to BOS "+
            r.host+" "+r.port);
          FLAPSock f2 = new FLAPSock(this,"BOS",r.host,r.port, Oscar.connector);

        }
        catch(IOException ioe)
        {
          loginUI.update(ERROR, "Connection to Server failed.");
          ErrorMgr.warn(NAME,f.toString()+" got exception opening BOS "+ioe.getMessage(),ioe);
        }
      }
      else
      {
        String msg = "Login Failed";
        // Codes 1 to 28 index authorizationErrors. For example, failCode 5 gives "Login Failed due
        // to mismatch nickname or password". Zero, negative or larger codes keep the bare message.
        if(r.failCode > 0 &&
           r.failCode < authorizationErrors.length)
          msg += " due to "+authorizationErrors[r.failCode];
        String url = "";
        // The second button is labelled only when the authorizer supplied fail text. Otherwise its
        // label stays empty.
        if(r.fail != null) url = "more info";
        loginUI.update(ERROR, msg);
        ChoiceUI.newChoiceUI(this, LOGIN_FAILED_CHOICE, r.fail,
          "login failed", msg, "OK", url, null, Oscar.WARNING_SOUND);
      }
    }
    else if(state == BOS)
    {
      ErrorMgr.error(NAME,f.toString()+" got signoff FLAP from Bos");
    }
  }

  //--------------------------------------------------------------------------------
  /**
   *  called by FLAPSock when the platform connection closes
   *  @param f The FLAPSock
   *  @param was_clean Was it signed off or are we just done with the connection?
   **/
  public void FLAPConnectionClosed(FLAPSock f, boolean was_clean, String failmsg, int disconnect_reason)
  {
    super.FLAPConnectionClosed( f, was_clean, failmsg, disconnect_reason);
    if(!was_clean)
    {
      loginUI.update(ERROR, "Connection failed "+failmsg );
      ErrorMgr.warn(NAME, "Error "+failmsg);
    }
    // Stored even after a clean close. It is sent as TLV type 9 on the next authorizer sign-on.
    Oscar.setDisconnectReason(disconnect_reason);
  }



  //--------------------------------------------------------------------------------
  /**
   * Tool methods follow
   */

  /**
   * called when the tool is terminating
   */
  public void shutdown()
  {
    if(loginUI != null)
      loginUI.shutdown();
  }

  public String getName()
  {
    return NAME;
  }

  public int id()
  {
    return 1;
  }

  /**
   * called when a version number is desired.
   */
  public int version()
  {
    return 1;
  }

  /**
   * Utility for configuration information
   **/
  public String getDisplayName()
  {
    return NAME;
  }

  public boolean configurable()
  {
    return true;
  }

  public String getModuleName()
  {
    return getName();
  }

  public boolean initiate(Vector toolargs, KeyBindings loadargs)
  {
    return false;
  }

  //--------------- configuration stuff -------------------------------
  public FolderInfo[] configure(SetupUI parent)
  {
    if(proxyDir == null) loadProxyInfo();

    // Three fixed folders are made, with ids 0 to 2, plus one for each proxy that has a property
    // sheet. The second loop must use the same filter as the first, or the array size will not
    // match.
    int numfolders = 3;
    Vector proxynames = new  Vector();
    for(int i=0;i<proxies.length; i++)
    {
      if(proxies[i].hasPropertySheet())
      {
        numfolders++;
        proxynames.addElement(proxies[i].getProxyName());
      }
    }
    FolderInfo folders[] = new FolderInfo[numfolders];
    int x = 0;
    folders[x++] = new FolderInfo(this, 0, getDisplayName(), "Personal");
    folders[x++] = new FolderInfo(this, 1, getDisplayName(), "Connect");
    ProxyProps pp = new ProxyProps(parent, proxynames);
    folders[x++] = new FolderInfo(this, 2, getDisplayName(), "Proxy", pp, true);


    for(int i=0;i<proxies.length; i++)
    {
      if(proxies[i].hasPropertySheet())
      {
        String pname = proxies[i].getProxyName();
        KeyBindings masterProxyProps =
          Oscar.config.getKeyBindingsOrAdd(LOGIN_KEY);
        KeyBindings propProps = masterProxyProps.getKeyBindings(pname);
        if(propProps == null)
          propProps = masterProxyProps.addKeyBindings(pname);
        FolderInfo fi = new FolderInfo(this, x++, getDisplayName(),
          pname, proxies[i].getPropertySheet(propProps, parent),
          pname.equals(masterProxyProps.getValue(USE_PROXY_KEY)));
        folders[x - 1] = fi;
      }
    }
    return folders;
  }


  public PropertySheet getPropertySheet(FolderInfo fi, SetupUI parent)
  {
    int index = fi.getFolderId();
    switch(index)
    {
    case 0:
      return new PersonalProps(tools, this, parent);
    case 1:
      return new ConnectionProps(this, parent);
    // Proxy folders carry their own sheet in FolderInfo. Only the Personal and Connect folders are
    // built here.
    default: return null;
    }
  }

  //----------- export and import configuration methods -----------------
  public void exportProperties(KeyBindings to, KeyBindings props)
  {
    //---------- first export the screen name as a special property
    KeyBindings ourProps = Oscar.config.getKeyBindings(LOGIN_KEY);
    String useProxy = (ourProps != null) ? ourProps.getValue(USE_PROXY_KEY) : null;
    String doit = props.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
    // An absent option means the item is included. Only an explicit false value excludes it.
    if((doit == null || JUtil.isTrue(doit)) && ourProps != null)
    {
      String nickname = ourProps.getValue(NICKNAME_KEY);
      if(nickname != null && nickname.length() > 0)
      {
        to.setValue(EXPORT_NICKNAME_KEY, nickname);
      }
    }

    //-------- now move the non-restricted properties
    KeyBindings loginkey = to.addKeyBindings(LOGIN_KEY);
    doit = props.getValue(LOGIN_KEY+"."+LOGIN_KEY);
    if((doit == null || JUtil.isTrue(doit)) && ourProps != null)
    {
      for(int i=0; i<ourProps.size(); i++)
      {
        String key = ourProps.getKeyAt(i);
        // The nickname is exported separately as User.screenName. Any key beginning with
        // "password" is never exported.
        if(!(key.equalsIgnoreCase(NICKNAME_KEY) || key.startsWith(PASSWORD_KEY)))
        {
          String val = ourProps.getValue(key);
          if(val != null && val.length() > 0)
            loginkey.setValue(key, val);
          else
          {
            Vector values = ourProps.getValues(key);
            if(values != null && values.size() > 0)
              loginkey.setValues(key, values);
          }
        }
      }
    }

    //----------- IS there a usable proxy ?
    doit = props.getValue(LOGIN_KEY+"."+USE_PROXY_KEY);
    if(doit != null && !JUtil.isTrue(doit)) return;
    if(useProxy == null || JUtil.isFalse(useProxy)) return;


    //---------- this section copies the proxy username
    //--------- into the "User" node
    KeyBindings proxyProps = ourProps.getValues(useProxy);
    if(proxyProps != null && proxyProps.size() > 0)
    {
      // The proxy username and password are taken out of the node before it is copied into the
      // export, so the exported proxy node has no credentials. They are put back afterwards,
      // because proxyProps is the live configuration node.
      String usernameproxy = proxyProps.getValue("username");
      String passwordproxy = proxyProps.getValue("password");
      if(usernameproxy != null)
        proxyProps.deleteKey("username");
      if(passwordproxy != null)
        proxyProps.deleteKey("password");

      loginkey.setValues(useProxy, proxyProps);

      doit = props.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
      if(doit == null || JUtil.isTrue(doit))
      {
        // The proxy username goes under User.<proxy>.username instead. importProperties reads it
        // back from that same path.
        to.setValue(USER_KEY+"."+useProxy+"."+"username", usernameproxy);
      }
      if(usernameproxy != null)
        proxyProps.setValue("username", usernameproxy);
      if(passwordproxy != null)
        proxyProps.setValue("password", passwordproxy);
    }

  }


  public void importProperties(KeyBindings from, KeyBindings props,
                               KeyBindings options, boolean merge)
  {
    //-----------  first copy over the LOGIN_KEY properties
    KeyBindings ourProps = Oscar.config.getKeyBindings(LOGIN_KEY);
    if(!merge && ourProps != null)
    {
      props.setValues(LOGIN_KEY, ourProps);
    }

    //---------- then import the screen name as a special property
    String doit = options.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
    if(doit == null || JUtil.isTrue(doit))
    {
      String nickname = from.getValue(EXPORT_NICKNAME_KEY);
      if(nickname != null && nickname.length() > 0)
        props.setValue(LOGIN_KEY+"."+NICKNAME_KEY, nickname);
    }

    //-------- now move the non-restricted properties
    KeyBindings fromprops = from.getKeyBindings(LOGIN_KEY);
    KeyBindings toprops = props.addKeyBindings(LOGIN_KEY);
    doit = options.getValue(LOGIN_KEY+"."+LOGIN_KEY);
    if(doit == null || JUtil.isTrue(doit))
    {
      if(fromprops != null)
      {
        for(int i=0; i<fromprops.size(); i++)
        {
          String key = fromprops.getKeyAt(i);
          String val = fromprops.getValue(key);
          // An empty single value falls back to the key's value list. Keys that have neither are
          // skipped.
          if(val != null && val.length() > 0)
            toprops.setValue(key, val);
          else
          {
            Vector values = fromprops.getValues(key);
            if(values != null && values.size() > 0)
              toprops.setValues(key, values);
          }
        }
      }
    }

    //----------- IS there a usable proxy ?
    doit = options.getValue(LOGIN_KEY+"."+USE_PROXY_KEY);
    if(doit != null && !JUtil.isTrue(doit)) return;
    // Without a Login node in the source there is no proxy to import.
    if(fromprops == null) return;
    String useProxy = fromprops.getValue(USE_PROXY_KEY);
    if(useProxy == null || JUtil.isFalse(useProxy)) return;

    //---------- this section copies the proxy properties and
    //--------- the proxy username from the "User" node
    Vector proxyProps = fromprops.getValues(useProxy);
    if(proxyProps != null && proxyProps.size() > 0)
    {
      toprops.setValues(useProxy, proxyProps);
    }

    doit = options.getValue(LOGIN_KEY+"."+NICKNAME_KEY);
    if(doit == null || JUtil.isTrue(doit))
    {
      // The proxy username is read from the User node, where exportProperties placed it.
      String fromusername = from.getValue(USER_KEY+"."+useProxy+"."+"username");
      if(fromusername != null && fromusername.length() > 0)
        toprops.setValue(useProxy+"."+"username", fromusername);
    }
  }

  static Class proxyConnectors;

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      // The checked exception is rethrown as an Error, so callers do not have to catch it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
