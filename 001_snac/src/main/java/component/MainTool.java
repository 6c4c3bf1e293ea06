package component;

import java.awt.MenuItem;
import java.util.Date;
import java.util.Vector;

import main.BOSCore;
import main.InviteAPI;
import main.LoginCore;
import main.MainAPI;
import main.Nickname;
import main.Oscar;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.UrlViewer;

import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * The tool responsible for presenting the Buddy List and main menu,
 * and for handling the exit, sign off, IM, info, news and
 * invite/lookup requests made from them.
 */

public class MainTool
	implements ChoiceListener, InviteAPI, MainAPI, TimerListener, Tool
{

	/** Name of this Tool */
	private static final String NAME	= "Main Tool";
	private static final String MODULE = "MainTool";
	
	/** Choice ID for the ChoiceUI involved with exiting the application. */
	private static int EXIT_CHOICE = 1;
	
	/** Choice ID for the ChoiceUI involved with signing off. */
	private static int SIGNOFF_CHOICE = 2;		
	
	/** The BOS core */
	private BOSCore			bosCore;
	/** The <code>Tool</code> instances tracking this <code>MainTool</code>'s 
	services. */
	private Tools tools;
	/** The <code>BuddyCore</code> instance tracking the users buddy list data. */
	private BuddyCore buddyTool;
	/** The <code>MainUI</code> with which the user interfaces. */
	private MainUI mainUI;
	/** True when this Tool is enabled. */
	private boolean enabled 		= false;	
	/** Is the user in the process of signing off? */
	protected boolean loggingOut = false;		// in the process of logging off
	/** The URL for the top-of-the-world page. */
	private String topOfTheWorld;

	/** The local user evil. */
	private int localEvil;
	
	/**
	 * Default constructor.
	 * 
	 * @param bosCore the BOSCore used for invite and lookup requests.
	 * @param tools the <code>Tools</code> instance.
	 */
	public MainTool(BOSCore bosCore, Tools tools)
	{
		this.bosCore = bosCore;
		this.tools = tools;
		// The "Buddy List" tool must already be registered before this constructor runs, since it
		// is fetched only once here.
		buddyTool = (BuddyCore) tools.get("Buddy List");
		// Registers this instance globally; a later MainTool replaces it.
		Oscar.mainTool = this;
	}
	
	/**
	 * 	Register an additional menu item with the <code>MainUI</code>.
	 * 	Which menu the <code>MenuItem</code> should be placed on is
	 * 	determined by the <code>menuName</code> String.
	 * 	@param 			menuName	the name of the <code>Menu</code> onto which to place the given item
	 * 	@param 			item					the <code>MenuItem</code> to add
	 */
	public void addMenuItem(String menuName, MenuItem item)
		{mainUI.addMenuItem(menuName, item);}
	
	/** Called when the user pushes "Exit", shows a choice box with "OK", "Cancel". */
	public void exitAction()
	{
		ChoiceUI.newChoiceUI(this, EXIT_CHOICE, null,
			MainUI.EXIT_TITLE, 
			new StringBuffer("Are you sure you want to exit\n").append(Oscar.FULL_NAME).append("?").toString(),
			"OK", "Cancel", null, null);
		// Set as soon as the dialog opens, before the user answers; choiceMade clears it again on
		// Cancel.
		loggingOut = true;
	}
	
	/** Returns true if this Tool is enabled. */
	public boolean getEnabled() {return enabled;}
	public String getSelectedNickname()	{return buddyTool.getSelectedNickname();}
	/** Get the <code>topOfTheWorld</code> URL */
	public String getTopOfTheWorld() {return topOfTheWorld;}

	/**
	 * 	Starts a conversation with nickname.  Called by BuddyListUI when the
	 * 	user asks to conversate with a given user.
	 *
	 * 	@param 				nickname					the nickname with whom to converse
	 */
	public void icbmAction(String nickname)
	{
		// A missing IM tool produces a warning instead of an error.
		Tool ict = tools.get(IcbmCore.NAME);
		if (ict != null)
		{
			Vector v = new Vector(1);
			v.addElement(nickname);
			ict.initiate(v, null);
		} else {
			ErrorMgr.warn(MODULE, "The IM service is currently unavailable.");
		}
	}

	/**
	 * 	Opens an nickname info UI for the given nickname.
	 * 	@param 				nickname					the name of the user to locate
	 */
	public void locateAction(String nickname)
	{	
		// The nickname is passed as the only element of the argument Vector.
		Tool loct = tools.get("Locate");
		if (loct != null)
		{
			Vector v = new Vector(1);
			v.addElement(nickname);
			loct.initiate(v, null);
		} else {
			ErrorMgr.warn(MODULE, "The Info service is currently unavailable.");
		}
	}
	
	/**
	 * 	Opens the top-of-the-world URL, a Web site summarizing current events.
	 * 	Called when the user asks to get news.  
    */
	public void newsAction()
	{
		// Stays null until setTopOfTheWorld supplies a URL.
		if (topOfTheWorld == null)
		{
			ErrorMgr.warn("MainTool", "News is not currently available.");
		} else {
			new UrlViewer(topOfTheWorld);
		}
	}	

	/** Called when the user pushes "Sign Off", shows a choice box with "OK", "Cancel". */
	public void signOffAction()
	{
		ChoiceUI.newChoiceUI(this, SIGNOFF_CHOICE, null,
			MainUI.SIGNOFF_TITLE, 
			new StringBuffer("Are you sure you want to sign off\n").append(Oscar.FULL_NAME).append("?").toString(),
			"OK", "Cancel", null, null);
		// Set as soon as the dialog opens; choiceMade clears it again if the user does not pick
		// OK.
		loggingOut = true;
	}
	
	/** Sleep for 2.5 seconds, in order to allow the logout sound to be heard. */
	private void waitForShutdownSound()
	{
		try
			{Thread.currentThread().sleep(2500);}
		catch (InterruptedException ex)
			{ErrorMgr.diag(MODULE, Log.WARNING, "Exception waiting for shutdown sound.", ex);}
	}
	
	/** Set this User's evil status (calls MainUI.setEvil(int, String)). */
	public void setLocalUserEvil(int newEvil, Nickname by)
	{
		// The warner's nickname is passed on only when the warning level rises; a drop or no
		// change is shown without a name.
		if (newEvil > localEvil)
		{
			String nick = null;
			if (by != null) nick = by.nickname;
			mainUI.setEvil(newEvil, nick);
		} else {
			mainUI.setEvil(newEvil);
		}
		// Stored after the comparison, so the next call compares against this value.
		localEvil = newEvil;
	}
	
	
	
	/** Set the <code>topOfTheWorld</code> URL. */
	public void setTopOfTheWorld(String url) {topOfTheWorld = url;}
	
	/**
	 * 	Choice made callback for choices initiated by this <code>MainTool</code> (
	 * 	the Exit and SignOff buttons from the main menu).
	 * 	@param 				id				The choice ID of the <code>ChoiceUI</code>
	 * 	@param 				choice		The user's choice
	 * 	@param 				data			The Object given when the <code>ChoiceUI</code> was created.
	 */
	public void choiceMade(int id, int choice, Object data)
	{
		if (id == EXIT_CHOICE)
		{
			// Choice 0 is the first button, "OK".
			if (choice == 0)
			{
				IUtil.playSound(this, "Logout");
				// Blocks the calling thread for 2.5 seconds so the logout sound is heard before
				// the application shuts down.
				waitForShutdownSound();
				Oscar.app.shutdown();
			} else
				loggingOut = false;
		} else if (id == SIGNOFF_CHOICE) {
			if (choice == 0)
			{
				IUtil.playSound(this, "Logout");
				// The sound plays first and the wait follows, so logout does not cut the sound
				// short.
				waitForShutdownSound();
				Oscar.logout();
			} else
				loggingOut = false;
		} else
			;
	}
	
	// Tool stuff
	
	public void connect() {}
	/** Called in response to <code>Oscar.logout()</code>. */
	public void disconnect()
	{
		// The MainUI exists only after initiate, so a disconnect that comes earlier has nothing to
		// hide.
		if (mainUI != null) mainUI.setVisible(false);
	}
	/** Set <code>MainUI</code> enabled/disabled. */
	public void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
		// initiate must have created the MainUI before this is called.
		mainUI.setEnabled(isEnabled);
	}
	public void service() {}
	public void updateRate() {}
	public void updateUserEvil(String friendlyName, int newEvil) {}
	public void updateUserInfo(Nickname nick) {}

	//
	
	public int id() {return 1;}
	public int version() {return 1;}
	
	/** Return this <code>MainTool</code>'s <code>Tool.name</code>. */
	public String getModuleName() {return getName();}
	
	//
	
	public FolderInfo[] configure(SetupUI theSetupUI) {return null;}
	public PropertySheet getPropertySheet(FolderInfo forFolder, SetupUI theSetupUI) {return null;}
	
	public void exportProperties(KeyBindings userProperties, KeyBindings externalProperties) {}
	public void importProperties(KeyBindings userProperties, KeyBindings defaultProperties, KeyBindings externalProperties, boolean reset) {}
	
	//
	
	/** 
	 * 	Start <code>MainTool</code>'s <code>MainUI</code>.  The steps
	 * 	to do this include:
	 * 	<ul>
	 * 	<li>Calling <code>BuddyCore.initiate(v, b)</code>;
	 * 	<li>Creating the <code>MainUI</code> if necessary;
	 * 	<li>Calling <code>MainUI.show()</code>;
	 * 	<li>Waiting 250ms; and
	 * 	<li>Shutting down the <code>LoginCore</code>.
	 * 	</ul>
	 * 	@param 				v		Arguments to this Tool represented as a <code>Vector</code> of <code>Strings</code>.
	 * 	@param 				b		The <code>KeyBindings</code> for this Tool.  This is most often <code>null</code>.
	 * 	@return					true if the Tool successfully started
	 */
	public boolean initiate(Vector v, KeyBindings b)
	{
		buddyTool.initiate(v, b);	
		// The MainUI is built once and reused when initiate is called again.
		if (mainUI == null)
			mainUI = new MainUI(this, tools, buddyTool.getUI());
		mainUI.show();
		// Gives the MainUI 250 ms to appear before the login window is shut down.
		try {Thread.currentThread().sleep(250);}
		catch (InterruptedException ex) {Log.log(MODULE, Log.WARNING, "Exception showing MainUI.", ex);}
		((LoginCore) tools.get("Login")).shutdown();
		return true;
	}
	
	/** Log that we are shutting down:
	*
	* <br><pre>Log.log("MainTool", Log.INFO, "got shutdown.");</pre>
	*
	*/
	public void shutdown()
		{Log.log("MainTool", Log.INFO, "got shutdown.");}
	
	/** Get the Display Name of this MainTool (NOT THIS TOOL'S MAIN UI). */
	public String getDisplayName() {return NAME;}
	
	/** Get this Tool's name for internal tracking purposes. */
	public String getName() {return "MainTool";}
	
	// InviteAPI methods.
		
	/** Called when an invitation was sent successfully. */
	public void invitationSent(String toNickname, Object reqId)
		{
			// Cancelling the alarm before notifying listeners stops a later requestExpired for a
			// request that already got a reply.
			turnOffAlarm(reqId);	/* There are many ways to respond (but only one positive response);
								turn off alarm if any response received. */
			for (int i = 0; i < inviteUIListeners.size(); i++)
				((InviteUIListener) inviteUIListeners.elementAt(i)).invitationSent(toNickname, reqId);
		}
		
	/** Called when a registered member could not be found with the given e-mail address. */
	public void notAMember(String toEmail, Object reqId)
		{
			turnOffAlarm(reqId);
			for (int i = 0; i < inviteUIListeners.size(); i++)
				((InviteUIListener) inviteUIListeners.elementAt(i)).notAMember(toEmail, reqId);
		}
		
	/** Called when a member exists, but has declined to reveal any screen names. */
	public void isMemberButDeclinesToRevealNickname(String toEmail, Object reqId)
		{
			turnOffAlarm(reqId);
			for (int i = 0; i < inviteUIListeners.size(); i++)
				((InviteUIListener) inviteUIListeners.elementAt(i)).isMemberButDeclinesToRevealNickname(toEmail, reqId);
			ChoiceUI.newChoiceUI("Find A Friend", new StringBuffer("The person with e-mail address ")
				.append(toEmail).append(" is a registered member of ").append(Oscar.FULL_NAME).append(". However, this member has declined to reveal the screen ")
				.append("name(s) associated with this e-mail address. You'll need ")
				.append("to contact this person by another means (such as sending ")
				.append("e-mail) to determine this person's screen name(s).").toString());
		}
		
	/** Called when a valid registered member is found for a particular email address.
	This might create no screen names or one or more screen names. */
	public void setNicknamesForEmail(String email, Vector nicknames, Object reqId)
		{
			turnOffAlarm(reqId);
			for (int i = 0; i < inviteUIListeners.size(); i++)
				((InviteUIListener) inviteUIListeners.elementAt(i)).setNicknamesForEmail(email, nicknames, reqId);
			// The window is opened by its constructor; the reference is not kept.
			InviteAddBuddyUI addUI = new InviteAddBuddyUI(this, email, nicknames);
		}
		
	
	// members that support InviteAPI: 
		
	private Vector inviteUIListeners = new Vector();
	
	/**
	 * Holds the TimerEvents still waiting for a reply, so turnOffAlarm can find and cancel them.
	 */
	private Vector alarms = new Vector(); 
	
	/** Max amount of time to wait for invite or lookup. */
	private int INVITE_TIMEOUT = 15000;
	
	/** Name to use in calls to Timer.createEvent. */
	private String SYSTEM_TIMER = "System";
	/**
	 * Alarm values passed to Timer.createEvent and compared in timerEvent.
	 */
	static private int INVITE_ALARM = 1;
	static private int LOOKUP_ALARM = 2;
	
	/** Add an "InvitationListener" to this UI. */
	public void addInviteUIListener(InviteUIListener il)
	{
		// A listener is registered at most once, so each callback reaches it only once.
		if (inviteUIListeners.contains(il) == false)
			inviteUIListeners.addElement(il);
	}
	
	/** Get the maximum length of an invitation, in bytes. */
	public int getMaximumInviteLength()
		{return 256;}
	
	/** Lookup a buddy by an email.
	@param email			Email address of desired buddy
	@param reqId		ID of this invitation request, to use if request times out
	@see MainTool#removeInviteUIListener */
	public void lookupBuddy(String email, Object reqId)
	{
		// The request ID must be a Date: it is logged by its time here and later matched against
		// the alarm's callback data.
		Log.log("MainTool", Log.DB0, new StringBuffer("Lookup ").append(email).append(" ReqId: ")
			.append(((Date) reqId).getTime()).toString());
		bosCore.getNicknameByEmail(email, reqId);
		/* Set an alarm for when we give up on the lookup request. */
		alarms.addElement(Timer.createEvent(SYSTEM_TIMER, this, LOOKUP_ALARM, reqId, INVITE_TIMEOUT));
	}
	
	/** Remove an "InviteUIListener" from this UI.
	@param il				Listener to remove
	@see MainTool#addInviteUIListener */
	public void removeInviteUIListener(InviteUIListener il)
		{inviteUIListeners.removeElement(il);}
	
	/** Send an "invite a friend" to a specified email address.
	*	@param toEmail			Email address of buddy to invite
	*	@param message			Text of the invitation
	*	@param reqId			ID of this invitation request, to use if request times out
	*	@see MainTool#removeInviteUIListener */
	public void sendInvitation(String toEmail, String message, Object reqId)
	{
		// Like a lookup, the request ID must be a Date, since the log line and the later alarm
		// lookup both depend on it.
		Log.log("MainTool", Log.DB0, new StringBuffer("Invite ").append(toEmail).append(" ReqId: ")
			.append(((Date) reqId).getTime()).toString());
		bosCore.invite(toEmail, message, reqId);	
		/* Set an alarm for when we give up on the request. */
		alarms.addElement(Timer.createEvent(SYSTEM_TIMER, this, INVITE_ALARM, reqId, INVITE_TIMEOUT));
	}

	/** Start "Find A Friend" tour. */
	public void startLookupBuddy()
		{InviteLookupUI lookupUI = new InviteLookupUI(this);}
	
	/** Start "Invite A Friend" tour. */
	public void startInviteBuddy()
		{InviteInviteUI inviteUI = new InviteInviteUI(this);}
			
		
	/** Timed event callback, to respond to a decision so we don't wait forever. */
	public void timerEvent(String which, int alarmValue, Object data)
	{
		// Lookup and invite alarms expire the same way; their separate values only keep the two
		// kinds apart.
		if (alarmValue == LOOKUP_ALARM || alarmValue == INVITE_ALARM)
		{
			// The timer hands back the request ID as its data, so it must be the same Date that
			// was given when the alarm was created.
			Log.log("MainTool", Log.DB0, new StringBuffer("Expire request ").append(((Date) data).getTime()).toString()); 
			for (int i = 0; i < inviteUIListeners.size(); i++)
				((InviteUIListener) inviteUIListeners.elementAt(i)).requestExpired(data);
		} else
			; 
	}	
	
	/** When long-running responses are fetched, turn off the alarm responsible
	*	for coming to a decision if no response arrives. */
	public void turnOffAlarm(Object reqId)
	{
		// Every request ID must be a Date; any other object makes this cast throw before the alarm
		// is cancelled.
		Log.log("MainTool", Log.DB0, new StringBuffer("Turn off alarm for request ").append(((Date) reqId).getTime()).toString()); 
		TimerEvent alarm;
		for (int i = 0; i < alarms.size(); i++)
		{
			alarm = (TimerEvent) alarms.elementAt(i);
			// Alarms are matched by their callback data, which is the request ID passed to
			// Timer.createEvent, so a match is removed both from this list and from the timer.
			if (alarm.getCallback().equals(reqId))
			{
				alarms.removeElement(alarm);
				Timer.removeEvent(alarm);
			}
		}
	} 


	
		
}
