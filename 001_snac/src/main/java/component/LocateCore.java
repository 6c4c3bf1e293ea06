/*
 * Manages the user's own profile and the windows that show other users' profiles. The own profile
 * is a file: readSignature reads it, and setSignature writes it and, once enabled, sends it to the
 * server through BOSCore. getSignature substitutes LOCATE_INFO when the file is missing or longer
 * than maxSignatureSize, and it queues a popup alarm. Lookups go out through locate, and each
 * reply arrives at setUserSignature, which reuses or creates a LocateUI kept in locates. initiate
 * starts a one-second timer that re-arms itself and pushes the current rate to every window, and
 * export/import move the settings and the profile, as base64 lines, between KeyBindings.
 */
package component;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import main.BOSCore;
import main.LocateAPI;
import main.Nickname;
import main.Oscar;
import main.Rate;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerListener;

public class LocateCore implements ChoiceListener, Tool, TimerListener,
				   LocateAPI {
    protected static final String NAME= "Locate";
    private static final String DISPLAY_NAME= "Profile";
    private static final String MODULE= "LocateCore";
    /**
     * Timer ids: timerEvent tells the rate refresh and the two profile popups apart by these
     * distinct values.
     */
    private static int UPDATE_RATE_ALARM= 0;
    private static int PROFILE_MISSING_ALARM= 1;
    private static int PROFILE_TOO_BIG_ALARM= 2;
    /**
     * Default limit in bytes for the own profile; setMaxSignatureSize can replace it.
     */
    private static int DEFAULT_MAX_SIG_SIZE= 1024;
    private static int RATE_INTERVAL= 1000;	// Once per second
    private static int POPUP_DELAY= 0;	// Milliseconds before UI Popups
    
    protected static String LOCATE_FILE= "Info.sig";
    protected static String LOCATE_INFO= "No Information Provided";
    protected static String DEFAULT_MIME_TYPE= "text/x-aolrtf";
    protected static String BLANK_NICKNAME= "<No Name>";
    
    /**
     * Never assigned, so it keeps the int default 0; both popups in timerEvent and the check in
     * choiceMade use it, so they always match.
     */
    private int EDIT_PROFILE_CHOICE;
    private BOSCore bosCore;
    private Tools tools;
    /**
     * Starts true, so setSignature only writes the file until setEnabled(true) lets it also send
     * the profile to the server.
     */
    private boolean disabled= true;
    /**
     * Open LocateUI windows, searched in order by nickname in getUI.
     */
    private Vector locates;
    private int maxSignatureSize;
    private boolean timerStarted= false;
    /**
     * Target of setSignature: the config directory when it is set, otherwise the root.
     */
    private String locateFile= (Oscar.CONFIG_DIR != null ? Oscar.CONFIG_DIR : Oscar.ROOT) + LOCATE_FILE;
    /**
     * The Locate section of the global config, created if absent; read by getValue and re-read by
     * exportProperties.
     */
    private KeyBindings config;
    /**
     * Number of base64 characters per dataBlob entry written by exportProperties.
     */
    private int LINE_LENGTH= 76;
    
    // Export values
    public static String LOCATE_KEY= "Locate";
    public static String WARNING_KEY= "missingWarning";
    public static String EXPORT_LOCATE_KEY= "User.profile"; // No leading "/"
    public static String MIME_TYPE_KEY= "mimeType";
    public static String DATA_LENGTH_KEY= "dataLength";
    public static String DATA_BLOB_KEY= "dataBlob";
	
    public LocateCore(BOSCore bosCore, Tools tools) {
	this.bosCore= bosCore;
	this.tools= tools;
	tools.register(getName(), this);
	locates= new Vector();
	maxSignatureSize= DEFAULT_MAX_SIG_SIZE;
	config= Oscar.config.getKeyBindingsOrAdd(LOCATE_KEY);
    }
	
    public void connect() {
    }

    public void disconnect() {
    }

    public void service() {
    }

    public Rate getRate() {
	// Rate for user-signature requests at the current time; it may be null, which updateRate
	// skips.
	return bosCore.getRate(BOSCore.GetUserSignature,new Date().getTime());
    }

    public String getSignatureMimeType() {
	return DEFAULT_MIME_TYPE;
    }

    public int getMaxSignatureSize() {
	return maxSignatureSize;
    }
	
    public byte[] getSignature() {
	byte[] signature= readSignature();
	// A missing or empty profile is replaced by LOCATE_INFO. The popup appears unless
	// WARNING_KEY is false; unset, it is true, as the property sheet shows it.
	if (signature == null || signature.length == 0) {
	    if (getValue(WARNING_KEY, true)) {
		Integer none= null;
		Timer.createEvent("Slow UI Actions", this,
				  PROFILE_MISSING_ALARM, none, POPUP_DELAY);
	    }
	    ErrorMgr.diag(MODULE, 6, "Missing Profile");
	    signature= LOCATE_INFO.getBytes();
	} else if (signature != null && signature.length > maxSignatureSize) {
	    Integer length= new Integer(signature.length);
	    Timer.createEvent("Slow UI Actions", this, PROFILE_TOO_BIG_ALARM,
			      length, POPUP_DELAY);
	    signature= LOCATE_INFO.getBytes();
	}
	return signature;
    }

    public String getSignatureAsHTML() {
	String rval;
	byte[] signature= readSignature();
	if (signature != null) {
	    rval= new String(signature);
	} else {
	    rval= "";
	}
	// Text that already starts with <HTML>, in any case, passes through; other text, including the
	// empty string from a missing file, is htmlized.
	if (!rval.toUpperCase().startsWith("<HTML>")) {
	    rval= JUtil.htmlize(rval);
	}
	return rval;
    }

    public LocateUI getUI(String nickname) {
	LocateUI rval= null;
	// A null nickname is matched as the empty string; the first window whose nickname equals it is
	// returned, or null if none does.
	if (nickname == null) {
	    nickname= "";
	}
	for (Enumeration locs= locates.elements(); locs.hasMoreElements();) {
	    LocateUI loc= (LocateUI) locs.nextElement();
	    if (loc.getNickname().equals(nickname)) {
		rval= loc;
		break;
	    }
	}
	return rval;
    }

    public boolean getValue(String key, boolean defaultValue) {
	boolean rval;
	String value= config.getValue(key);
	if (value != null) {
	    // Only the text true, in any case, yields true; any other stored value yields false, and
	    // only a missing key falls back to the default.
	    rval= value.equalsIgnoreCase("true");
	} else {
	    rval= defaultValue;
	}
	return rval;
    }

    public void locate(String nickname) {
	// Only sends the request; the answer comes back through setUserSignature, which creates the
	// window.
	bosCore.getUserSignature(nickname);
    }

    // Reads the profile from the config directory, falling back to the root
    public byte[] readSignature() {
	byte[] rval= null;
	// Look in the config directory first, then the root. setSignature writes locateFile, in the
	// config directory, so one user's profile never lands in the root that others read.
	File info= new File(Oscar.CONFIG_DIR + LOCATE_FILE);
	if (!info.exists() || !info.canRead()) {
	    info= new File(Oscar.ROOT + LOCATE_FILE);
	}
	if (info.exists() && info.canRead()) {
	    // A zero-length file is treated like a missing one and null is returned; otherwise the
	    // whole file is read in one read call into an array of its length.
	    if ((int) info.length() > 0) {
		rval= new byte[(int) info.length()];
		try {
		    FileInputStream fileToRead= new FileInputStream(info);
		    fileToRead.read(rval);
		    fileToRead.close();
		} catch (IOException ioe) {
		    ErrorMgr.diag(MODULE, 3,
				  "IO Error reading profile from \"" +
				  info.getPath() + "\". ", ioe);
		}
	    }
	}
	return rval;
    }

    public void removeUI(LocateUI loc) {
	locates.removeElement(loc);
	// Asks the JVM to collect garbage now that the closed window is no longer listed here.
	System.gc();
    }

    public void setEnabled(boolean enable) {
	// The flag also governs whether setSignature sends to the server; each open window is switched
	// to the same state.
	disabled= !enable;
	for (Enumeration locs= locates.elements(); locs.hasMoreElements();) {
	    LocateUI loc= (LocateUI) locs.nextElement();
	    loc.setEnabled(enable);
	}
    }

    public void setMaxSignatureSize(int max) {
	maxSignatureSize= max;
    }
	
    public boolean setSignature(String value) {
	boolean rval= true;
	byte[] signature= null;
	// Null is stored as an empty file.
	if (value == null) {
	    value= "";
	}
	signature= value.getBytes();
	try {
	    FileOutputStream fileToWrite= new FileOutputStream(locateFile);
	    fileToWrite.write(signature);
	    fileToWrite.close();
	} catch (IOException ioe) {
	    rval= false;
	    ErrorMgr.warn(MODULE, "An I/O error occured while attempting" +
			  " to save your profile. Please press OK to " +
			  "acknowledge this message.", ioe);
	}
	// Sent to the server even when the file write failed, as long as the tool is enabled; the
	// return value reports only the file write.
	if (!disabled) {
	    bosCore.setSignature(DEFAULT_MIME_TYPE, signature);
	}
	return rval;
    }

    public void setUserSignature(Nickname user, String mimeType, 
				 byte[] signature) {
	// Called with a server reply: reuses the window for this nickname or creates and registers
	// one, then shows the data.
	LocateUI locate= getUI(user.nickname);
	if (locate == null) {
	    locate= new LocateUI(this, tools, user.nickname);
	    locates.addElement(locate);
	}
	locate.showData(user, mimeType, signature);
    }

    public String toString() {
	return getClass().getName();
    }

    public void updateRate() {
	Rate rate= getRate();
	if (rate == null) {
	    return;
	}
	// Each open window gets the same Rate object.
	for (Enumeration locs= locates.elements(); locs.hasMoreElements();) {
	    LocateUI loc= (LocateUI) locs.nextElement();
	    loc.updateRate(rate);
	}
    }

    public void updateUserEvil(String nickname, int newEvil) {
	// Evil and info updates are dropped for nicknames with no open window.
	LocateUI locate= getUI(nickname);
	if (locate != null) {
	    locate.updateUserEvil(newEvil);
	}
    }
	
    public void updateUserInfo(Nickname user) {
	LocateUI locate= getUI(user.nickname);
	if (locate != null) {
	    locate.updateUserInfo(user);
	}
    }

    public String getDisplayName() {
	return DISPLAY_NAME;
    }

    public String getName() {
	return NAME;
    }

    public int id() {
	return 1;
    }

    public int version() {
	return 1;
    }

    public String getModuleName() {
	return getName();
    }

    /**
     * Returns keys describing the tool properties.
     */
    public FolderInfo[] configure(SetupUI ui) {
	FolderInfo[] subFolders= new FolderInfo[1];
	// One folder, index 0, shown under the display name; choiceMade opens setup at this same
	// index.
	subFolders[0]= new FolderInfo(this, 0, 
				      getDisplayName(), "Info");
	return subFolders;
    }

    public PropertySheet getPropertySheet(FolderInfo info, SetupUI ui) {
	return new LocateProps(this, ui);
    }

    public void exportProperties(KeyBindings ioExport, KeyBindings ioProps) {
	// Re-read without creating the section, so a user with no Locate settings exports no profile.
	config= Oscar.config.getKeyBindings(LOCATE_KEY);
	String exportLocate= ioProps.getValue(LOCATE_KEY);
	// Export runs when the flag in ioProps is absent or true.
	if (exportLocate == null || JUtil.isTrue(exportLocate)) {
	    if (config != null) {
		KeyBindings exportProfile= ioExport.addKeyBindings(EXPORT_LOCATE_KEY);
		for (int i= 0; i < config.size(); i++) {
		    String key= config.getKeyAt(i);
		    String value= config.getValue(key);
		    // Empty values are left out of the export.
		    if (value != null && value.length() > 0) {
			exportProfile.setValue(key, value);
		    }
		}
		// Get profile info from disk into blob
		byte[] signature= null;
		// getSignature, not readSignature, so a missing or oversized profile is exported as
		// LOCATE_INFO and may queue the matching popup.
		signature= getSignature();
		if (signature != null) {
		    exportProfile.setValue(MIME_TYPE_KEY,
					   getSignatureMimeType());
		    exportProfile.setValue(DATA_LENGTH_KEY,
					   String.valueOf(signature.length));
		    String base64=
			JUtil.toBase64(new String(signature));
		    int i= 0;
		    int stop= base64.length();
		    // Cuts pieces of LINE_LENGTH while a full piece still leaves characters after it; 160
		    // characters give pieces 0-76 and 76-152 here and the last 8 below, while exactly 152
		    // give one piece here and a full 76 below.
		    for (; i + LINE_LENGTH < stop; i+=LINE_LENGTH) {
			KeyBindings dataBlob= new KeyBindings(DATA_BLOB_KEY);
			dataBlob.addElement(base64.substring(i,
				i + LINE_LENGTH));
			exportProfile.addElement(dataBlob);
		    }
		    KeyBindings dataBlob= new KeyBindings(DATA_BLOB_KEY);
		    dataBlob.addElement(base64.substring(i));
		    exportProfile.addElement(dataBlob);
		}
	    }
	}
    }

    public void importProperties(KeyBindings ioExport, KeyBindings ioProps,
				 KeyBindings ioFilter, boolean newImport) {
	// Internal change to personal info
	KeyBindings personal= Oscar.config.getKeyBindings(LOCATE_KEY);
	// When this is not a new import, the current Locate settings are first copied into ioProps.
	if (!newImport && personal != null) {
	    ioProps.setValues(LOCATE_KEY, personal);
	}
	// Import new info
	KeyBindings importProfile= ioExport.getKeyBindings(EXPORT_LOCATE_KEY);
	String setupLocate= ioFilter.getValue(LOCATE_KEY);
	if (setupLocate == null || JUtil.isTrue(setupLocate)) {
	    if (importProfile != null) {
		KeyBindings locateProps= ioProps.addKeyBindings(LOCATE_KEY);
		// Import user info
		for (int i= 0; i < importProfile.size(); i++) {
		    String key= importProfile.getKeyAt(i);
		    // Setting keys are copied back except the three that carry the profile data.
		    if (!key.equalsIgnoreCase(MIME_TYPE_KEY) &&
			!key.equalsIgnoreCase(DATA_LENGTH_KEY) &&
			!key.equalsIgnoreCase(DATA_BLOB_KEY)) {
			String value= importProfile.getValue(key);
			if (value != null && value.length() > 0) {
			    locateProps.setValue(key, value);
			}
		    }
		}
		// Convert data blob to profile file
		int signatureLength= 0;
		String dataLength=
		    importProfile.getValue(DATA_LENGTH_KEY);
		// The blob is imported only when dataLength is a positive integer; the value only sizes
		// the buffer and does not limit the decoded result.
		if (dataLength != null && JUtil.isInteger(dataLength)) {
		    signatureLength= Integer.valueOf(dataLength).intValue();
		}
		if (signatureLength > 0) {
		    // The buffer expands as needed
		    StringBuffer blobBuffer= new StringBuffer(signatureLength + 2);
		    String dataBlob;
		    // Joins dataBlob entries in order until one is missing or empty, reversing the line
		    // split done by exportProperties.
		    for (int i= 0; (dataBlob=  importProfile.getValue(DATA_BLOB_KEY, i)) != null && dataBlob.length() > 0;i++) {
			blobBuffer.append(dataBlob);
		    }
		    // Writes the decoded profile file and, if enabled, sends it to the server.
		    setSignature(JUtil.fromBase64(blobBuffer.toString()));
		}
	    }
	}
    }
    
    public boolean initiate(Vector args, KeyBindings environment) {
	String nickname= null;
	if (args != null) {
	    // When args is given, its first element is the nickname to look up.
	    nickname= (String) args.elementAt(0);
	}
	
	// The rate timer is started once; timerEvent re-arms it on each firing.
	if (!timerStarted) {
	    Integer rate= null;
	    Timer.createEvent("System", this, UPDATE_RATE_ALARM, rate,
			      RATE_INTERVAL);
	    timerStarted= true;
	}
	// An open window is brought up; a nickname with no window triggers a server lookup; no
	// nickname opens a new window for the own profile.
	Component locateUI= getUI(nickname);
	if (locateUI != null) {
	    locateUI.setVisible(true);
	} else if (nickname != null) {
	    // User requested a New UI
	    locate(nickname);
	} else {
	    // User requested a new Self UI
	    locateUI= new LocateUI(this, tools, null);
	    locateUI.setVisible(true);
	    locates.addElement(locateUI);
	}
	return true;
    }

    public void shutdown() {
	Log.log(MODULE, Log.INFO, "LocateCore got shutdown.");
    }
 
    public void choiceMade(int option, int value, Object id) {
	// Value 0 from either profile popup opens setup on folder 0.
	if (option == EDIT_PROFILE_CHOICE && value == 0) {
	    // Profile requested
	    Oscar.setup(this, 0);
	}
    }
	
    // Handles the rate update and the profile alarms
    public void timerEvent(String timerName, int timerId, Object parameter) {
	// Refreshes every window, then schedules the next refresh RATE_INTERVAL ms later.
	if (timerId == UPDATE_RATE_ALARM) {
	    updateRate();
	    Integer rate= null;
	    Timer.createEvent("System", this, UPDATE_RATE_ALARM, rate,
			      RATE_INTERVAL);
	} else if (timerId == PROFILE_MISSING_ALARM) {
	    ChoiceUI.newChoiceUI(this, EDIT_PROFILE_CHOICE, null,
				 "Alert: Missing Profile", "You have no" +
				 " personal profile. You may create one now" +
				 " or use \"" + LOCATE_INFO + "\".",
				 "Create Profile", "Use Default", null,
				 Oscar.WARNING_SOUND, true, false);
	} else if (timerId == PROFILE_TOO_BIG_ALARM) {
	    // The parameter is the profile length passed in by getSignature.
	    Integer size= (Integer) parameter;
	    ChoiceUI.newChoiceUI(this, EDIT_PROFILE_CHOICE, null,
			    "Alert: Profile Too Big", "Your personal " +
			    "profile is too big. The maximum size allowed" +
			    " is " + maxSignatureSize + " bytes. Your " +
			    "profile exceeds this size by " +
			    (size.intValue() - maxSignatureSize) + " bytes." +
			    " You may edit your profile now or use \"" +
			    LOCATE_INFO + "\".", "Edit Profile",
			    "Use Default", null, Oscar.WARNING_SOUND,
			    true, false);
	}
    }
};
