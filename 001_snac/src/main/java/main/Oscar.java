/*
 * Starts the instant messaging client: main parses command-line options, finds and loads a
 * key-binding configuration file (renaming old keys and writing the file back if any changed),
 * registers media search paths for tool directories, then builds the dispatcher, the protocol
 * handlers and the cores and hands off to a login core. The configuration, dispatcher, tools and
 * cores sit in static fields so other classes reach them through this class, which means main must
 * run before any of them is used. The single instance acts as shutdown listener, tearing down the
 * dispatcher, tools, BOS core and timer before exiting, and as setup listener, forgetting the
 * setup window when it closes. Nickname and password checks are offered as static helpers.
 */
package main;

import component.BuddyCore;
import component.IcbmCore;
import component.LocateCore;
import component.MainTool;
import component.OscarSetup;
import component.SetupListener;
import component.Tool;
import component.Tools;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

import proxy.ProxyConnector;
import proxy.SOCKSConnector;

import snac.AdminHandler;
import snac.AdvertHandler;
import snac.BosHandler;
import snac.BuddyHandler;
import snac.IcbmHandler;
import snac.InviteHandler;
import snac.LocateHandler;
import snac.PopupHandler;
import snac.ServiceHandler;
import snac.SnacConstants;
import snac.StatsHandler;
import snac.TranslateHandler;
import snac.UserLookupHandler;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.ImageStore;
import uiutil.MediaStore;
import uiutil.ShutdownListener;
import uiutil.UIPackConstants;
import uiutil.UrlViewer;

import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;

/**
 * This is the main class of the client.  It sets up the system and provides
 * global, static access to the currently established Core classes.  It also
 * pulls together client preferences and sets up <code>MediaStore</code>.
 */
public class Oscar 
    implements SnacConstants, UIPackConstants, ShutdownListener, SetupListener {
    /**
     * MODULE tags this class's log lines; DISC_REASON is the config key that setDisconnectReason
     * writes and getDisconnectReason reads once and then deletes.
     */
    private static final String MODULE= "Oscar",
    DISC_REASON= "login.disconnectReason";
    /**
     * ROOT is the install directory prefix; empty means paths resolve against the working
     * directory, and -root makes it end with the separator so ROOT+CONFIG_NAME or ROOT+"tools"
     * forms a valid path.
     */
    public static String ROOT= "", BG_TILE= "Bkgdtile", TOOLS_DIR= "tools",
        SHARE_DIR= "share", SOUND_DIR= "sounds", SOUND_SUFFIX= ".au",
        ERROR_SOUND= "error", WARNING_SOUND= "warning", 
        SHORT_NAME= "Instant Messenger",
        FULL_NAME= "AOL Instant Messenger (TM)";
    public static int majorVersion= 1, minorVersion= 0, buildNumber= 13;
    /**
     * build pads single-digit build numbers with a zero, so buildNumber 13 gives ".13" and 7 would
     * give ".07"; with major 1 and minor 0 the name reads "version 1.0.13".
     */
    public static String buildTime= "12/01/97",
        version= ""+majorVersion+"."+minorVersion,
        build= (buildNumber<10 ? ".0" : ".") +buildNumber,
        name= FULL_NAME+" version "+version+build+
            " for Java built "+buildTime;
    /**
     * CONFIG_DIR stays null unless -config is given or the hidden directory under user.home
     * exists; whenever it is set here it ends with the separator.
     */
    public static String CONFIG_DIR, nickname= "", emailAddress= "";
    public static int registrationStatus= -1, port= -1;
    public static Color backgroundColor= new Color(192,192,192);
    /**
     * CONFIG_DIR_NAME already carries a trailing separator, so it can be appended directly to a
     * home path in printHelp.
     */
    private static final String LOG_NAME= "aim.log", 
        CONFIG_DIR_NAME= new StringBuffer(".aim").append(File.separator)
        .toString(), CONFIG_NAME= "AIM.cfg";
    private static ClientDispatcher dispatcher= null;
    /**
     * running guards shutdown so its body runs once; saveConfig is raised by updateConfiguration
     * when any key was migrated and checked right afterwards by loadConfiguration.
     */
    private static boolean running= false, useCLI= false,
        saveConfig= false;
    /**
     * configFile is the path last passed to loadConfiguration, and the no-argument
     * saveConfiguration writes back to it even if that file did not exist at load time.
     */
    private static String configFile;
    /**
     * config is null until main loads it, so static helpers that touch it, such as
     * setDisconnectReason, need main to have run first.
     */
    public static KeyBindings config= null;
    public static ImageStore images= new ImageStore();
    public static Tools tools= null;
    public static MainTool mainTool= null;
    public static PermissionAPI permit= null;
    public static BOSCore bosCore= null;
    public static AdminCore adminCore= null;
    public static AdCore adCore= null;
    public static Oscar app;
    public static ProxyConnector connector;
    private static OscarSetup oscarSetup= null;

    /**
     * The main.  Builds client and initializes it.
     */
    public static void main(String args[]) {
        // The profile is printed before any option is parsed, so it appears even for -help or
        // -version.
        System.out.println("Running "+clientProfile());
        boolean loginNow= false;
	boolean logLevelSet= false;  
        int i= 0;
        String arg;
        try {
            // running is set before the instance exists so a shutdown triggered by an error during
            // startup still proceeds.
            running= true;
            app= new Oscar();
            // ErrorMgr is set up with the sound names and this instance before option handling,
            // since later failures in main are reported through it.
            ErrorMgr.initErrorMgr(null, ERROR_SOUND, WARNING_SOUND, 
                app, Integer.MAX_VALUE);
            new Timer("System", 100);
            // pick up command line args
            while ((args!=null) && (i<args.length)) {
                arg= args[i++];
                if (arg.equals("-help")) {
                    printHelp();
                    System.exit(0);
                } else if (arg.equals("-version")) {
                    // print the version
                    System.err.println(name);
                    System.exit(0);
                } else if (arg.equals("-root")) {
                    // root directory
                    if (i< args.length)
                        ROOT= args[i++];
                    // A trailing separator is added, so "-root /opt/im" yields "/opt/im/"; without
                    // a following value ROOT keeps its old value.
                    if (! ROOT.endsWith(File.separator))
                        ROOT= ROOT+File.separator;
                } else if (arg.equals("-loglevel")) {
                    // set the loglevel
		    logLevelSet= true;
                    // The level value is optional: a next argument starting with '-' is treated as
                    // the next option.
                    if (i< args.length) {
                        String loglevel= args[i++];
                        // check if it's a legal number
                        if (loglevel.charAt(0)!='-') {
                            // A non-null result from setLogLevel means the value was rejected,
                            // which ends the program with status 1.
                            if (Log.setLogLevel(loglevel)!=null) {
                                System.err.println(
                                    "You must specify an integer between 1 and "
                                    +Log.MAXLEVEL+'.');
                                System.exit(1);
			    }
                        } else {// no level specified
                            // Stepping i back makes the loop reread this argument as an option, so
                            // "-loglevel -nosound" sets the maximum level and then still turns
                            // sound off.
                            i--;
                            Log.setLogLevel(Log.MAXLEVEL);
			}
                    } else { // maxlevel
                        Log.setLogLevel(Log.MAXLEVEL);
		    }
                } else if (arg.equals("-config")) {
                    // config directory
                    if (i< args.length)
                        CONFIG_DIR= args[i++];
                    // The separator is added as for -root, so "-config /home/u/im" becomes
                    // "/home/u/im/".
                    if (! CONFIG_DIR.endsWith(File.separator))
                        CONFIG_DIR= CONFIG_DIR+File.separator;
                } else if (arg.equals("-autologin")) {
                    // auto-login
                    loginNow= true;
                } else if (arg.equals("-cli")) {
                    // use command line interface
                    useCLI= true;
                } else if (arg.equals("-nosound")) {
                    // don't attempt to play any sounds
                    IUtil.playSounds= false;
                } else if (arg.equals("-fonts")) {
                    // list the fonts of this awt implementation
                    String fontList[]= Toolkit.getDefaultToolkit().getFontList();
                    for (int j=0; j< fontList.length; j++) {
                        System.out.println(fontList[j]);
		    }
                    System.exit(0);
                } else if (arg.equals("-system")) {
                    System.exit(0);
                } else {
                    // Unknown options print the help and exit with status 1, unlike -help which
                    // exits with 0.
                    System.err.println("Unknown option `"+arg+"`.");
                    printHelp();
                    System.exit(1);
		}
	    }//while
            // The home-directory config folder is used only when it already exists; otherwise
            // CONFIG_DIR stays null and File(null, name) in loadConfiguration resolves the config
            // name against the working directory.
            if (CONFIG_DIR==null) { // try user.home
                String userHome= System.getProperty("user.home");
                if (userHome!=null) {
                    File configDir= new File(userHome, CONFIG_DIR_NAME);
                    if (configDir.exists()) {
                        // use ~user/.aim
                        CONFIG_DIR= configDir.getPath();
                        if (! CONFIG_DIR.endsWith(File.separator))
                            CONFIG_DIR= CONFIG_DIR+File.separator;
                    }
		}
	    }
            // Configuration must be loaded before the browser, log level, media scan and autologin
            // steps below, since all of them read it.
            config= loadConfiguration();
            // A configured browser path has '/' turned into the platform separator, so
            // "C:/Apps/web.exe" becomes "C:\Apps\web.exe" on Windows; "default" leaves UrlViewer
            // unchanged.
            String browser= config.getValueDefault("Browser", "default");
            if (browser!=null)
                if (! browser.equals("default")) 
                    UrlViewer.defaultBrowser= browser.replace('/', 
                        File.separatorChar);
	    // make sure not to override command line loglevel
           String loglevel= config.getValue("debug.loglevel");
	    // A level given on the command line wins over debug.loglevel in the preferences; a bad
	    // preference value only reports an error and startup continues.
	    if (! logLevelSet && loglevel!=null) {
                Exception e= Log.setLogLevel(loglevel);
                if (e!=null)
                    ErrorMgr.error(FULL_NAME, 
                        "bad loglevel specification in preferences "+loglevel+
                        " must be a number between 1 and "+Log.MAXLEVEL, e);
	    }
	    // The media scan runs after config is loaded because it reads each tool's imagePack and
	    // soundPack keys, and after option parsing because it uses ROOT and CONFIG_DIR.
	    createMediaLocations();
	    // look for autologin
            if (! loginNow)
                loginNow= JUtil.isTrue(config.getValueDefault(LoginCore.LOGIN_KEY
                    +"."+LoginCore.AUTO_LOGIN_KEY, "false"));
            // Order matters: tools and dispatcher exist before handlers and cores receive them,
            // and the Privacy tool is looked up only after the cores are created.
            tools= new Tools();
            dispatcher= new ClientDispatcher();
            registerHandlers(); // add all our language handlers
            registerTools(); // create the cores
            permit= (PermissionAPI) tools.get("Privacy");
            // start the login
            new LoginCore(dispatcher, tools, loginNow, useCLI, null, false);
	} catch (Exception error) {
            // Any exception during startup, including a failed cast of the Privacy tool, is
            // reported as an Init error; main itself then returns without exiting.
            ErrorMgr.error("Init", "uncaught exception", error);
	}
    } //main
    
    /**
     * A report of client usage.
     */
    public static void printHelp() {
        System.err.println(FULL_NAME+" options:");
        System.err.println("\t-help print this message");
        System.err.println("\t-version print the client version");
        System.err.println("\t-root <directory> set the install directory as the ");
        System.err.println("\t     "+FULL_NAME+" root directory");
        System.err.println("\t-config <directory> set the directory as the "+
            FULL_NAME);
        // The default config directory shown is built from user.home plus CONFIG_DIR_NAME,
        // matching where main looks when -config is absent.
        String home= System.getProperty("user.home");
        if (! home.endsWith(File.separator))
            home= home+File.separator;
        System.err.println("\t     config directory, "+home+CONFIG_DIR_NAME+
            " by default");
        System.err.println("\t-autologin login automatically if screen name "+
            "and password are saved");
        System.err.println("\t-loglevel <level> Set the level of logging information "+
            "between 1 and "+Log.MAXLEVEL);
        System.err.println("\t     (currently set to "+Log.getLogLevel()+")");
        System.err.println("\t-nosound turn off all sound effects");
        System.err.println("\t-cli use command line interface - for debugging");
        System.err.println("\t-system print system parameters - for debugging");
    }// printHelp

    private static void registerHandlers() {
        // add all our language handlers
        new ServiceHandler(dispatcher);
        new LocateHandler(dispatcher);
        new BuddyHandler(dispatcher);
        new BosHandler(dispatcher);
        new IcbmHandler(dispatcher);
        new AdminHandler(dispatcher);
        new PopupHandler(dispatcher);
        new InviteHandler(dispatcher);
        new UserLookupHandler(dispatcher);
        new StatsHandler(dispatcher);
        new AdvertHandler(dispatcher);
        new TranslateHandler(dispatcher);
    }// registerHandlers
    
    private static void registerTools() {
        // The cores are kept in static fields for global access; only the BOS and admin cores
        // receive the command-line interface flag.
        bosCore= new BOSCore(dispatcher, tools, useCLI);
        adminCore= new AdminCore(dispatcher, tools, useCLI);
        adCore= new AdCore(dispatcher, tools);
    }// registerTools
    
    public static void setDisconnectReason(int reason) {
        // The reason is saved to disk immediately so it survives the process exit and can be read
        // on the next start.
        config.setValue(DISC_REASON, String.valueOf(reason), 0);
        saveConfiguration();
    }// setDisconnectReason
    
    /** @return the reason code for last termination */
    public static int getDisconnectReason() {
        // 29 is returned when no reason is stored; an unparsable stored value also yields 29 but
        // the key is still deleted.
        int reason= 29;
        String r= config.getFirstValue(DISC_REASON);
        if (r!=null) {
            try {reason= Integer.parseInt(r);}
            catch (NumberFormatException e) {}
            // the stored reason is reported only once
            config.deleteKey(DISC_REASON);
            saveConfiguration();
        }
        return reason;
    }// getDisconnectReason

    /** Public access for logout */
    public static void logout() {
        // bosCore is assigned by registerTools during main, so this works only after startup has
        // reached that point.
        bosCore.logout();
    }// logout

    public void shutdown(int code) {
        // The running flag makes repeated calls, such as from several error paths, do nothing
        // after the first.
        if (! running)
            return;
        System.out.println(FULL_NAME+" exiting...");
        // Thread lists are logged before and after teardown so threads that fail to stop show up
        // in the log.
        printActiveThreads();
        running= false;
        // Teardown goes dispatcher, tools, BOS core, then the timer, and System.exit runs last
        // regardless of what the cores did.
        if (dispatcher!=null)
            dispatcher.shutdown();
        if (tools!=null)
            tools.shutdown();
        if (bosCore!=null)
            bosCore.shutdown();
        Timer.shutdown();
        printActiveThreads();
        System.exit(code);
    }// shutdown
    
    public void shutdown() {
        // The no-argument form exits with status 0.
        shutdown(0);
    }// shutdown
    
    public static void printActiveThreads() {
        ThreadGroup group= Thread.currentThread().getThreadGroup();
        // Climbing to the root thread group makes the listing cover every thread in the runtime,
        // not just the caller's group.
        while (group.getParent()!=null)
           group= group.getParent();
        int active= group.activeCount();
        Log.log(MODULE, Log.DB0, "Active thread count = "+active);
        // activeCount is only an estimate, so the array is twice its size, e.g. 10 slots for 5
        // threads; the loop stops at the first empty slot.
        Thread[] t= new Thread[active*2];
        group.enumerate(t, true);
        for (int i=0; (i< t.length) && (t[i]!=null); i++) {
            try 
                {Log.log(MODULE, Log.DB0, i+" "+t[i]);}
            catch (NullPointerException e) 
                {Log.log(MODULE, Log.DB0, i+" had problems printing");}
        }// iterate thread array
    }// printActiveThreads
    
    public static String clientProfile() {
        // The profile is one comma-separated line: name, memory report, system properties, then
        // the current time.
        String s= name+", "+JUtil.memAvail(true);
        try {
            // System properties are read inside a try because a restricted runtime may throw
            // SecurityException; the profile then lacks them but is still returned.
            Properties p= System.getProperties();
            s= s+", "+p.getProperty("os.arch", "")+", "+
                p.getProperty("os.name", "")+", "+
                p.getProperty("os.version", "")+", "+
                p.getProperty("java.vendor", "")+", "+
                p.getProperty("java.version", "")+", "+
                p.getProperty("java.class.version", "");
        } catch (SecurityException e) {}
        return s+", "+new Date().toString();
    }// clientProfile

    public static void displayVersion() {
        // Same data as clientProfile, but one item per line for display in a dialog.
        String s= name+"\n\n"+JUtil.memAvail(true);
        try {
            Properties p= System.getProperties();
            s= s+"\nmachine "+p.getProperty("os.arch", "")+"\nos "+
                p.getProperty("os.name", "")+
                "\nos version "+p.getProperty("os.version", "")+
                "\njava "+p.getProperty("java.vendor", "")+
                "\njava version "+p.getProperty("java.version", "")+
                "\njava class version "+p.getProperty("java.class.version", "");
        } catch (SecurityException e) {}
        ChoiceUI.newChoiceUI("Version", s);
    }// displayVersion
    
    public static void displayAbout() {
        ChoiceUI.newChoiceUI("About ", FULL_NAME+" brought to you by "+
            "the "+FULL_NAME+" Java team at AOL:  "+
            "Alice, Bob, Carol, Dave.");
    }// displayAbout
    
    public static void addMenuItem(String menu, MenuItem menuItem) {
        // mainTool starts null and is not assigned in this class, so it must be set before menu
        // items are added.
        mainTool.addMenuItem(menu, menuItem);
    }// addMenuItem
    
    private static KeyBindings loadConfiguration() {
        // Search order: with no user.home, only ROOT is tried; otherwise CONFIG_DIR, then a
        // dot-prefixed config file in the home directory, then ROOT.
        String home= System.getProperty("user.home");
        if (home==null)
            return loadConfiguration(ROOT+CONFIG_NAME);
        // check the config directory
        File cfg= new File(CONFIG_DIR, CONFIG_NAME);
        if (cfg.exists())
            return loadConfiguration(cfg.getPath());
        // check ~/.AIM.cfg
        cfg= new File(home, '.'+CONFIG_NAME);
        if (cfg.exists())
            return loadConfiguration(cfg.getPath());
        // use install directory
        return loadConfiguration(ROOT+CONFIG_NAME);
    }// loadConfiguration
    
    private static KeyBindings loadConfiguration(String path) {
        // configFile is set before the read, so a missing file still fixes where later saves will
        // create it.
        configFile= path;
        // check file exists
        FileReader r= null;
        KeyBindings bindings= null;
        // A missing file is silent and yields empty bindings; other open or parse failures warn
        // and also fall back to empty bindings.
        try {r= new FileReader(configFile);}
        catch (FileNotFoundException e) {}
        catch (Exception e) {
            ErrorMgr.warn("Config", "Can't open config file"+configFile);
        }
        try {if (r!=null)
            bindings= new KeyBindings(r);
        } catch (Exception e) {
            ErrorMgr.warn("Config", "Can't load config file "+configFile, e);
        }
        if (bindings==null) 
            bindings= new KeyBindings();
        // saveConfig is reset before migration so only changes made by this load trigger a write
        // back.
        saveConfig= false;
        bindings= updateConfiguration(bindings);
        if (saveConfig) {
            saveConfiguration(bindings, configFile);
        }

        // Login host and port defaults are filled in after the save, so they exist in memory but
        // reach the file only on a later save.
        KeyBindings lbind= bindings.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
        if (lbind.getValue(LoginCore.AUTH_PORT_KEY)==null) 
            lbind.setValue(LoginCore.AUTH_PORT_KEY, LoginCore.DEFAULT_PORT);
        if (lbind.getValue(LoginCore.AUTH_HOST_KEY)==null) 
            lbind.setValue(LoginCore.AUTH_HOST_KEY, LoginCore.DEFAULT_AUTHORIZER);
        return bindings;
    }// loadConfiguration
    
    private static boolean saveConfiguration(KeyBindings bindings, String file) {
        OutputStreamWriter file_;
        try {
            // Returns false if the file cannot be opened or written; a failure on close only warns
            // and still returns true.
            file_= new FileWriter(file);
        } catch (Exception e) {
            ErrorMgr.warn("config", "Can't open config file "+
                file+" for writing.");
            return false;
        }
        try {
            bindings.write(file_);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorMgr.warn("Config", "Can't save configuration.");
            return false;
        }
        try {
            file_.close();
        } catch (Exception e) {
            ErrorMgr.warn("Config", "Can't close configuration file.");
            return true;
        }
        return true;
    }// saveConfiguration
    
    public static boolean saveConfiguration() {
        // Writes the global config to the path chosen by the last load, so both must have been set
        // by main.
        return saveConfiguration(config, configFile);
    }// saveConfiguration

    private static KeyBindings updateConfiguration(KeyBindings bindings) {
        // Old keys are renamed in place; every rename sets saveConfig so loadConfiguration writes
        // the updated file once.
        if (bindings==null) return bindings;
        KeyBindings old;
        // Entries of an old Tools section are lifted to the top level and the section itself
        // removed.
        old= bindings.getKeyBindings("Tools");
        if (old!=null) {
            for (int i=0, e= old.size(); i<e; i++) 
                bindings.setValues(old.getKeyAt(i), old.getValuesAt(i));
            bindings.deleteKey("Tools");
            saveConfig= true;
        }
        old= bindings.getKeyBindings(LoginCore.LOGIN_KEY);
        if (old!=null) {
            String value= old.getValue("authorizer");
            if (value!=null) {
                // remove Login.authorizer
                old.deleteKey("authorizer");
                // Renames are applied in order, so if both authorizer and authorizer.host exist
                // the later authorizer.host value ends up under the host key.
                old.setValue(LoginCore.AUTH_HOST_KEY, value);
                saveConfig= true;
            }
            value= old.getValue("port");
            if (value!=null) {
                // remove Login.port
                old.deleteKey("port");
                old.setValue(LoginCore.AUTH_PORT_KEY, value);
                saveConfig= true;
            }
            value= old.getValue("default.authorizer");
            if (value!=null) {
                // remove Login.default.authorizer
                old.deleteKey("default.authorizer");
                old.setValue(LoginCore.DEFAULT_AUTH_HOST_KEY, value);
                saveConfig= true;
            }
            value= old.getValue("default.port");
            if (value!=null) {
                // remove Login.default.port
                old.deleteKey("default.port");
                old.setValue(LoginCore.DEFAULT_AUTH_PORT_KEY, value);
                saveConfig= true;
            }
            value= old.getValue("authorizer.host");
            if (value!=null) {
                old.deleteKey("authorizer.host");
                old.setValue(LoginCore.AUTH_HOST_KEY, value);
                saveConfig= true;
            }
            value= old.getValue("default.authorizer.host");
            if (value!=null) {
                old.deleteKey("default.authorizer.host");
                old.setValue(LoginCore.DEFAULT_AUTH_HOST_KEY, value);
                saveConfig= true;
            }
            value= old.getValue("SOCKS.useDNS");
            if (value!=null) {
                old.deleteKey("SOCKS.useDNS");
                old.setValue(SOCKSConnector.USEDNS_KEY, value);
                saveConfig= true;
            }
        }
        old= bindings.getKeyBindings(BuddyCore.BUDDY_PREFS_KEY);
        if (old!=null) {
            String nvfoo= old.getValue("signonSound");
            if (nvfoo!=null) {
                old.deleteKey("signonSound");
                // logonSound is handled after signonSound, so if both exist its value is the one
                // left under the logon sound key.
                old.setValue(BuddyCore.SOUND_LOGON, nvfoo);
                saveConfig= true;
            }
            nvfoo= old.getValue("signoffSound");
            if (nvfoo!=null) {
                old.deleteKey("signoffSound");
                old.setValue(BuddyCore.SOUND_LOGOFF, nvfoo);
                saveConfig= true;
            }
            nvfoo= old.getValue("logonSound");
            if (nvfoo!=null) {
                old.deleteKey("logonSound");
                old.setValue(BuddyCore.SOUND_LOGON, nvfoo);
                saveConfig= true;
            }
            nvfoo= old.getValue("logoffSound");
            if (nvfoo!=null) {
                old.deleteKey("logoffSound");
                old.setValue(BuddyCore.SOUND_LOGOFF, nvfoo);
                saveConfig= true;
            }
        }
        old= bindings.getKeyBindings(LocateCore.LOCATE_KEY);
        if (old!=null) {
            String nvfoo= old.getValue("missingProfileWarning");
            if (nvfoo!=null) {
                old.deleteKey("missingProfileWarning");
                old.setValue(LocateCore.WARNING_KEY, nvfoo);
                saveConfig= true;
            }
        }
        // The whole ICBM section is re-stored under the IM key, and its old colour and font names
        // are then renamed; saveConfig is set even if no inner key changed.
        old= bindings.getKeyBindings("ICBM");
        if (old!=null) {
            bindings.deleteKey("ICBM");
            bindings.setValues(IcbmCore.IM_KEY, old);
            saveConfig= true;
            String value= old.getValue("textFgColor");
            if (value!=null) {
                old.deleteKey("textFgColor");
                old.setValue(IcbmCore.FONT_FG_COLOR_KEY, value);
            }
            value= old.getValue("textBgColor");
            if (value!=null) {
                old.deleteKey("textBgColor");
                old.setValue(IcbmCore.FONT_BG_COLOR_KEY, value);
            }
            value= old.getValue("font.name");
            if (value!=null) {
                old.deleteKey("font.name");
                old.setValue(IcbmCore.FONT_NAME_KEY, value);
            }
        }
        String p;
        // A Main.browser value moves to the top-level Browser key that main reads, and the entire
        // Main section is deleted.
        p= bindings.getValue("Main.browser");
        if (p!=null) {
            bindings.deleteKey("Main");
            bindings.setValue("Browser", p);
        }
        return bindings;
    }// updateConfiguration
    
    public static void setup(Tool tool, int tabToFocus) {
        // Only one setup window exists at a time: the first call builds it, later calls reshow it
        // on the requested tool and tab until setupDisposed clears it.
        if (oscarSetup==null) {
            oscarSetup= new OscarSetup(app, tools, tool, tabToFocus);
        } else {
            oscarSetup.show(tool, tabToFocus);
            oscarSetup.toFront();
        }
    }// setup
    
    public void setupDisposed() {
        // Clearing the reference lets the next setup call build a fresh window.
        oscarSetup= null;
    }// setupDisposed
    
    public static void createMediaLocations() {
        String seperator= File.separator;
        long start= System.currentTimeMillis();
        Log.log(MODULE, Log.DB3, "Starting media scan.");
        try {
            // Each entry under ROOT/tools gets its default pack registered with level 0; a
            // configured image pack adds a level 2 path and a sound pack a level 1 path.
            File toolDir= new File(Oscar.ROOT+"tools");
            String[] tools= toolDir.list();
            for (int i=0; ((tools!=null) && (i<tools.length)); i++) {
                File t= new File(toolDir, tools[i]);
                MediaStore.addMedia(t.getPath()+seperator+"aol", 
                    "tools/"+tools[i], 0);
                // For a tool directory "buddy" with buddy.imagePack set to "retro", this registers
                // ".../tools/buddy/retro" under "tools/buddy" with level 2; a value equal to the
                // default pack name adds nothing.
                String pack= config.getValue(tools[i]+".imagePack");
                if ((pack!=null) && !pack.equals("aol")) {
                    MediaStore.addMedia(t.getPath()+seperator+pack, 
                        "tools/"+tools[i], 2);
                }
                pack= config.getValue(tools[i]+".soundPack");
                if ((pack!=null) && !pack.equals("aol")) {
                    MediaStore.addMedia(t.getPath()+seperator+pack, 
                        "tools/"+tools[i], 1);
                }
            }
            // The per-user tools directory is scanned the same way, but its default pack is added
            // only for directories, while pack keys are checked for every entry.
            toolDir= new File(Oscar.CONFIG_DIR+"tools");
            tools= toolDir.list();
            for (int i=0; ((tools!=null) && (i<tools.length)); i++) {
                File t= new File(toolDir, tools[i]);
                if (t.isDirectory()) 
                    MediaStore.addMedia(t.getPath()+seperator+"aol", 
                        "tools/"+tools[i], 0);
                String pack= config.getValue(tools[i]+".imagePack");
                if ((pack!=null) && !pack.equals("aol")) {
                    MediaStore.addMedia(t.getPath()+seperator+pack, 
                        "tools/"+tools[i], 2);
                }
                pack= config.getValue(tools[i]+".soundPack");
                if ((pack!=null) && !pack.equals("aol")) {
                    MediaStore.addMedia(t.getPath()+seperator+pack, 
                        "tools/"+tools[i], 1);
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        long end= System.currentTimeMillis();
        Log.log(MODULE, Log.DB2, "Media scan took "+(end-start)/1000.0+
            " seconds.");
    }// createMediaLocations
    
    /**
     * Make sure a nickname has at least 3 alphanumeric characters not counting
     * spaces.  Only (roman) alphabet, numeric, and space characters are
     * allowed.
     * @param nick a valid nickname portion of the screen name
     * @return nick if it is valid, null else.
     */
    public static String validateNickname(String nick) {
        if (nick==null) return null;
        // A nickname is valid only if cleaning leaves it unchanged, so "Joe 1" passes while "Jo-e"
        // cleans to "Joe" and is rejected.
        String tmp= makeValidNickname(nick);
        if ((tmp!=null) && nick.equals(tmp)) return nick;
        else return null;
    }// validateNickname
    
    // convenience method
    public static String makeValidNickname(String nick) {
        if (nick==null) return null;
        String clean= "";
        char piece;
        int counter= 0;
        // Keeps only ASCII letters, digits and spaces, counting the kept non-space characters;
        // spaces are kept but not counted.
        for (int i=0; i<nick.length(); i++) {
            piece= nick.charAt(i);
            if (((piece>='a') && (piece<='z')) 
                || ((piece>='A') && (piece<='Z'))
                || ((piece>='0') && (piece<='9')) || (piece==' ')) {
                clean= clean+piece;
                if (piece!=' ')
                    counter++;
	    }
	}// iterate candidate
        // At least three counted characters are required, so "a_b" cleans to "ab" with count 2 and
        // gives null, while "a b c" counts 3 and is returned; an empty string gives null.
        if (counter>2)
            return clean;
        else
            return null;
    }// makeValidNickname
    
    public static boolean validatePassword(String password) {
        if (password==null)
            return false;
        // Only the length is checked, 4 to 16 characters inclusive; any characters are accepted.
        if ((password.length()<4) || (password.length()>16))
            return false;
        return true;
    }// validatePassword
    
}// class Oscar
