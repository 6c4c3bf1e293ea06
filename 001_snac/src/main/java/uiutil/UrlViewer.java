package uiutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import main.Oscar;

/**
 * Opens a URL in an external browser on its own thread; each constructor starts the thread itself,
 * so a new instance runs at once.
 */
public class UrlViewer extends Thread {

	public static final String BROWSER_KEY = "Browser";
	public static final String DEFAULT_BROWSER = "default";

    private String url;
	private String command;

	private static final String defaultURL = "http://www.portal.example";

    // browser command tried when no other browser could be run
	public static String defaultBrowser = null;

	public UrlViewer(String url) {
		this.url = (url != null) ? url : defaultURL;
		if(defaultBrowser!=null){
			this.command = defaultBrowser;
		}
		start();
	}


    public UrlViewer(String defaultBrowser, String url)  {

        if ( defaultBrowser == null || defaultBrowser.equalsIgnoreCase( DEFAULT_BROWSER ) ) {
            this.url = (url != null) ? url : defaultURL;
		} else if(!new File(defaultBrowser).canRead()) {
            ErrorMgr.diag("UrlViewer", "Cannot read " + defaultBrowser);
		    return;
		} else {//get valid URL, create thread
            this.url = (url != null) ? url : defaultURL;
            this.command = defaultBrowser;
		}

		start();
	}


	public void destroy() {
		this.command=null;
		this.url=null;
		ErrorMgr.diag("UrlViewer: ","Browser closed...");
	}

	public void run() 	{
		Boolean ok = Boolean.FALSE;
		String preferred = (command != null) ? command : defaultBrowser;
		
		// AOL URLs can only be shown by the AOL client
		if ( url.startsWith( "aol://" ) || url.startsWith( "AOL://" ) ) {
	        ChoiceUI.newChoiceUI( "AOL URL", "This is an AOL URL, only the AOL client can display it.", Oscar.WARNING_SOUND );
            return;
		}

		String browserName = System.getProperty("os.name");

		if(browserName!=null){
			browserName = browserName.toLowerCase();
			// Any os.name starting with "windows" takes the Windows path; every other name
			// except "macos" is treated as Unix.
			if(browserName.startsWith("windows")){
				// If os.name is missing, ok stays false and only defaultBrowser is tried.
				ok = new Boolean(runWin32Browser());
			}else if(browserName.compareTo("macos")==0){
				ok = new Boolean(runMacBrowser());
			}else{
				ok = new Boolean(runUnixBrowser());
			}
		}

		// last resort, user specific
		if ( !ok.booleanValue() && preferred != null) {
            // try to run the default one
			ok = new Boolean( executeCommand(toArgs(preferred, url)) );
		}

		if (!ok.booleanValue()){
            if ( defaultBrowser == null )
            {
			    ErrorMgr.warn( "UrlViewer", "Sorry. I cannot find a browser to use. Make sure there is a browser and sufficient system resource to run it. If your are sure you have a well-known browser, make certain it is in the system's search path." );
            }
            else
            {
                StringBuffer sb = new StringBuffer();
		        sb.append("Sorry. Failed to run ");
			    sb.append(defaultBrowser);
			    sb.append(" as the default browser. ");

			    ErrorMgr.warn( "UrlViewer", sb.toString());
            }

		}
		destroy();
    }



	/*
	 * @param - commands and parameters to run
	 */
	private boolean executeCommand(String argv) {
		return executeCommand(toArgs(argv, null));
	}

	/*
	 * Splits cmd at white space and appends arg, if any, as one further argument.
	 */
	private static String[] toArgs(String cmd, String arg) {
		StringTokenizer st = new StringTokenizer(cmd);
		// Arguments are split only at white space, so paths with spaces break into several
		// arguments; the URL is kept as one.
		String[] args = new String[st.countTokens() + (arg != null ? 1 : 0)];
		int i = 0;
		while (st.hasMoreTokens()) {
			args[i++] = st.nextToken();
		}
		if (arg != null) {
			args[i] = arg;
		}
		return args;
	}

	/*
	 * @param - command and parameters to run, one argument per element
	 */
	private boolean executeCommand(String[] argv) {
		Process p = null;
		int rc = -1;
		try {
			p = Runtime.getRuntime().exec(argv);
		} catch (IOException e) {
			ErrorMgr.diag("UrlViewer", "exec() IO exception", e);
            return false;
		}

		try {
			// Blocks until the browser exits, so success means exit code 0 from a process that has
			// finished.
			rc = p.waitFor();
		} catch (InterruptedException e) {
			ErrorMgr.diag("UrlViewer", "waitFor() interrupted", e);
            return false;
		}

        if (rc != 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < argv.length; i++) {
				if (i > 0) sb.append(" ");
				sb.append(argv[i]);
			}
			ErrorMgr.diag("UrlViewer", "Execution of " + sb.toString() + " failed!");
        }

        return (rc == 0); // true if zero return code
	}



	private String executeCommandS(String argv) {
		Process p = null;
		StringBuffer output = null;

		try {
			p = Runtime.getRuntime().exec(argv);
		} catch (IOException e) {
			ErrorMgr.diag("UrlViewer", "exec() error", e);
			return null;
		}

		output = new StringBuffer(160); // most line is 80 chars or less
		BufferedReader rd = new BufferedReader(new InputStreamReader(p.getInputStream()));

	    String buf;
		try {
			while ((buf = rd.readLine()) != null) {
				output.append(buf);
				// Stops at the first moment no more input is buffered, so output arriving later is
				// dropped; lines are joined without separators.
				if(!rd.ready())
				  break;
			}
		} catch (IOException e) {
		}

		int rc = -1;
		try {
			rc = p.waitFor();
		} catch (InterruptedException e) {
			ErrorMgr.diag("UrlViewer", "waitFor() Interrupted", e);
			return null;
		}
        // On a nonzero exit the reader is not closed before returning.
        if (rc != 0) {
            ErrorMgr.diag("UrlViewer",
                          "failed execution of " + argv);
            return null;
        }
		try {
			rd.close();
		} catch (IOException e) {
			ErrorMgr.diag("UrlViewer", "closing file interrupted", e);
		}
		return output.toString();
	}

/*
 * Looks up an application name in a Windows configuration file with FIND.EXE.
 * -----------------------------------------------------------------------------------
 * @param  - dir is the file to search, like WIN.INI.
 *         - fname is the name to look for, like "NETSCAPE.EXE".
 * @return the comma-separated entry ending in fname, or null if none is found.
 */
private String findPath(String dir, String fname) {

        String output = null;
        boolean winOpt = false;


		if (!(new File(dir)).canRead())
		  return null;


		if (!(new File("c:\\WINDOWS\\COMMAND\\FIND.EXE")).canRead())
		  return null;

		// FIND prints matching lines; the comma-split token ending in fname is taken as the
		// browser path.
		output = "c:\\WINDOWS\\COMMAND\\FIND.EXE \"" +fname+ "\" " +dir;
			
			output = executeCommandS(output);
			
			if ( output != null ) {
			    StringTokenizer stk = new StringTokenizer(output, ",");
			    
			    while( stk.hasMoreTokens() && !winOpt ) {
			        output = stk.nextToken();
			        
			        if( output.endsWith(fname) )
			            winOpt = true;
			    }
			}

		if (winOpt ) {
              return output;
		}

        return null;
}

/**
 * runWin32Browser tries START.EXE, then the known install paths of Netscape and
 * MS Internet Explorer, then the path of NETSCAPE.EXE found in WIN.INI.
 *
 * Notes: 'start.exe' is a Windows executable that opens the application associated
 *        with the document whose path is given as a param.
 */
private boolean runWin32Browser() {
        String output;
        boolean fnrc = false;
        final String browsers[] = {
			// netscape
			"c:\\Program Files\\Netscape\\Navigator\\Program\\netscape.exe",
            // Microsoft Internet Explorer
            "c:\\Program Files\\Microsoft Internet\\IEXPLORE.EXE",
			// old versions of explorer
            "c:\\Program Files\\Microsoft Internet\\IE20.EXE",
            "c:\\Program Files\\PLUS!\\Microsoft Internet\\IE20.EXE",

		};

		command = "C:\\WINDOWS\\COMMAND\\START.EXE";
        if(!(new File(command)).canRead()) {
            ErrorMgr.diag("UrlViewer", "Cannot read " + command);
        } else {
			// START.EXE is tried first; the listed browsers only if it fails.
			if (!executeCommand(new String[] { command, url }))
				fnrc = false;
			else fnrc = true;
        }

	    //try to run all different versions (old, new ...) 
	    for (int i = 0; i < browsers.length && fnrc != true; i++) {
			if(!(new File(browsers[i])).canRead())
                continue;
			
			if (executeCommand(new String[] { browsers[i], url }))
		        fnrc = true;
        }

        if (fnrc == false) {
			command = "c:\\WINDOWS\\WIN.INI" ;
			command = findPath(command, "NETSCAPE.EXE");
			if(command != null&&(new File(command)).canRead()){
				if (executeCommand(new String[] { command, url }))
					fnrc = true;
			}
        }

		return fnrc;
}


//
// returns the path of 'which' command.
//
private String getWhichPath() {

	final String whichCmds[] = {
		"/bin/which",
		"/usr/bin/which",
		"/usr/ucb/which",
		"/usr/bsd/which"
	};
	String whichCmd=null;

	for(int i=0; i < whichCmds.length; i++) {

		if((new File(whichCmds[i])).canRead()) {
			whichCmd = whichCmds[i];
			break;
		}
	}
	return whichCmd;
}

private boolean runUnixBrowser() 
{
	final String unixBrowsers[] = {
		"netscape",
		"Mosaic",
	    "lynx"
	};
	int i;
	String whichCmd;
	boolean netLocked = false;

	// Checks $HOME/.netscape/lock for a netscape lock file, meaning netscape
	// is running and can be sent the URL with -remote. Then uses 'which' to
	// find some known browsers.
	//
	command = System.getProperty("user.home");
	if(command != null){
		command += "/.netscape/lock";
		// ls prints the path only if the lock file exists, so output ending in "lock" means a
		// running netscape.
		command = executeCommandS("/bin/ls " + command);
		if(command != null && command.endsWith("lock"))
		  netLocked = true;
	}

	if((whichCmd = getWhichPath()) == null) {
		return false;
	}

	// first look for netscape
	for (i=0; i < unixBrowsers.length; i++) {
		command = executeCommandS(whichCmd + " " + unixBrowsers[i]);
		if (command != null && command.endsWith(unixBrowsers[i]) &&
				(new File(command)).canRead()) {
			// Only netscape (index 0) gets -remote, and only when the lock exists; if that fails a
			// fresh launch is tried.
			if (i == 0 && netLocked)
			  if (executeCommand(new String[] { command, "-remote", "openURL(" + url + ")" }))
				return true;

			if (executeCommand(new String[] { command, url }))
				return true;
		}
	}

	// This fallback sends only -remote, so it needs a running netscape; without the lock it
	// returns false at once.
	if (defaultBrowser != null && defaultBrowser.endsWith("netscape")){
		if(!netLocked) return false;

		command = defaultBrowser;
		if((new File(command)).canRead()) {
			if (executeCommand(new String[] { command, "-remote", "openURL(" + url + ")" }))
				return true;
		}
	}

	return false;
}

private boolean runMacBrowser() 
{

	// Always false, so on macos only defaultBrowser is tried.
	return false;
}

}
