package main;

import component.AdminTool;
import component.BuddyCore;
import component.CLIUI;
import component.IcbmCore;
import component.LocateCore;
import component.MainTool;
import component.Permission;
import component.PopupCore;
import component.Tools;
import component.TranslateUrlListener;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import snac.BosHandler;
import snac.BosListener;
import snac.BuddyHandler;
import snac.BuddyListener;
import snac.IcbmHandler;
import snac.IcbmListener;
import snac.InviteHandler;
import snac.InviteListener;
import snac.Listener;
import snac.LocateHandler;
import snac.LocateListener;
import snac.PopupListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacIcbmCookie;
import snac.SnacIcbmMissedCall;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.SnacRateClassMembers;
import snac.SnacRateParameters;
import snac.SnacTlv;
import snac.SnacVersion;
import snac.StatsHandler;
import snac.StatsListener;
import snac.TLV;
import snac.TranslateHandler;
import snac.TranslateListener;
import snac.UserLookupHandler;
import snac.UserLookupListener;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.UrlViewer;

import util.InputBuffer;
import util.JUtil;
import util.Log;
import util.OutputBuffer;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * Implements one listener interface per SNAC family; each handler returns 0 without acting when
 * the socket is not the current bos, and 1 once it has handled the message.
 */
public class BOSCore extends SnacConnectionHandler
	implements BOSServerAPI, Listener, ServiceListener, BuddyListener,
			BosListener, LocateListener, IcbmListener, PopupListener,
			InviteListener, UserLookupListener, AdConstants,
			StatsListener, TimerListener, TranslateListener
{
	/**
	 * Source of the per-family handlers fetched with getHandler for every outgoing request; the
	 * numbers passed match the families registered in the constructor.
	 */
	private ClientDispatcher dispatcher;
	private Tools tools;
	/**
	 * Chooses the single CLIUI component set in the constructor and is passed on to the LoginCore
	 * that reconnect creates.
	 */
	private boolean useCLI;
	
	//The components that have user interfaces
	private MainAPI main;
	private BuddyAPI buddy;
	private PermissionAPI perm;
	private LocateAPI locate;
	private IcbmAPI icbm;
	/**
	 * Only created in graphical mode, so it stays null with the CLI; it is never added to
	 * bosTools, so connect, disconnect and setEnabled do not reach it.
	 */
	private AdminAPI admin;
	private PopupAPI popup;
	private InviteAPI invite;
	
	//All the tools that we know about
	private Vector bosTools;
	
	//the tools that we need to hear from before going online
	private Vector onlineWaitList;

	//This is the list of families that we will insist on being online for
	private int[] families;
	//This is the list of family versions that will support
	private Vector familyVersions;
	
	//This is the socket to the bos
	private FLAPSock bos;

	//This is the last permission that the user set locally
	private Permissions lastPermission;
	
	//This is set when the connection close is expected.
	//For example, we closed the connection, or, we migrated to a new bos server
	private boolean bosCloseExpected = false;
	//this flag is true, if we are migrating to a new bos server
	private boolean migrating = false;
	
	//this is the pending connection to the bos
	private FLAPSock pendingBos;

	//flags used for initialization
	private boolean initingService = false;
	/**
	 * Each initing flag is set just before its query goes out and cleared by the matching reply,
	 * so only the first reply of each kind during sign-on pushes stored settings and reports to
	 * doneIniting.
	 */
	private boolean initingBOS = false;
	private boolean initingBuddy = false;
	private boolean initingLocate = false;
	private boolean initingIcbm = false;
	private boolean initingAdmin = false;
	
	/**
	 * Cleared in serviceNickInfoReply when the account reports as a trial user.
	 */
	private boolean firstConnection = true;
	//what is the max channel we are allowed to send messages on
	private int maxChannels;
	
	//this is the idle time that the client wants the server to believe it is at
	private int idleTime;
	
	//rate types understood by getRate
	public static int ModifyPermissions;
	/**
	 * Selectors for getRate; ModifyPermissions has no initializer, so it takes the int default 0,
	 * which keeps it distinct from the values 1 to 6 given here.
	 */
	public static int RequestService = 1;
	public static int SetSignature = 2;
	public static int GetUserSignature = 3;
	public static int ModifyBuddyList = 4;
	public static int SendMessage = 5;
	public static int SendEvil = 6;
	
	/**
	 * Timer delays in milliseconds: garbage collection every 5 s, idle polling every 15 s,
	 * rate-clear polling every 1 s and a keepalive no-op every 300 s.
	 */
	private static int GC_TIME = 5*1000;
	private static int IDLE_TIME = 15*1000;
	private static int CLEAR_CHECK_TIME = 1*1000;
	private static int NOOP_TIME = 300*1000;
	/**
	 * Event ids passed to Timer.createEvent and matched in timerEvent; GC_EVENT has no initializer
	 * and so is 0, which keeps the five ids 0 to 4 distinct.
	 */
	private static int GC_EVENT;
	private static int RATE_CLEAR_CHECK_EVENT = 1;
	private static int IDLE_EVENT = 2;
	private static int NOOP_EVENT = 3;
	private static int REPORT_STATS_EVENT = 4;
	/**
	 * Handle of the pending idle poll, kept so disconnect can cancel it; replaced each time the
	 * poll schedules its next run.
	 */
	private TimerEvent idleTimerEvent;

	//minimum number of seconds you must be idle before you send an update
	//this is done so that we dont mark ourselves as "Active" everytime we
	//do anything
	private static int MIN_IDLE_TIME = 15*60;

	/**
	 * Choice types numbered after the parent's WARNING_CHOICE so choiceMade can tell its own
	 * dialogs from those it passes to super.choiceMade.
	 */
	private static int MOTD_CHOICE = SnacConnectionHandler.WARNING_CHOICE + 1;
	private static int REG_EMAIL_CHOICE = MOTD_CHOICE + 1;
	/**
	 * Module tag passed to every Log.log call made here.
	 */
	private static final String MODULE = "BOS";

	//stats stuff
	private Vector stats;
	/**
	 * The pending statistics report, kept so setReportStatsTimer can cancel and reschedule it.
	 */
	private TimerEvent reportStatsEvent;
	//this is the interval between stats reports, measured in seconds
	private int statReportInterval = 1200;

	/**
	 * Builds the components, registers this object with the dispatcher for each SNAC family it
	 * serves, and arms the first garbage collection and no-op timers; no socket exists yet, so bos
	 * stays null until serviceHostOnline.
	 */
	BOSCore(ClientDispatcher dispatcher, Tools tools, boolean useCLI)
	{
		this.dispatcher = dispatcher;
		this.tools = tools;
		this.useCLI = useCLI;
		
		//fill in the user interfaces
		if (useCLI)
		{
			// In CLI mode one CLIUI object stands in for every component interface, so each tool
			// field refers to the same object and bosTools holds only it.
			bosTools = new Vector(1);
			CLIUI cliUI = new CLIUI(this, tools);
			main = cliUI;
			perm = cliUI;
			buddy = cliUI;
			locate = cliUI;
			icbm = cliUI;
			popup = cliUI;
			invite = cliUI;
			bosTools.addElement(cliUI);
		}
		else
		{
			// Graphical mode creates a separate component per family; six of them end up in
			// bosTools and so receive connect, disconnect and setEnabled, while the admin tool
			// does not.
			bosTools = new Vector(5);
			buddy = new BuddyCore(this, tools);
			bosTools.addElement(buddy);
			locate = new LocateCore(this, tools);
			bosTools.addElement(locate);
			icbm = new IcbmCore(this, tools);
			bosTools.addElement(icbm);
			perm = new Permission(this, tools);
			bosTools.addElement(perm);
			admin = new AdminTool(this, tools);
			popup = new PopupCore(this, tools);
			bosTools.addElement(popup);
			main = new MainTool(this, tools);
			bosTools.addElement(main);
			// Invite requests are served by the main tool, which must therefore also implement
			// InviteAPI or this cast throws ClassCastException.
			invite = (InviteAPI)main;
			if (Oscar.config.getValue("debug.experimentalFoodGroups") != null)
			{
				Log.log(MODULE, Log.DB0, "Experimental food groups enabled");
			}
		}
		bos = null;
		lastPermission = null;
		stats = new Vector();
		
		//register to receive some SNAC families
		dispatcher.registerListener(1, 1, this);
		// Families 3, 9, 2, 4, 8, 6, 10 and 11 follow family 1; together these are the nine groups
		// getFamilies lists, and the optional 12 below is added to both under the same config key.
		dispatcher.registerListener(3, 1, this);
		dispatcher.registerListener(9, 1, this);
		dispatcher.registerListener(2, 1, this);
		dispatcher.registerListener(4, 1, this);
		dispatcher.registerListener(8, 1, this);
		dispatcher.registerListener(6, 1, this);
		dispatcher.registerListener(10, 1, this);
		dispatcher.registerListener(11, 1, this);
		//register to receive experimental food groups
		if (Oscar.config.getValue("debug.experimentalFoodGroups") != null)
		{
			dispatcher.registerListener(12, 1, this);
		}
		
		//this is where we keep the waitlist of tools we must hear
		//from before we will acknowledge online
		onlineWaitList = new Vector();
		
		//start timers	
		if (Oscar.config.getValue("debug.noexplicitgc") == null)
		{
			// The GC timer is skipped when debug.noexplicitgc is set; timerEvent schedules the
			// next run of both timers after each firing.
			Timer.createEvent("System", this, GC_EVENT,
				null, GC_TIME);
		}
		Timer.createEvent("System", this, NOOP_EVENT,
			null, NOOP_TIME);
	}
	
	/**
	 * Builds the family list once and caches it, so the experimental-groups setting is read only
	 * on the first call. The order 1, 9, 3, 4, 2, 8, 6, 10, 11 and optional 12 matches
	 * getFamilyVersions. The array is compared with the server's group lists in serviceHostOnline,
	 * servicePause, serviceResume and serviceMigrateGroups, and sent back in pauseAck.
	 */
	private int[] getFamilies()
	{
		if (families == null)
		{
			if (Oscar.config.getValue("debug.experimentalFoodGroups") != null)
			{
				families = new int[10];
				families[9] = 12;
			}
			else
			{
				families = new int[9];
			}
			families[0] = 1;
			families[1] = 9;
			families[2] = 3;
			families[3] = 4;
			families[4] = 2;
			families[5] = 8;
			families[6] = 6;
			families[7] = 10;
			families[8] = 11;
		}
		return families;
	}
	
	/**
	 * Lazily builds the SnacVersion list sent with the client-online message, reading the id and
	 * version of the component that serves each family; it needs the components to exist already,
	 * and families 6 and 10 both report the invite component while 1, 11 and 12 use fixed values.
	 */
	private Vector getFamilyVersions()
	{
		if (familyVersions == null)
		{
			familyVersions = new Vector();
			familyVersions.addElement(new SnacVersion(1, 1, 1, 1));
			familyVersions.addElement(new SnacVersion(9, 1, perm.id(),
				perm.version()));
			familyVersions.addElement(new SnacVersion(3, 1, buddy.id(),
				buddy.version()));
			familyVersions.addElement(new SnacVersion(4, 1, icbm.id(),
				icbm.version()));
			familyVersions.addElement(new SnacVersion(2, 1, locate.id(),
				locate.version()));
			familyVersions.addElement(new SnacVersion(8, 1, popup.id(),
				popup.version()));
			familyVersions.addElement(new SnacVersion(6, 1, invite.id(),
				invite.version()));
			familyVersions.addElement(new SnacVersion(10, 1, invite.id(),
				invite.version()));
			familyVersions.addElement(new SnacVersion(11, 1, 1, 1));
			if (Oscar.config.getValue("debug.experimentalFoodGroups") != null)
			{
				familyVersions.addElement(new SnacVersion(12, 1, 1, 1));
			}
		}
		return familyVersions;
	}

	/**
	 * Dispatches on the event id in when; each periodic branch schedules its own next run before
	 * returning.
	 */
	public void timerEvent(String id, int when, Object data)
	{
		if (when == GC_EVENT)
		{
			// Logs free and total memory before and after an explicit collection, then schedules
			// the next one GC_TIME later.
			Runtime rt = Runtime.getRuntime();
			String before = "GC free " + rt.freeMemory() + " total " +
					rt.totalMemory();
			rt.gc();
			Log.log(MODULE, Log.DB0, before + " after: free " +
				rt.freeMemory() + " total " + rt.totalMemory());
			Timer.createEvent("System", this, GC_EVENT,
				null, GC_TIME);
		}
		else if (when == RATE_CLEAR_CHECK_EVENT)
		{
			//NOTE: i should do some work here to coordinate the
			//rate limited flags.  Otherwise, we could end up with
			//thousands of check events
			RateMonitor rm = (RateMonitor)data;
			if (!rm.limited)
			{
				//apparently, we got cleared in the meantime
				return;
			}
			// A current rate above clearThreshold counts as cleared: the flag is reset and the
			// tools are enabled again; otherwise the same monitor is checked again after
			// CLEAR_CHECK_TIME.
			if (rm.getRateNow(System.currentTimeMillis()) >
				rm.params.clearThreshold)
			{
				rm.limited = false;
				//clear occurred, we can set ourselves online
				setEnabled(true);
			}
			else
			{
				Timer.createEvent("System", this,
					RATE_CLEAR_CHECK_EVENT,	rm,
					CLEAR_CHECK_TIME);
			}
		}
		else if (when == IDLE_EVENT)
		{
			//update our idle time
			int newIdleTime = IUtil.getIdleTime();
			
			//if our new idle time is less than what we expected, then
			//the user must have done something, so we can send 'active'
			if (this.idleTime > newIdleTime)
			{
				// Example: with idleTime 1015 and a new reading of 3, the drop means the user
				// acted, so 0 is published.
				setIdleTime(0);
			}
			//or if our idletime has elapsed past the minimum
			else if (newIdleTime > MIN_IDLE_TIME)
			{
				// Readings up to MIN_IDLE_TIME are not published: with idleTime 0 a reading of 600
				// changes nothing, while 1000 publishes 1000 and a later 1015 only updates the
				// stored value (see setIdleTime).
				setIdleTime(newIdleTime);
			}
			
			// Keeps the handle so disconnect can cancel the next poll.
			idleTimerEvent = Timer.createEvent("System", this, IDLE_EVENT,
					null, IDLE_TIME);
		}
		else if (when == NOOP_EVENT)
		{
			//send a no-op
			if (bos != null)
			{
				// The no-op goes out with a null cookie and only while a bos socket exists, but
				// the timer keeps running across reconnects.
				ServiceHandler sh = (ServiceHandler)dispatcher.getHandler(1);
				sh.noop(bos, this, null);
			}
			Timer.createEvent("System", this, NOOP_EVENT,
				null, NOOP_TIME);
		}
		else if (when == REPORT_STATS_EVENT)
		{
			// The statistics timer is re-armed inside reportStats, not here.
			reportStats(false);
		}
	}

	/**
	 * Marks the coming close as expected so connectionClosed, seeing a clean close, only clears
	 * the flag instead of starting a new login.
	 */
	public void shutdown()
	{
		bosCloseExpected = true;
		if (bos != null)
		{
			bos.close();
		}
	}

	/**
	 * Fans a fresh user record out to the main, buddy, locate and ICBM components; when the
	 * normalized incoming name equals the stored local nickname, the stored value takes the
	 * incoming spelling.
	 */
	private void updateUserInfo(Nickname ni)
	{
		if (Nickname.normalize(ni.nickname).equals(Oscar.nickname))
		{
			Oscar.nickname = ni.nickname;
		}
		
		main.updateUserInfo(ni);
		buddy.updateUserInfo(ni);
		locate.updateUserInfo(ni);
		icbm.updateUserInfo(ni);
	}

	/**
	 * Sends a user's new warning level to the same four components that receive user records.
	 */
	private void updateUserEvil(String name, int evil)
	{
		main.updateUserEvil(name, evil);
		buddy.updateUserEvil(name, evil);
		locate.updateUserEvil(name, evil);
		icbm.updateUserEvil(name, evil);
	}

	/**
	 * Tells the main, buddy, locate and ICBM components that the monitors on bos.userData have
	 * been rebuilt or changed.
	 */
	private void updateRates()
	{
		main.updateRate();
		buddy.updateRate();
		locate.updateRate();
		icbm.updateRate();
	}

	public String toString()
	{
		return getClass().getName();
	}

	/**
	 * A timed-out request warns the user only when its CallbackData says a response was expected;
	 * requests sent with a null cookie, such as the keepalive no-op, are ignored.
	 */
	public void requestTimedOut(Object cookie)
	{
		if (cookie == null)
		{
			//no CallbackData to parse
			return;
		}
		
		if (((CallbackData)cookie).responseExpected)
		{
			warn(cookie, "The server is not responding", null);
		}
	}

	/**
	 * Sends a sign-off only while the socket still accepts data, closes it, and starts a fresh
	 * login at once rather than waiting for connectionClosed.
	 */
	public void logout()
	{
		bosCloseExpected = true;
		if (bos != null)
		{
			if (bos.okToSendData())
			{
				bos.sendSignOff(null);
			}
			bos.close();
		}
		reconnect("Come back soon.");
	}

	/**
	 * Drops the current connection state and starts a new login,
	 * showing the given reason.
	 */
	private void reconnect(String reason)
	{
		// Clearing bos and pendingBos first means later callbacks for the old socket fail the
		// socket checks and are not claimed.
		bos = null;
		pendingBos = null;
		// Tools are disabled and disconnected, which also cancels the idle poll, before pending ad
		// data is flushed and a new LoginCore is built.
		setEnabled(false);
		disconnect();
		//if there is a pending msg flush it
		Oscar.adCore.flush();
		new LoginCore(dispatcher, tools, false, useCLI,
			reason, true);
	}

	/**
	This method is called when we get a signoff
	@return true is we handled the sign off
	 */
	public boolean connectionSignOff(FLAPSock sock, TLV data, boolean isDisconnect)
	{
		// Claims only sign-offs of the current bos; every path below ends in reconnect with a
		// message chosen from the kick reason.
		if (sock != bos)
		{
			return (false);
		}
		// Both the socket and this object are told the close is expected before reconnect runs.
		sock.closeExpected(true);
		bosCloseExpected = true;
		// TLV 9 carries a numeric kick reason: 1 and 2 get their own messages, and any other value
		// is shown as a number in the text.
		if (data.tlvTypePresent(9))
		{
			int result = data.getTlvDataAsU16(9);
			data.getTlvDataAsString(11);
			if (result == 1)
			{
				//multilogin
				Oscar.setDisconnectReason(21);
				reconnect(
					"You have been disconnected because you logged"
					+ " in from another machine.");
			}
			else if (result == 2)
			{
				//account deleted
				Oscar.setDisconnectReason(21);
				reconnect(
					"You have been disconnected because your "
					+ "account has been deleted");
			}
			else
			{
				Oscar.setDisconnectReason(29);
				reconnect(
					"You have been disconnected by the host"
					+ " for unknown reason " + result);
			}
		}
		else	//sign off without a kick reason
		{
			Oscar.setDisconnectReason(29);
			reconnect(
				"You have been disconnected by the host"
				+ " for an unknown reason");
		}
		
		return (true);
	}
	
	/**
	 * Claims closes of the current or pending bos socket and records drCode; only a close that was
	 * both expected and clean is absorbed, and anything else, including an expected close that was
	 * not clean, restarts the login.
	 */
	public boolean connectionClosed(FLAPSock sock, boolean closedCleanly, String error, int drCode, boolean retry)
	{
		if ( (sock != bos) && (sock != pendingBos) )
		{
			return (false);
		}
		
		Oscar.setDisconnectReason(drCode);
		
		if (bosCloseExpected && closedCleanly)
		{
			//this is logical close, either logout or migrate
			bosCloseExpected = false;
		}
		else
		{
			reconnect("Lost connection to server, caused by " + error + ".");
		}
		
		return (true);
	}

	/**
	 * Records a socket still being set up so connectionClosed can claim its failure before
	 * serviceHostOnline promotes it to bos.
	 */
	public void setPendingBos(FLAPSock sock)
	{
		pendingBos = sock;
	}

	/**
	 * Matches the error code against the family and subtype saved in the request's CallbackData to
	 * pick a specific dialog or component call, falling back to the generalErrors table with the
	 * server name from TLV 4. TLV 8, when present, supplies a subcode used only by the warn
	 * dialog.
	 */
	public int snacError(FLAPSock sock, Object cookie, ReqID reqID, int flags,
				int errorCode, TLV data)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		String server = data.getTlvDataAsString(4);
		int subcode = -1;
		
		if (data.tlvTypePresent(8))
		{
			subcode = (int)data.getTlvDataAsU16(8);
		}
		
		CallbackData cd = (CallbackData)cookie;
		// Codes 4 and 16 on a user-info query (family 2, subtype 5) or a message send (family 4,
		// subtype 6) show that cd.to is not logged in.
		if ( ((errorCode == 4) ||
				(errorCode == 16)) &&
				(cd != null) &&
				(
					((cd.snacGroup == 2) && (cd.subType == 5)) ||
					((cd.snacGroup == 4) && (cd.subType == 6))
				) )
		{
			String user = cd.to;
			ChoiceUI.newChoiceUI(this, SnacConnectionHandler.BORING_CHOICE, null, "Not logged in", user + " is not logged in", "OK", null, null, Oscar.WARNING_SOUND);
		}
		else if ( (errorCode == 13) && 
			(cd != null) && (cd.snacGroup == 4) &&
			(cd.subType == 8) )
		{
			String user = cd.to;
			String m = "Sorry, you can't warn " + user;
			// Example: error 13 with subcode 2 on a warn request for a user named bob yields
			// "Sorry, you can't warn bob because you have been warned too many times".
			if (subcode == 1)
			{
				m +=  " because they have not communicated with you recently";
			}
			else if (subcode == 2)
			{
				m += " because you have been warned too many times";
			}
			
			ChoiceUI.newChoiceUI(this, 
				SnacConnectionHandler.BORING_CHOICE, null, "WARN", 
				m, "OK", null, null, Oscar.WARNING_SOUND);
		}
		else if ( (errorCode == 20) && 
			(cd != null) && (cd.snacGroup == 10) &&
			(cd.subType == 2) && 
			(cd.to != null) )
		{
			// Invite and lookup failures go to the invite component along with the cookie the
			// caller supplied, which the request stored in cd.data.
			invite.notAMember(cd.to, cd.data);
		}
		else if ( (errorCode == 13) && (cd != null) &&
			(cd.snacGroup == 6) &&
			(cd.subType == 2) &&
			(cd.to != null) )
		{
			//the user won't reveal their nickname
			invite.isMemberButDeclinesToRevealNickname(cd.to, cd.data);
		}
		else if ( (errorCode == 22) && 
			(cd != null) && (cd.snacGroup == 6) && 
			(cd.subType == 2) && 
			(cd.to != null) )
		{
			//look the address up instead
			getNicknameByEmailInternal(cd.to, true, cd.data);
		}
		else if ( (errorCode == 15) &&
			(cd != null) && (cd.snacGroup == 6) &&
			(cd.subType == 2) &&
			(cd.to != null) )
		{
			warn(cookie,
				"Invite is only available to users who have sent back the confirmation email sent when they registered", null);
		}
		else
		{
			warn(cookie, lookup(generalErrors, errorCode), server);
		}
		
		// A failed send also releases the ICBM component's pending-send entry, keyed by the
		// message cookie that sendMessage stored in cd.data; this runs after whichever dialog was
		// shown.
		if ( (cd != null) && (cd.snacGroup == 4) &&
			(cd.subType == 6) )
		{
			//here is another place where we have to worry about 
			//garbage collecting the CallbackData
			icbm.clearSend((byte[])(cd.data));
		}
		return (1);
	}
	
	/**
	 * Handles the two dialogs raised here and passes every other choice type to the parent. For
	 * the system alert, button 0 is "more info" and opens the URL carried as the cookie; for the
	 * trial-account notice, button 0 is "Resend" and asks the admin tool found in tools to resend
	 * the confirmation.
	 */
	public void choiceMade(int type, int response, Object cookie)
	{
		if (type == MOTD_CHOICE)
		{
			if (response == 0)
			{
				String url = (String)cookie;
				new UrlViewer(url);
			}
		}
		else if (type == REG_EMAIL_CHOICE)
		{
			//response is either 0 or 1, 0 means resend, 1 cancel
			if (response == 0)
			{
				AdminTool at =
					(AdminTool)tools.get(AdminTool.NAME);
				at.requestAccountConfirmation();
			}
		}
		else
		{
			super.choiceMade(type, response, cookie);
		}
	}
	
	/**
		Called by other OSCAR objects to ask the server for a
		connection to another oscar service ("admin" or "ad").
		 */
	public void requestService(UIAPI observer, String name, Vector cookie)
	{
		//map name to actual SNAC family
		int snacFamily = -1;
		// Only "admin" (family 7) and "ad" (family 5) are served; any other name returns without
		// sending.
		if (name.equals("admin"))
		{
			snacFamily = 7;
		}
		else if (name.equals("ad"))
		{
			snacFamily = 5;
		}
		else
		{
			return;
		}

		// The service name goes into cd.to and the observer into cd.data; serviceServiceResponse
		// reads both to decide which connection to open.
		CallbackData cd = new CallbackData(name, false,
				true, 1, 4,
				"connect to the " + name + " server", observer);

		ServiceHandler sh = (ServiceHandler)
			dispatcher.getHandler(1);

		//we need to correct this to pass in characteristics
		TLV tlvBlock = new TLV(0);
		sh.serviceRequest(bos, this, cd, snacFamily, tlvBlock);
	}
	
	/**
	 * Adopts a newly opened socket as bos only when none is current and the server's group list
	 * compares positively with getFamilies, so other host-online messages are left to other
	 * listeners. Resetting lastPermission makes the next setPermitDeny send the full list again.
	 */
	public int serviceHostOnline(FLAPSock sock, Object callback, ReqID id, int reqID, int[] groups)
	{
		if ( (bos == null) && (compareGroups(groups, getFamilies()) > 0) )
		{
			bos = sock;
			pendingBos = null;
			lastPermission = null;
			connect();
			
			//every tool, plus the service and bos setup, must report
			//in before we go online
			for (int i=0;i<bosTools.size();i++)
			{
				onlineWaitList.addElement(bosTools.elementAt(i));
			}
			onlineWaitList.addElement("service");
			onlineWaitList.addElement("bos");
			
			//these tools wait on no server reply
			doneIniting(main);
			// In graphical mode, after main, perm and popup are removed, the list still waits on
			// buddy, locate, icbm, "service" and "bos", which the rights and parameter replies
			// remove in turn.
			doneIniting(perm);
			doneIniting(popup);
			Log.log(MODULE, Log.DB0, "BOSCore::serviceHostOnline() start :" + onlineWaitList);
			
			initingService = true;
			ServiceHandler sh = (ServiceHandler)dispatcher.getHandler(1);
			CallbackData cd = new CallbackData(null, true, true,
				1, 6, "retrieve the rate parameters", null);
			// The rate-parameter reply drives the rest of sign-on; the statistics timer is
			// rescheduled here on every new connection.
			sh.rateParamsQuery(bos, this, cd);
			setReportStatsTimer();
			return (1);
		}
		return (0);
	}
	
	/**
	 * Packs the two publish options into a 32-bit mask, 0x1 for idle time and 0x2 for
	 * member-since, so publishing both sends 3 and neither sends 0.
	 */
	public void setPrivacy()
	{
		long flags = 0;
		if (perm.getPublishIdleTime())
		{
			flags |= 0x1;
		}
		if (perm.getPublishMemberSince())
		{
			flags |= 0x2;
		}
		try
		{
			OutputBuffer ob = new OutputBuffer(4);
			ob.writeInt((int)flags);
			CallbackData cd = new CallbackData(null, true, false,
				1, 20, "set your privacy information", null);
			ServiceHandler sh = (ServiceHandler)dispatcher.getHandler(1);
			sh.setPrivacyFlags(bos, this, cd, ob.bytes());
		}
		catch (IOException ioe)
		{
			ErrorMgr.warn(toString(), "trouble setting privacy flags", ioe);
		}
	}
	
	public int serviceNoop(FLAPSock sock, Object callback, ReqID id, int reqID)
	{
		//we can happily ignore this one, we got a response
		//which is what we wanted
		return (1);
	}

	/**
	 * Parses the redirect for a requestService call and, when it names a host with no failure,
	 * opens a new connection to it through GenericFLAPSockOpener with the redirect's cookie; the
	 * admin route first installs the requesting UI on the admin core.
	 */
	public int serviceServiceResponse(FLAPSock sock, Object cookie, ReqID id,
			int reqID, TLV tlv)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		CallbackData cd = (CallbackData)cookie;
		Redirect r = new Redirect(tlv);
		if ( (r.failCode > 0) || (r.fail != null) || (r.host == null) )
		{
			String failString = "";
			if (r.fail != null)
			{
				failString = "more info";
			}
		}
		else
		{
			String to = cd.to;
			
			if ( (to != null) && (to.equalsIgnoreCase("admin")) )
			{
				AdminAPI aa = (AdminAPI)cd.data;
				Oscar.adminCore.installUI(aa);
				//the GenericFLAPSockOpener will check to make
				//sure that the request has not been revoked
				new GenericFLAPSockOpener(to, aa, r.getHost(),
					r.getPort(), r.getCookie(), dispatcher);
			}
			else if ( (to != null) && (to.equalsIgnoreCase("ad")) )
			{
				new GenericFLAPSockOpener(to, Oscar.adCore,
					r.getHost(), r.getPort(), r.getCookie(),
					dispatcher);
			}
		}
		return (1);
	}


	/**
		Called for a rate-params-reply, this tell us the rate 
		classes so that we can monitor them ourselves
	 */
	public int serviceRateParamsReply(FLAPSock sock, Object callback, ReqID id,
		int reqID, int lastRateClass, Vector rateClasses, Vector
		ratePacketTypes)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// The class ids are collected so one subscribe request covers every class.
		int[] ratesToQueryIDs = new int[rateClasses.size()];
		Vector rateDataList = new Vector(rateClasses.size());
		
		for (int i=0;i<rateClasses.size();i++)
		{
			SnacRateParameters srp = (SnacRateParameters)rateClasses.elementAt(i);
			ratesToQueryIDs[i] = srp.id;
			
			//make the rate monitor
			SnacRateClassMembers srcm = (SnacRateClassMembers)ratePacketTypes.elementAt(i);
			// Classes and their member lists are paired by index, so the two vectors must arrive
			// in the same order and ratePacketTypes must be at least as long; each monitor starts
			// from the socket's connect time.
			RateMonitor rm = new RateMonitor(srp, srcm, sock.connectTime);
			rateDataList.addElement(rm);
		}
		// Monitors are stored on the socket itself, where getRate and serviceRateParamChange look
		// them up, so a new socket has none until this reply arrives.
		sock.userData = rateDataList;
		updateRates();

		ServiceHandler sh = (ServiceHandler)dispatcher.getHandler(1);
		
		//request notification of changes in our rate classes
		CallbackData cd = new CallbackData(null, true, false,
			1, 8,
			"subscribe to rate changes", null);
		sh.rateAddParamSub(bos, this, cd, ratesToQueryIDs);
		
		// The follow-up queries run only during sign-on; a later rate-parameter reply just
		// rebuilds the monitors and renews the subscription.
		if (initingService)
		{
			setPrivacy();
			//request information about this user
			cd = new CallbackData(null, true, true,
				1, 14,
				"retrieve your account information", null);
			sh.nickInfoQuery(bos, this, cd);

			initingService = false;
			// "service" leaves the wait list before the rights queries below go out, so the list
			// cannot empty here.
			doneIniting("service");

			//connect to the ad family(unless we are migating)
			if (!migrating)
			{
				requestService(Oscar.adCore, "ad", null);
			}
			
			//request system rights
			initingBOS = true;
			BosHandler bh = (BosHandler)dispatcher.getHandler(9);
			cd = new CallbackData(null, true, true,
				9, 2,
				"retrieve the system privaledges", null);
			// Each rights or parameter query sets its initing flag first so its reply knows it
			// belongs to sign-on; doneIniting waits for all four replies in whatever order they
			// come.
			bh.rightsQuery(bos, this, cd);

			//request buddy-list rights
			initingBuddy = true;
			BuddyHandler bh2 = (BuddyHandler)dispatcher.getHandler(3);
			cd = new CallbackData(null, true, true,
				3, 2,
				"retrieve the buddy list rights", null);
			bh2.rightsQuery(bos, this, cd);

			//request locate rights
			initingLocate = true;
			LocateHandler lh = (LocateHandler)dispatcher.getHandler(2);
			cd = new CallbackData(null, true, true,
				2, 2,
				"retrieve the locate rights", null);
			lh.rightsQuery(bos, this, cd);

			//request icbm params
			initingIcbm = true;
			IcbmHandler ih = (IcbmHandler)dispatcher.getHandler(4);
			cd = new CallbackData(null, true, true,
				4, 4,
				"retrieve the icbm parameters", null);
			ih.parameterQuery(bos, this, cd);
		}
		
		return (1);
	}
	
	/**
		This is called when we a rate-change.  These happen 
		whenever the server finds our behavior suspicious
	 */
	public int serviceRateParamChange(FLAPSock sock, Object callback, ReqID id,
		int reqID, int code, Vector rpList)
	{
		// Code 3 marks a limit: tools are disabled, and if sign-on is still pending the socket is
		// closed with an explanation. For every code, monitors matched by class id take the new
		// parameters, and unknown class ids are skipped.
		if (sock != bos)
		{
			return (0);
		}
		
		if (code == 0x3)
		{
			//we are rate limited, disable the tools
			setEnabled(false);
			if ( (onlineWaitList != null) && (onlineWaitList.size() > 0) )
			{
				//this is an odd case, where we are in oscar
				//but we are still signing on.  This will happen
				//when we have been warned too much and this
				//was just sent to get us disconnected quickly
				sock.close();
				ErrorMgr.warn("Rate", 
					"You were disconnected while signing on.  " +
					"This is probably because you have been " + 
					"warned too many times.  " + 
					"Wait a while and try signing on again.");	
			}
			else
			{
				ErrorMgr.warn("Rate", 
					"You are temporarily disabled because you are " + 
					"sending messages too fast.  You will be turned " + 
					"back on when the rate meter reaches green");
			}
		}
		
		//update the rate monitors with the new parameters
		Vector pingMuxData = (Vector)sock.userData;
		for (int i=0;(rpList != null) && (i<rpList.size());i++)
		{
			SnacRateParameters srp = (SnacRateParameters)rpList.elementAt(i);
			RateMonitor cur = RateMonitor.getByClass(pingMuxData, srp.id);
			if (cur != null)
			{
				cur.params = srp;

				if (code == 0x3)
				{
					if (!cur.limited)
					{
						// A monitor schedules a clear check only when it first becomes limited, so
						// repeated limit notices do not stack timers; timerEvent repeats the check
						// until the rate clears.
						cur.limited = true;
						Timer.createEvent("System", this,
							RATE_CLEAR_CHECK_EVENT, cur,
							CLEAR_CHECK_TIME);
					}
				}
			}
		}
		updateRates();
		
		return (1);
	}

	/**
	helper method to find the RateMonitor that is closest to 0
	 */
	private RateMonitor findWorstRate(RateMonitor[] indrm, int[] indrmr)
	{
		// Empty or mismatched arrays return null; every element must be non-null because its
		// params are read.
		if ( (indrm == null) || (indrm.length < 1) || (indrmr == null) ||
			(indrm.length != indrmr.length) )
		{
			return (null);
		}
		
		int worstIndex = -1;
		int worstCloseness = Integer.MAX_VALUE;
		
		//highest priority, rates at or below the disconnect level
		for (int i=0;i<indrm.length;i++)
		{
			if (indrmr[i] <=indrm[i].params.disconnectThreshold)
			{
				int tmpCloseness = indrm[i].params.disconnectThreshold -
					indrmr[i];
				if (tmpCloseness < worstCloseness)
				{
					worstIndex = i;
					worstCloseness = tmpCloseness;
				}
			}
		}
		
		if (worstIndex != -1)
		{
			return (indrm[worstIndex]);
		}
		
		//next, the limited rates
		for (int i=0;i<indrm.length;i++)
		{
			if (indrmr[i] <=indrm[i].params.limitThreshold)
			{
				int tmpCloseness = indrm[i].params.limitThreshold -
					indrmr[i];
				if (tmpCloseness < worstCloseness)
				{
					worstIndex = i;
					worstCloseness = tmpCloseness;
				}
			}
		}
		
		if (worstIndex != -1)
		{
			return (indrm[worstIndex]);
		}
		
		//then the alert level
		for (int i=0;i<indrm.length;i++)
		{
			if (indrmr[i] <=indrm[i].params.alertThreshold)
			{
				int tmpCloseness = indrm[i].params.alertThreshold -
					indrmr[i];
				if (tmpCloseness < worstCloseness)
				{
					worstIndex = i;
					worstCloseness = tmpCloseness;
				}
			}
		}
		if (worstIndex != -1)
		{
			return (indrm[worstIndex]);
		}
		
		//then the clear level
		for (int i=0;i<indrm.length;i++)
		{
			if (indrmr[i] <=indrm[i].params.clearThreshold)
			{
				int tmpCloseness = indrm[i].params.clearThreshold -
					indrmr[i];
				if (tmpCloseness < worstCloseness)
				{
					worstIndex = i;
					worstCloseness = tmpCloseness;
				}
			}
		}
		if (worstIndex != -1)
		{
			return (indrm[worstIndex]);
		}
		
		//still nothing, as close to 0 as you can get is your
		//current rate
		for (int i=0;i<indrm.length;i++)
		{
			// worstCloseness is still Integer.MAX_VALUE here because every earlier tier found
			// nothing, so this loop simply returns the monitor with the lowest current rate.
			if (indrmr[i] < worstCloseness)
			{
				worstIndex = i;
				worstCloseness = indrmr[i];
			}
		}
		
		return (indrm[worstIndex]);
	}

	/**
	 * Maps a rate type to the monitors of the messages it covers and returns a Rate for the
	 * current value, or null when there is no bos, no monitors yet, or an unknown type; types
	 * covering several messages report the worst monitor chosen by findWorstRate.
	 */
	public Rate getRate(int rateType, long time)
	{
		Rate ret = null;

		if ( (bos != null) && (bos.userData != null) )
		{
			if (rateType == ModifyPermissions)
			{
				//grab all the rates
				RateMonitor rm[] = new RateMonitor[5];
				int indrmr[] = new int[5];
				
				// Family 9 subtypes 5 to 8 and 4 are the permit and deny list edits and the group
				// mask sent by modPermitDenyList and setPermitDeny; getRateNow is called on each
				// lookup directly, so all five must have monitors.
				rm[0] = RateMonitor.getByMsg((Vector)(bos.userData), 9, 5);
				indrmr[0] = rm[0].getRateNow(time);
				
				rm[1] = RateMonitor.getByMsg((Vector)(bos.userData), 9, 6);
				indrmr[1] = rm[1].getRateNow(time);
				
				rm[2] = RateMonitor.getByMsg((Vector)(bos.userData), 9, 7);
				indrmr[2] = rm[2].getRateNow(time);
				
				rm[3] = RateMonitor.getByMsg((Vector)(bos.userData), 9, 8);
				indrmr[3] = rm[3].getRateNow(time);
	
				rm[4] = RateMonitor.getByMsg((Vector)(bos.userData), 9, 4);
				indrmr[4] = rm[4].getRateNow(time);
				
				RateMonitor worst = findWorstRate(rm, indrmr);
				
				if (worst != null)
				{
					ret = new Rate(worst, worst.getRateNow(time));
				}
			}	//end of permission modify family
			else if (rateType == RequestService)
			{
				// Family 1 subtype 4 is the request built in requestService; 2/4 and 2/5 below are
				// the setSignature and getUserSignature requests.
				RateMonitor rm = RateMonitor.getByMsg((Vector)(bos.userData), 1, 4);
				if (rm != null)
				{
					ret = new Rate(rm, rm.getRateNow(time));
				}
			}
			else if (rateType == SetSignature)
			{
				RateMonitor rm = RateMonitor.getByMsg((Vector)(bos.userData), 2, 4);
				if (rm != null)
				{
					ret = new Rate(rm, rm.getRateNow(time));
				}
			}
			else if (rateType == GetUserSignature)
			{
				RateMonitor rm = RateMonitor.getByMsg((Vector)(bos.userData), 2, 5);
				if (rm != null)
				{
					ret = new Rate(rm, rm.getRateNow(time));
				}
			}
			else if (rateType == ModifyBuddyList)
			{
				RateMonitor rm[] = new RateMonitor[2];
				int indrmr[] = new int[2];
				
				// Subtypes 4 and 5 are the add and delete requests sent by addBuddies and
				// deleteBuddies, and both must have monitors.
				rm[0] = RateMonitor.getByMsg((Vector)(bos.userData), 3, 4);
				indrmr[0] = rm[0].getRateNow(time);
				rm[1] = RateMonitor.getByMsg((Vector)(bos.userData), 3, 5);
				indrmr[1] = rm[1].getRateNow(time);
				
				RateMonitor worst = findWorstRate(rm, indrmr);
				if (worst != null)
				{
					ret = new Rate(worst, worst.getRateNow(time));
				}
			}
			else if (rateType == SendMessage)
			{
				// Family 4 subtype 6 is the sendMessage request and subtype 8 below is the
				// sendEvil request.
				RateMonitor rm = RateMonitor.getByMsg((Vector)(bos.userData), 4, 6);
				if (rm != null)
				{
					ret = new Rate(rm, rm.getRateNow(time));
				}
			}
			else if (rateType == SendEvil)
			{
				RateMonitor rm = RateMonitor.getByMsg((Vector)(bos.userData), 4, 8);
				if (rm != null)
				{
					ret = new Rate(rm, rm.getRateNow(time));
				}
			}
		}
		return (ret);
	}

	/**
	 * Starts the idle poll and tells every tool in bosTools that the connection is up.
	 */
	private void connect()
	{
		idleTimerEvent = Timer.createEvent("System", this, IDLE_EVENT,
			null, IDLE_TIME);
		for (int i=0;i<bosTools.size();i++)
		{
			((UIAPI)bosTools.elementAt(i)).connect();
		}
	}
	
	/**
	 * Cancels the pending idle poll, if any, then tells each tool the connection is gone.
	 */
	private void disconnect()
	{
		if (idleTimerEvent != null)
		{
			Timer.removeEvent(idleTimerEvent);
			idleTimerEvent = null;
		}
		for (int i=0;i<bosTools.size();i++)
		{
			((UIAPI)bosTools.elementAt(i)).disconnect();
		}
	}

	/**
	 * Enables or disables every tool in bosTools at once.
	 */
	private void setEnabled(boolean b)
	{
		for (int i=0;i<bosTools.size();i++)
		{
			((UIAPI)bosTools.elementAt(i)).setEnabled(b);
		}
	}
	
	/**
	 * A pause covering all our families, or listing none, disables the tools, marks the socket's
	 * close as expected and acknowledges with the full family list; a partial pause is refused
	 * through bifurcationNotSupported.
	 */
	public int servicePause(FLAPSock sock, Object callback, ReqID id, int reqID, int[] groups)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		if ( (groups == null) || (groups.length == 0) || 
			(compareGroups(groups, getFamilies()) == 2) )
		{
			setEnabled(false);
			sock.closeExpected(true);
			
			ServiceHandler sh = (ServiceHandler)dispatcher.getHandler(1);
			CallbackData cd = new CallbackData(null, true, false,
				1, 12,
				"acknowledge a pause request", null);
			sh.pauseAck(bos, this, cd, getFamilies());
		}
		else
		{
			//only some of our groups are paused, we don't support that
			bifurcationNotSupported("pause", id);
			return (1);
		}

		return (1);
	}
	
	/**
	 * Mirrors servicePause: a full resume clears the expected-close mark and enables the tools,
	 * and a partial one is refused.
	 */
	public int serviceResume(FLAPSock sock, Object callback, ReqID id, int reqID, int[] groups)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		if ( (groups == null) || (groups.length == 0) ||
			(compareGroups(groups, getFamilies()) == 2) )
		{
			sock.closeExpected(false);
			setEnabled(true);
		}
		else
		{
			//only some of our groups are resumed, we don't support that
			bifurcationNotSupported("resume", id);
		}
		
		return (1);
	}

	/**
	 * Sets the local nickname from the server's spelling before fanning the record out; a trial
	 * account gets a dialog whose Resend button is handled in choiceMade.
	 */
	public int serviceNickInfoReply(FLAPSock sock, Object callback, ReqID id, int reqID, SnacNicknameWinfo ni)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		Nickname nick = new Nickname(ni);
		Oscar.nickname = nick.nickname;
		updateUserInfo(nick);
		
		if (nick.isDT)
		{
			firstConnection = false;
			Log.log("Login: You are a trial user.  In order to fully " +
				"enjoy " + Oscar.FULL_NAME + " you must return " +
				"the email sent to you when you registered.");
			ChoiceUI.newChoiceUI(this, REG_EMAIL_CHOICE, null, 
				"Login", "You are a trial user. " +
				"To access all the features of " + Oscar.FULL_NAME +
				", you must return the e-mail " +
				"sent to you when you registered. If you would like to " +
				"receive another copy of the registration e-mail, click " +
				"on the 'Resend' button below.", "Resend", "Cancel", null,
				Oscar.WARNING_SOUND);
		}
		return (1);
	}
	
	/**
	 * Updates the local user's warning level; when exactly one user record is attached it is
	 * applied first and passed along, otherwise the main tool receives null.
	 */
	public int serviceEvilNotification(FLAPSock sock, Object callback, ReqID id, int reqID, int evilLevel, Vector extraInfo)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		Nickname ni = null;
		if ( (extraInfo != null) && (extraInfo.size() == 1) )
		{
			SnacNicknameWinfo nickWinfo = (SnacNicknameWinfo)extraInfo.elementAt(0);
			ni = new Nickname(nickWinfo);
			updateUserInfo(ni);
		}
		
		main.setLocalUserEvil(evilLevel, ni);
		updateUserEvil(Oscar.nickname, evilLevel);
		
		return (1);
	}
	
	/**
	 * A full migration moves this socket to the host and port in the redirect, using Oscar.port
	 * when none is given; bos is cleared first so the next serviceHostOnline adopts the moved
	 * socket and reruns sign-on. A rejected redirect is reported as an error and the current
	 * connection kept.
	 */
	public int serviceMigrateGroups(FLAPSock sock, Object callback, ReqID id, int reqID, int errorCode, int[] list, TLV info)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		if ( (list == null) || (list.length == 0) || (compareGroups(list, getFamilies()) == 2 ))
		{
			Redirect r = new Redirect(info);
			if ( (r.fail != null) || (r.host == null) )
			{
				if (r.fail != null)
				{
					//return error
					ErrorMgr.error(toString(), r.fail);
				}
				else
				{
					ErrorMgr.error(toString(), "migrate rejected");
				}
			}
			else
			{
				bos = null;
				if (r.port == Redirect.undefinedPort)
				{
					r.port = Oscar.port;
				}
				
				// migrating suppresses the ad service request during the repeated sign-on and is
				// cleared once doneIniting empties the wait list.
				bosCloseExpected = true;
				migrating = true;
				sock.migrate(r.host, r.port, new String(r.cookie));
				sock.closeExpected(false);
				bosCloseExpected = false;
			}
		}
		else
		{
			//we don't support bifurcation
			bifurcationNotSupported("migration", id);
		}
		
		return (1);
	}
	
	/**
	 * Answers the server's request id with error 9 through the service family, used when a pause,
	 * resume or migration names only some of our families.
	 */
	private void bifurcationNotSupported(String action, ReqID id)
	{
		CallbackData data = new CallbackData(null, true, false,
			1, 1,
			"report a " + action + " error", null);
		ServiceHandler sh2 = (ServiceHandler)dispatcher.getHandler(1);
		sh2.snacError(bos, this, data, id, 9,
			null);
	}
	
	
	/**
	 * The URL in TLV 11 goes to the main window for severity 4; severities 1 to 3 raise a dialog
	 * whose "more info" button opens that URL, and other severities show the same dialog with an
	 * empty message.
	 */
	public int serviceMotd(FLAPSock sock, Object callback, ReqID id, int reqID, int severity, TLV info)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		String urlText = info.getTlvDataAsString(11);
		if (severity == 0x4)
		{
			//this is a top of the world message, drop it on the
			//main window
			main.setTopOfTheWorld(urlText);
		}
		else
		{
			String msg = "";
			if (severity == 0x1)
			{
				msg = "This client is no longer able to connect to " +
					"the server, you will need to upgrade " +
					"the client.";
			}
			else if (severity == 0x2)
			{
				msg = "There is a new version of this client available " +
					"it will be necessary to upgrade shortly.";
			}
			else if (severity == 0x3)
			{
				msg = "System Bulletin";
			}
			
			ChoiceUI.newChoiceUI(this,
				MOTD_CHOICE, urlText,
				"System Alert", msg,
				"more info", "Cancel", null,
				Oscar.WARNING_SOUND);
		}
		return (1);
	}

	public int serviceWellKnownUrls(FLAPSock sock, Object callback, ReqID id, int reqID, TLV tlvs)
	{
		//The server sends these, but we dont currently do anything with
		//them
		System.err.println("BOSCore:serviceWellKnownUrls is not written yet!");
		return (0);
	}


	/**
	This method helps simplify fully connecting to the server.  Every object
	that must finish initializing is put on a wait list, and items get removed
	as doneIniting() is called.  Once the last object is removed, the client
	tells the server it is online.
	 */
	synchronized void doneIniting(Object who)
	{
		Log.log(MODULE, Log.INFO, "BOSCore::doneIniting() :" +onlineWaitList);
		// Removal uses equals, so the strings "service" and "bos" match the literals added in
		// serviceHostOnline; a caller not on the list gets a warning and cannot trigger the online
		// message.
		if (!onlineWaitList.removeElement(who))
		{
			Log.log(MODULE, Log.NOTICE, "BOSCore::doneIniting() unhappy.");
			ErrorMgr.warn(toString(), who.toString() + 
				" sent doneIniting() while not on waitlist");
			return;
		}
		// The last removal sends the client-online message with getFamilyVersions, ends any
		// migration and enables every tool.
		if (onlineWaitList.size() == 0)
		{
			Log.log(MODULE, Log.INFO, "Sending client online.");
			CallbackData cd = new CallbackData(null, true, false,
				1, 2,
				"tell the server that the client is ready to go online", null);
			ServiceHandler sh2 = (ServiceHandler)dispatcher.getHandler(1);
			sh2.clientOnline(bos, this, cd, getFamilyVersions());

			migrating = false;
			setEnabled(true);
		}
	}
	
	/**
	Get's the value of the idle time.
	 */
	public int getIdleTime()
	{
		return (idleTime);
	}
	
	/**
	Sets the public idle time.  This method is resposible for sending the
	messages to do it, so users should just call this method when they want
	a new time to be published
	 */
	private void setIdleTime(int t)
	{
		// A message goes out only on a change between zero and nonzero: 0 to 1000 sends 1000, 1000
		// to 1015 sends nothing, 1015 to 0 sends 0. The new value is stored in every case, so
		// getIdleTime returns the last reading.
		if ( (t == 0) && (idleTime > 0) ||
			(t > 0) && (idleTime == 0) )
		{
			Log.log(MODULE, Log.DB2, "Sending idle time = " + t);
			CallbackData data = new CallbackData(null, false, false,
				1, 17,
				"set our idle time", null);
			ServiceHandler sh = (ServiceHandler)dispatcher.getHandler(1);
			sh.idleNotification(bos, this, data, t);
		}
		
		idleTime = t;
	}
	
	public void addBuddies(String[] names)
	{
		// The names go into cd.data so buddyRejectNotification can re-add the ones the server did
		// not reject.
		CallbackData cd = new CallbackData(null, false,
			false, 3, 4,
			"add buddies to the buddy list", names);
		BuddyHandler bh = (BuddyHandler)dispatcher.getHandler(3);

		Vector nicknames = snacNicknameArray(names);
		bh.addBuddies(bos, this, cd, nicknames);
	}

	public void deleteBuddies(String[] names)
	{
		CallbackData cd = new CallbackData(null, false,
			false, 3, 5,
			"remove buddies from the buddy list", null);
		BuddyHandler bh = (BuddyHandler)dispatcher.getHandler(3);
		
		Vector nicknames = snacNicknameArray(names);
		bh.delBuddies(bos, this, cd, nicknames);
	}
	
	public int buddyRightsReply(FLAPSock sock, Object callback, ReqID id,
			int reqID, TLV info)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// Ten buddies is the default when the reply has no TLV 1.
		int maxBuddies = 10;
		if (info.tlvTypePresent(1))
		{
			maxBuddies = (int)info.getTlvDataAsU16(1);
		}
		buddy.setMaxBuddies(maxBuddies);

		// During sign-on the stored buddy list is sent only after the limit is known, then the
		// buddy tool leaves the wait list; an empty list sends nothing.
		if (initingBuddy)
		{
			//set the buddies once we have the max
			String[] originalBuddies = buddy.getBuddyList();
			if (originalBuddies.length > 0)
			{
				addBuddies(originalBuddies);
			}
			
			initingBuddy = false;
			doneIniting(buddy);
		}
		
		return (1);
	}
	
	//stub
	public int buddyWatcherListResponse(FLAPSock sock, Object callback, ReqID id, int reqID, int maxWatchers, Vector watchers)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		return (0);
	}
	
	//stub
	public int buddyWatcherNotification(FLAPSock sock, Object callback, ReqID id, int reqID, Vector watchers)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		return (0);
	}
	
	/**
	 * Warns about every rejected name, then, when the request's cookie held the names asked for,
	 * re-sends the others. Example: a request for ann and ben with "ANN" rejected re-adds only
	 * ben, through the same addBuddies path.
	 */
	public int buddyRejectNotification(FLAPSock sock, Object callback, ReqID id, int reqID, Vector rejects)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		String[] rejectStrings = new String[rejects.size()];
		
		String msg = "";
		for (int i=0;i<rejects.size();i++)
		{
			String newBuddy = Nickname.snacNickname((SnacNickname)rejects.elementAt(i));
			msg += " " + newBuddy;
			rejectStrings[i] = newBuddy;
		}

		warn(callback, "The following people are too popular"+msg, null);
		CallbackData cData = (CallbackData)callback;
		
		//add all the buddies who weren't rejected again
		if ( (cData != null) && (cData.data != null) )
		{
			
			//check which of the buddies we wanted to add were
			//rejected.  If not, add them
			String[] requestedBuddies = (String[])cData.data;
			// Names are compared in normalized form. Entries are kept in request order.
			Vector validList = new Vector(requestedBuddies.length);
			for (int x=0;x<requestedBuddies.length;x++)
			{
				boolean found = false;
				for (int i=0;i<rejectStrings.length;i++)
				{
					if (Nickname.normalize(rejectStrings[i]).equals(
						Nickname.normalize(requestedBuddies[x])))
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					validList.addElement(requestedBuddies[x]);
				}
			}
			String[] validBuddies = new String[validList.size()];
			validList.copyInto(validBuddies);
			addBuddies(validBuddies);
		}
		return (1);
	}
	
	/**
	 * For each arriving buddy the shared user record is refreshed and its normalized name
	 * collected; the ICBM component then drops cached data for those names before the buddy tool
	 * is told in one call.
	 */
	public int buddyArrived(FLAPSock sock, Object callback, ReqID id, int reqID,
		Vector buddies)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		Nickname[] nickNames = new Nickname[buddies.size()];
		String[] normalNicks = new String[buddies.size()];
		for (int i=0;i<buddies.size();i++)
		{
			SnacNicknameWinfo nw = (SnacNicknameWinfo)buddies.elementAt(i);
			nickNames[i] = new Nickname(nw);
			updateUserInfo(nickNames[i]);
			
			normalNicks[i] = Nickname.snacNickname(nw.nickname);
		}
		
		icbm.clearUserInfo(normalNicks);
		buddy.buddiesArrived(nickNames);
		
		return (1);
	}
	
	/**
	 * Same flow as buddyArrived, ending in the buddy tool's departure call.
	 */
	public int buddyDeparted(FLAPSock sock, Object callback, ReqID id, int reqID,
		Vector buddies)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		Nickname[] nickNames = new Nickname[buddies.size()];
		String[] normalNicks = new String[buddies.size()];
		for (int i=0;i<buddies.size();i++)
		{
			SnacNicknameWinfo nw = (SnacNicknameWinfo)buddies.elementAt(i);
			nickNames[i] = new Nickname(nw);
			updateUserInfo(nickNames[i]);
			
			normalNicks[i] = Nickname.snacNickname(nw.nickname);
		}
		
		icbm.clearUserInfo(normalNicks);
		buddy.buddiesDeparted(nickNames);

		return (1);
	}
	
	/**
	 * Converts each name to its SNAC nickname form, keeping input order.
	 */
	private Vector snacNicknameArray(String[] names)
	{
		Vector v = new Vector(names.length);
		for (int i=0;i<names.length;i++)
		{
			v.addElement(Nickname.snacNickname(names[i]));
		}
		return (v);
	}
	
	/**
	 * Title and body come from TLVs 1 and 2; width and height default to -1 and delay to 0 when
	 * TLVs 3 to 5 are absent.
	 */
	public int popupDisplayPopup(FLAPSock sock, Object callback, ReqID id, int reqID, TLV tlvs)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		String title = tlvs.getTlvDataAsString(1);
		String body = tlvs.getTlvDataAsString(2);
		int minWidth = -1;
		int minHeight = -1;
		int minDelay = 0;
		
		if (tlvs.tlvTypePresent(3))
		{
			minWidth = tlvs.getTlvDataAsU16(3);
		}
		if (tlvs.tlvTypePresent(4))
		{
			minHeight = tlvs.getTlvDataAsU16(4);
		}
		if (tlvs.tlvTypePresent(5))
		{
			minDelay = tlvs.getTlvDataAsU16(5);
		}
		
		popup.displayPopup(title, body, minWidth, minHeight, minDelay);
		
		return (1);
	}
	
	public void invite(String user, String msg, Object cookie)
	{
		// TLV 17 carries the invitee and TLV 21 the message; cd.to and cd.data keep the invitee
		// and caller's cookie for inviteRequestAck and the invite cases in snacError.
		CallbackData data = new CallbackData(user, false, 
			false, 6, 2,
			"invite " + user, cookie);

		TLV tlv = new TLV(2);
		tlv.addTlv(17, user);
		tlv.addTlv(21, msg);
		InviteHandler ih = (InviteHandler) 
			dispatcher.getHandler(6);
		ih.request(bos, this, data, tlv);
	}
	
	public int inviteRequestAck(FLAPSock sock, Object callback, ReqID id, int reqID)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		CallbackData data = (CallbackData)callback;
		invite.invitationSent(data.to, data.data);
		return (1);
	}
	
	public void getNicknameByEmail(String email, Object cookie)
	{
		getNicknameByEmailInternal(email, false, cookie);
	}
	
	private void getNicknameByEmailInternal(String email,
			boolean isFail, Object cookie)
	{
		// isFail is true for the lookup made after an invite failed with error 22; the address is
		// sent as its bytes in the platform-default charset.
		CallbackData data = new CallbackData(email, isFail,
			true, 10, 2,
			"find a nickname for " + email, cookie);
		UserLookupHandler ulh = (UserLookupHandler) dispatcher.getHandler(10);
		ulh.findBYEmail(bos, this, data, email.getBytes());
	}

	/**
	 * Keeps only type 1 TLVs with non-empty text; when none remain, or the reply is empty, the
	 * address is treated as a member who hides their nickname.
	 */
	public int userLookupFindReply(FLAPSock sock, Object callback, ReqID id, int reqID, TLV nicknames)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		CallbackData data = (CallbackData)callback;
		String otherInviter = data.to;
		if ( (nicknames == null) || (nicknames.size() < 1 ) )
		{
			//no known nicknames
			invite.isMemberButDeclinesToRevealNickname(otherInviter, data.data);
		}
		else
		{
			Vector niceNicks = new Vector();
			for (int i=0;i<nicknames.size();i++)
			{
				SnacTlv onick = (SnacTlv)nicknames.elementAt(i);
				if (onick.type == 1)	//SN tag
				{
					String nickname = new String(onick.data);
					if ( (nickname != null) && (nickname.length() > 0) )
					{
						niceNicks.addElement(nickname);
					}
				}
			}
			
			if (niceNicks.size() > 0)
			{
					invite.setNicknamesForEmail(otherInviter, 
						niceNicks, data.data);
			}
			else
			{
				invite.isMemberButDeclinesToRevealNickname(otherInviter,
					data.data);
			}
		}
		return (1);
	}
	
	/**
	 * Indexed by bosErr's error code through lookup; entry 0 is null.
	 */
	static String[] bosErrors = {
		null, 
		"wrong mode"
	};
	
	/**
	 * Normalizes each name before converting it, picks subtype 5 or 6 for permit add or delete and
	 * 7 or 8 for deny add or delete, and sends a null name list as an empty one.
	 */
	private void modPermitDenyList(boolean isPermit, boolean isAdd, Vector names)
	{
		CallbackData data = null;
		
		Vector requestVector;
		
		if (names != null)
		{
			requestVector = new Vector(names.size());
			for (int i=0;i<names.size();i++)
			{
				String next = (String)names.elementAt(i);
				String normal = Nickname.normalize(next);
				SnacNickname snac = Nickname.snacNickname(normal);
				requestVector.addElement(snac);
			}
		}
		else
		{
			requestVector = new Vector(0);
		}
		
		BosHandler bh = (BosHandler)dispatcher.getHandler(9);
		if (isPermit)
		{
			if (isAdd)
			{
				data = new CallbackData(null, false, false,
					9, 5,
					"set your permit list", null);
				bh.addPermListEntries(bos, this, data, requestVector);
			}
			else
			{
				data = new CallbackData(null, false, false,
					9, 6,
					"set your permit list", null);
				bh.delPermListEntries(bos, this, data, requestVector);
			}
		}
		else
		{
			if (isAdd)
			{
				data = new CallbackData(null, false, false,
					9, 7,
					"set your deny list", null);
				bh.addDenyListEntries(bos, this, data, requestVector);
			}
			else
			{
				data = new CallbackData(null, false, false,
					9, 8,
					"set your deny list", null);
				bh.delDenyListEntries(bos, this, data, requestVector);
			}
		}
	}
	
	/**
	 * Sends the group mask every time, then the list: the first call after connecting sends the
	 * whole list, a call of the same kind sends only additions and removals, and a switch between
	 * permit and deny sends the new list without deleting the old one.
	 */
	public void setPermitDeny(Permissions permit)
	{
		if (permit == null)
		{
			return;
		}
		
		//translate the settings in the options to
		//the permission being used
		
		long permissions = 0;
		
		// Mask bits 0x1, 0x2, 0x4, 0x8 and 0x10 follow the five permit flags in order, so
		// permitting only the first two classes sends 3.
		if (permit.permitDT)
		{
			permissions |= 0x1;
		}
		if (permit.permitAdmin)
		{
			permissions |= 0x2;
		}
		if (permit.permitAOLUser)
		{
			permissions |= 0x4;
		}
		if (permit.permitOscarPayUser)
		{
			permissions |= 0x8;
		}
		if (permit.permitOscarFreeUser)
		{
			permissions |= 0x10;
		}

		BosHandler bh = (BosHandler)dispatcher.getHandler(9);
		try
		{
			OutputBuffer ob = new OutputBuffer(4);
			ob.writeInt((int)permissions);
			CallbackData data = null;
			data = new CallbackData(null, false, false,
				9, 4,
				"set your permited groups", null);
			bh.setGroupPermitMask(bos, this, data, ob.bytes());
		}
		catch (IOException ioe)
		{
			ErrorMgr.warn(toString(), "trouble setting permissions flags", ioe);
		}
		
		//set the permit list
		if (lastPermission == null)
		{
			//since this is the first time, it reset the permit list
			//for us, we just add the new contents
			modPermitDenyList(permit.isPermit, true,
				permit.names);
		}
		else
		{
			//see if they are the same type
			if (lastPermission.isPermit == permit.isPermit)
			{
				//just send added people
				Vector additions = permit.addedNames(lastPermission);
				if ( (additions != null) && (additions.size() > 0) )
				{
					modPermitDenyList(permit.isPermit, true, additions);
				}
				Vector removes = permit.removedNames(lastPermission);
				if ( (removes != null) && (removes.size() > 0) )
				{
					modPermitDenyList(permit.isPermit, false, removes);
				}
			}
			else
			{
				//send the whole list, but don't bother removing
				//the old list
				modPermitDenyList(permit.isPermit, true,
					permit.names);
			}
		}

		
		Vector names;
		if (permit.names == null)
		{
			names = new Vector(0);
		}
		else
		{
			// The names are copied into a new Vector so later edits to the caller's list do not
			// change the baseline the next diff compares against.
			names = (Vector)permit.names.clone();	
		}
		lastPermission = 
			new Permissions(
				permit.isPermit, names, 
				permit.permitDT, permit.permitAdmin, permit.permitAOLUser, 
				permit.permitOscarPayUser, permit.permitOscarFreeUser);
	}
	
	public int bosRightsReply(FLAPSock sock, Object callback, ReqID reqID, int type, TLV list)
	{
		if (sock != bos)
		{
			return (0);
		}
		// Permit and deny limits default to 10 each when TLV 1 or 2 is absent.
		int maxPermits = 10;
		if (list.tlvTypePresent(1))
		{
			maxPermits = list.getTlvDataAsU16(1);
		}
		
		int maxDenies = 10;
		if (list.tlvTypePresent(2))
		{
			maxDenies = list.getTlvDataAsU16(2);
		}
		perm.setMaxPermitDeny(maxPermits, maxDenies);
		
		// During sign-on the stored permissions are applied once the limits are known, then "bos"
		// leaves the wait list.
		if (initingBOS)
		{
			setPermitDeny(perm.getPermissions());
			initingBOS = false;
			doneIniting("bos");
		}
		
		return (1);
	}
	
	public int bosErr(FLAPSock sock, Object callback, ReqID id, int reqID, int errorCode, TLV tlv)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// The server name from TLV 4 is added to the message looked up in bosErrors.
		String server = tlv.getTlvDataAsString(4);
		int subcode = -1;
		
		if (tlv.tlvTypePresent(8))
		{
			subcode = (int)tlv.getTlvDataAsU16(8);
		}
		
		warn(callback, lookup(bosErrors, errorCode), server);
		
		return (1);
	}
	
	//Locate Codes start
	public int locateRightsReply(FLAPSock sock, Object callback, ReqID id, int reqID, TLV tvl)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// Only TLV 1, the maximum signature size, is read from this reply.
		if (tvl.tlvTypePresent(1))
		{
			//oscar doesn't use the other TLVs in this group
			int maxSignatureSize = (int)tvl.getTlvDataAsU16(1);
			locate.setMaxSignatureSize(maxSignatureSize);
		}
		
		// During sign-on the stored signature is sent once its size limit is known; setSignature
		// skips the send with a warning if either part is null, but the locate tool still leaves
		// the wait list.
		if (initingLocate)
		{
			//try to set the user information now the max size has come in
			setSignature(locate.getSignatureMimeType(), locate.getSignature());
			doneIniting(locate);
			initingLocate = false;
		}
		
		return (1);
	}
	
	public int locateUserInfoReply(FLAPSock sock, Object callback, ReqID id, int reqID,
		SnacNicknameWinfo snw, TLV tlvs)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		Nickname nickname = new Nickname(snw);
		// TLV 1 is the mime type and TLV 2 the signature bytes, the same layout setSignature
		// writes.
		locate.setUserSignature(nickname, tlvs.getTlvDataAsString(1), 
			tlvs.getTlvData(2));
		
		updateUserInfo(nickname);
		
		return (1);
	}
	
	public int locateWatcherNotification(FLAPSock sock, Object callback, ReqID id, int reqID, Vector watchers)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		return (1);
	}

	public void setSignature(String mimeType, byte signature[])
	{
		if ( (mimeType == null) || (signature == null) )
		{
			ErrorMgr.warn(toString(), "setSignature called with bad mimetype or data");
			return;
		}
		CallbackData data = new CallbackData(null, false,
			false, 2, 4,
			"set your signature", null);
		LocateHandler lh = (LocateHandler)dispatcher.getHandler(2);
		TLV tlv = new TLV(2);
		tlv.addTlv(1, mimeType);
		tlv.addTlv(2, (byte[])signature);
		lh.setInfo(bos, this, data, tlv);
	}
	
	public void getUserSignature(String user)
	{
		if (user == null)
		{
			ErrorMgr.warn(toString(), "getUserSignature called with bad name");
			return;		
		}
		
		// The user goes into cd.to, which snacError uses for its not-logged-in dialog; with
		// experimental groups on, further debug keys below fire test admin, ad, invite and lookup
		// requests.
		CallbackData data = new CallbackData(user, false,
			true, 2, 5,
			"get information on " + user, null);
		LocateHandler lh = (LocateHandler)dispatcher.getHandler(2);
		lh.userInfoQuery(bos, this, data, 1, Nickname.snacNickname(user));

		if (Oscar.config.getValue("debug.experimentalFoodGroups") != null)
		{
			if (Oscar.config.getValue("debug.testadminserver") != null)
			{
				requestService(new AdminCLI(), "admin", null);
			}
			if (Oscar.config.getValue("debug.testadserver") != null)
			{
				requestService(Oscar.adCore, "ad", null);
			}
			if (Oscar.config.getValue("debug.testinvite") != null)
			{
				invite("tester@mail.example", "hi there", null);	
			}
			
			if (Oscar.config.getValue("debug.testlookup") != null)
			{
				getNicknameByEmail("tester@mail.example", null);
			}
		}
	}
	// Locate family end
	
	// ICBM family
	static String[] icbmErrors = {
		null, 
		"unsupported channel",
		"busted icbm payload"
	};

	public int icbmParameterReply(FLAPSock sock, Object callback, ReqID id, int reqID,
			int maxSlots, byte[] icbmFlag, int maxIncomingICBM, int maxSourceEvil,
			int maxDestEvil, long minInterICBMInt)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// Stores the channel count, reads the first four flag bytes as unsigned and passes bit 0x1
		// on as a default; if the read fails the flags count as 0.
		maxChannels = maxSlots;
		InputBuffer ib = new InputBuffer(icbmFlag);
		long defFlags = 0;
		try
		{
			defFlags = JUtil.readU32(ib.d);
		}
		catch (IOException ioe)
		{
			ErrorMgr.diag(toString(), "icbmParameterReply, couldn't read default flags", ioe);
		}
		icbm.setDefaults((defFlags & 0x1) != 0, maxIncomingICBM, minInterICBMInt,
			maxSourceEvil, maxDestEvil);

		// During sign-on this client answers with its own channel 1 parameters and then removes
		// the ICBM tool from the wait list.
		if (initingIcbm)
		{
			//reply with our parameters
			updateIcbmParametersInternal(1, true);
			initingIcbm = false;
			doneIniting(icbm);
		}
		return (1);
	}
	
	public int icbmEvilReply(FLAPSock sock, Object callback, ReqID id, int reqID, int newEvilLevel,
			int error)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// The warned user comes from cd.to as set by sendEvil, or "unknown" when no cookie came
		// back.
		CallbackData cd = (CallbackData)callback;
		String user = "unknown";
		if (cd != null)
		{
			user = cd.to;
		}
		icbm.acknowledgeEvil(newEvilLevel, error, user);
		
		return (1);
	}
	
	public int icbmMissedCalls(FLAPSock sock, Object callback, ReqID id, int reqID,
		Vector missedCallList)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// Each missed-call entry refreshes the sender's user record before being wrapped with its
		// count and reason.
		Vector missedICBMs = new Vector(missedCallList.size());
		for (int i=0;i<missedCallList.size();i++)
		{
			SnacIcbmMissedCall smc = (SnacIcbmMissedCall)missedCallList.elementAt(i);
			Nickname dupeNi = new Nickname(smc.nickWinfo);
			updateUserInfo(dupeNi);
			
			missedICBMs.addElement(new MissedIcbm(dupeNi, smc.numMissed, smc.reason));
		}
	
		icbm.missedIcbms(missedICBMs);
		
		return (1);
	}
	
	public int icbmClientErr(FLAPSock sock, Object callback, ReqID id, int reqID, SnacIcbmCookie cookie,
			int channel, SnacNickname user, int reason, byte[] data)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		String dupeUser = Nickname.snacNickname(user);
		CallbackData cd = (CallbackData)callback;
		
		String m = null;
		if (data != null)
		{
			m = new String(data);
		}
		// Reason 2 reports a payload the other side could not read and any other reason an
		// unsupported channel, matching the codes sendIcbmPayloadError and
		// sendUnsupportedChannelError send.
		if (reason == 2)
		{
			icbm.payloadError(dupeUser, channel, cookie.data, m);
		}
		else
		{
			icbm.unsupportedChannel(dupeUser, channel, cookie.data, m);
		}
		
		return (1);
	}
	
	public int icbmChannelMsgToclient(FLAPSock sock, Object callback, ReqID id, int reqID,
		SnacIcbmCookie cookie, int channel, SnacNicknameWinfo user, TLV data)
	{
		if (sock != bos)
		{
			return (0);
		}

		// The message body is TLV 2; on channel 1 the header that writeAOLChannelHeader builds is
		// stripped first, and a header that fails the checks drops the message with a warning
		// carrying the raw bytes in hex.
		byte[] payload = data.getTlvData(2);
		data.getTlvDataAsString(1);
		
		Nickname ni = new Nickname(user);
		updateUserInfo(ni);

		//the configured value is read but channel version logic is always on
		Oscar.config.getValue("tools.icbm.disableChannelVersionLogic");
		String value = "true";

		if ( (value != null) && (value.equals("true")) )
		{
			icbm.setChannelVersion(ni.nickname, channel, cookie.data,
				icbm.getChannelVersion(channel));
		}

		
		if (channel == 0x1)
		{
			byte[] rawPayload = payload;
			try
			{
				payload = readAOLChannelHeader(new InputBuffer(payload).d);
				if (payload == null)
				{
					ErrorMgr.warn("BOSCore", "error displaying ICBM from " + ni.nickname + " please send log to bug mailing list " + JUtil.toHexString(rawPayload));
					return (1);
				}
			}
			catch (IOException ioe)
			{
				// After a read error payload still holds the unstripped bytes, which are delivered
				// below.
				ErrorMgr.warn(toString(), "io exception in read aol channel header", ioe);
			}	
		}
		
		// Presence of TLV 4, which sendMessage adds when an acknowledgement is wanted, is passed
		// on as a boolean.
		icbm.receiveMessage(ni, channel, cookie.data, new String(payload), data.tlvTypePresent(4));
		return (1);
	}
	
	public void getChannelVersion(String user, int channel, byte[] cookie)
	{
		//the configured value is read but channel version logic is always on
		Oscar.config.getValue("tools.icbm.disableChannelVersionLogic");
		String value = "true";

		if ( (value != null) && (value.equals("true")) )
		{
			icbm.setChannelVersion(user, channel, cookie,
				icbm.getChannelVersion(channel));
		}
	}

	//these fields are written in the aol_channel_header
	private static int whisc_item_capabilities = 0x05;
	/**
	 * Header constants: the reader only checks for whisc_capability_text among the capability
	 * bytes, while the others are written as fixed values.
	 */
	private static int capability_version = 0x1;
	private static int whisc_capability_text = 0x1;
	//capabiilty fields
	private static int whisc_item_im_text = 0x1;
	private static int im_text_version = 0x1;
	private static int intl_encode_ascii = 0x0;
	private static int intl_language_english = 0x0;
	
	/**
	This is used for reading the AOL-style channel 1 headers
	which are very rough
	
	@return a non-null byte[] if read, else null if the header was invalid
	 */
	private byte[] readAOLChannelHeader(DataInputStream is)
		throws IOException
	{
		// Reads back the layout writeAOLChannelHeader produces. Example for "hi": capSize 1,
		// capability byte 1 found, then type and version bytes, capDataLen 6, which must equal the
		// 6 bytes left, then two 2-byte fields and a 2-byte payload. readShort is signed, so a
		// length above 32767 reads as negative and is rejected.
		int readCapVersion = is.readByte();

		//for now we only read one
		int numAoLCaps = is.readByte();
		//UNSIGNED SHORT
		int capSize = is.readShort();
		// capSize must be positive and fit in what remains, otherwise the header is invalid.
		if ( (capSize < 1) || (capSize > is.available()) )
		{
			return (null);
		}
		
		boolean foundText = false;
		for (int i=0;i<capSize;i++)
		{
			int cap = is.readByte();
			if (cap == whisc_capability_text)
			{
				foundText = true;
			}
		}
		
		if (!foundText)
		{
			return (null);
		}
		
		//read a capability
		int capType = is.readByte();
		int capTypeVersion = is.readByte();
		//UNSIGNED SHORT
		int capDataLen = is.readShort();
		// The capability length must cover exactly the rest of the buffer: 4 bytes of fields plus
		// the text.
		if (capDataLen != is.available())
		{
			return (null);
		}
		
		//UNSIGNED SHORT
		int aimText = is.readShort();
		//UNSIGNED SHORT
		int language = is.readShort();
		byte[] payload = new byte[is.available()];
		is.read(payload);
		
		return (payload);
	}
	
	/**
	 * Writes 13 header bytes before the text: two bytes, a count of 1, the text capability byte,
	 * item type and version, the length 4 plus text length, and two zero 2-byte fields. For "hi"
	 * that is 15 bytes, matching the OutputBuffer size sendMessage reserves.
	 */
	private void writeAOLChannelHeader(DataOutputStream os, byte[] damnedBytes)
		throws IOException
	{
		os.writeByte(whisc_item_capabilities);
		os.writeByte(capability_version);
		os.writeShort(1); //only 1 capability to follow
		
		os.writeByte(whisc_capability_text);
		os.writeByte(whisc_item_im_text);
		os.writeByte(im_text_version);
		os.writeShort(4 + damnedBytes.length);
		os.writeShort(intl_encode_ascii);
		os.writeShort(intl_language_english);
		os.write(damnedBytes, 0, damnedBytes.length);
	}
	
	public void sendMessage(String user, int channel, byte[] cookie, String msg, boolean sendAck)
	{
		//do this better, should be channel dependant
		byte[] messageBytes = msg.getBytes();
		
		if (channel == 0x1)
		{
			try
			{
				OutputBuffer ob = new OutputBuffer(13 + messageBytes.length);
				writeAOLChannelHeader(ob, messageBytes);

				messageBytes = ob.bytes();
			}
			catch (IOException ioe)
			{
				ErrorMgr.warn(toString(), "trouble sending icbm message", ioe);
			}
		}
		
		IcbmHandler ih = (IcbmHandler)dispatcher.getHandler(4);
		CallbackData cd = new CallbackData(user, false,
			false, 4, 6,
			"send a message to " + user, cookie);
		
		TLV tlvs = new TLV();
		tlvs.addTlv(2, (byte[])messageBytes);
		
		if (sendAck)
		{
			// An empty TLV 4 asks for an acknowledgement; the receiving side passes its presence
			// to receiveMessage.
			tlvs.addTlv(4);
		}
		
		ih.channelMsgTohost(bos, this, cd, new SnacIcbmCookie(cookie),
			channel, Nickname.snacNickname(user), tlvs);
	}
	
	public void sendEvil(String user, boolean anon)
	{
		// Returns quietly for a null user; flag bit 1 asks for an anonymous warning, and the user
		// in cd.to is read back by icbmEvilReply and snacError.
		if (user == null)
		{
			return;
		}
		
		IcbmHandler ih = (IcbmHandler)dispatcher.getHandler(4);
		CallbackData data = new CallbackData(user, false, true,
			4, 8,
			"warn " + user, null);
		int flags = 0;
		if (anon)
		{
			flags |= 1;
		}
		ih.evilRequest(bos, this, data, flags, Nickname.snacNickname(user));
	}
	
	//used to report that you dont understand a client ICBM
	public void sendUnsupportedChannelError(String user, int chan, byte[] cookie, String data)
	{
		CallbackData cd = 
			new CallbackData(user, true, false, 4, 11,
				"tell " + user + " that we don't support channel " + chan, null);
		IcbmHandler ih = (IcbmHandler)dispatcher.getHandler(4);
		
		// Reason 1 is the code icbmClientErr routes to unsupportedChannel on the other side.
		ih.clientErr(bos, this, cd, new SnacIcbmCookie(cookie), chan, Nickname.snacNickname(user),
			1,
			data.getBytes());
	}
	
	//used to tell a user that their icbm payload was invalid
	public void sendIcbmPayloadError(String user, int chan, byte[] cookie, String payload)
	{
		CallbackData cd = 
			new CallbackData(user, true, false, 4, 11,
				"tell " + user + " that we can't understand their data", null);
		IcbmHandler ih = (IcbmHandler)dispatcher.getHandler(4);
		// Reason 2 is the code icbmClientErr routes to payloadError.
		ih.clientErr(bos, this, cd, new SnacIcbmCookie(cookie), chan, Nickname.snacNickname(user),
			2,
			payload.getBytes());
	}
	
	/**
	 * Builds 8 bytes from Math.random for use as a message cookie.
	 */
	public byte[] getCookie()
	{
		int len = 8;
		byte[] cData = new byte[len];
		for (int i=0;i<len;i++)
		{
			cData[i] = (byte)(Math.random() * 255);
		}
		
		return (cData);
	}
	
	//call in order to issue an update_icbm_parameters SNAC
	public void updateIcbmParameters(int channel)
	{
		updateIcbmParametersInternal(channel, false);
	}
	
	/**
	 * Bit 0x2 is always set and 0x1 follows getMessagesState, so the mask is 3 or 2; the other
	 * limits are read from the ICBM tool for the same channel, and isAck is true only for the
	 * sign-on reply.
	 */
	private void updateIcbmParametersInternal(int channel, boolean isAck)
	{
		long flags = 0;
		if (icbm.getMessagesState(channel))
		{
			flags |= 0x1;
		}
		flags |= 0x2;
		int maxMessageLength = icbm.getMaxIncommingIcbmSize(channel);
		int maxSenderEvil = icbm.getMaxSenderEvil(channel);
		int maxReceiverEvil = icbm.getMaxReceiverEvil(channel);
		long minInterval = icbm.getMinInterIcbmInterval(channel);
		
		IcbmHandler ih = (IcbmHandler)dispatcher.getHandler(4);
		CallbackData cd = new CallbackData(null, isAck, false, 4,
			2, "set ICBM parameters", null);
		try
		{
			OutputBuffer ob = new OutputBuffer(4);
			ob.writeInt((int)flags);
			ih.addParameters(bos, this, cd, channel, ob.bytes(), maxMessageLength,
				maxSenderEvil, maxReceiverEvil, minInterval);
		}
		catch (IOException ioe)
		{
			ErrorMgr.error(toString(), "Can't set ICBM parameters, internal error", ioe);
		}
	}
	
	public void isAvailable(String user)
	{
		icbm.isAvailable(user, false);
	}

	public int icbmHostAck(FLAPSock sock, Object callback, ReqID id, int reqID, SnacIcbmCookie inCookie,
			int channel, SnacNickname user)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		//ignore for now
		return 1;
	}
	
	public int translateTranslateReply(FLAPSock sock, Object callback, ReqID id, int reqID, TLV data)
	{
		if (sock != bos)
		{
			return (0);
		}

		// Collects type 11 TLVs in reply order, using an empty string for one without data, and
		// hands the list to the listener that translateRequest stored as cd.data; other types are
		// logged and skipped.
		int size = data.size();

		Vector translations = new Vector();
		for (int i=0; i < size; i++)
		{
			SnacTlv current = (SnacTlv) data.elementAt(i);
	
			if (current.type == 11)
			{
				if (current.data != null)
				{
					translations.addElement(new String(current.data));
				}
				else
				{
					translations.addElement(new String(""));
				}
			}
			else
			{
				Log.log(MODULE, Log.WARNING, "Unexpected tlv type " + current.type + " ignored.");
			}
		}
		
		((TranslateUrlListener) ((CallbackData) callback).data)
				.translateReply(translations);
		
		return (1);
	}
	
	public void translateRequest(Vector urls, Object cookie)
	{
		// One type 11 TLV per URL in list order; the caller's cookie must be a
		// TranslateUrlListener because the reply casts it.
		CallbackData cd = new CallbackData(null, true, true,
			12, 2,
			"translate URLs", cookie);
		//one TLV per URL
		int size = urls.size();
		TLV tlv = new TLV(size);
		for (int i=0;i<size;i++)
		{
			tlv.addTlv(11, (String) urls.elementAt(i));
		}
		
		TranslateHandler th = (TranslateHandler) dispatcher.getHandler(12);
		th.translateRequest(bos, this, cd, tlv);
	}
	
	public int statsSetMinReportInterval(FLAPSock sock, Object callback, ReqID id, 
		int reqID, int interval)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		// The server supplies the interval in seconds; the pending report is rescheduled at once.
		statReportInterval = interval;
		setReportStatsTimer();
		return (1);
	}
	
	/**
	 * Keeps the schedule when the interval changes: with 1200 s and a pending event created 300 s
	 * ago, the new event fires in 1200000 - 300000 = 900000 ms; if the old event has already
	 * fired, the full interval is used.
	 */
	private synchronized void setReportStatsTimer()
	{
		//we need to next keep track of when our next timer should be
		int lastDelay = 0;
		long t = System.currentTimeMillis();
		if ( (reportStatsEvent != null) && (reportStatsEvent.getActivationTime() > t) )
		{
			lastDelay = (int)(t - reportStatsEvent.getCreationTime());
			Timer.removeEvent(reportStatsEvent);
		}
		reportStatsEvent = Timer.createEvent("System", this, REPORT_STATS_EVENT,
			null, statReportInterval*1000 - lastDelay);
	}
	
	//stats report API
	public synchronized void reportEvent(int eventType, int eventID)
	{
		// Counts one occurrence, creating a zero-count entry the first time an event type and id
		// pair is seen.
		StatEvent se = findStatEvent(stats, eventType, eventID);
		se.count++;
	}
	
	/**
	 * Linear search by event type and id; a miss appends a new entry to the given vector and
	 * returns it.
	 */
	private synchronized StatEvent findStatEvent(Vector ses, int eventType, int eventID)
	{
		StatEvent next = null;
		for (int i=0;i<ses.size();i++)
		{
			next = (StatEvent)ses.elementAt(i);
			if ( (next.eventType == eventType) && (next.id == eventID) )
			{
				return (next);
			}
		}
		
		next = new StatEvent(eventType, eventID);
		ses.addElement(next);
		return (next);
	}

	private synchronized void reportStats(boolean finalReport)
	{

		// Type 1 events go into TLV 2 and type 2 into TLV 1; with nothing of either type the
		// method only reschedules the timer.
		byte[] normalStats = serializeStats(1);
		byte[] bigStats = serializeStats(2);
		
		if ( (normalStats == null) && (bigStats == null) )
		{
			setReportStatsTimer();
			return;
		}
		
		TLV tlv = new TLV();
		if (normalStats != null)
		{
			tlv.addTlv(2, normalStats);
		}
		if (bigStats != null)
		{
			tlv.addTlv(1, bigStats);
		}
		if (finalReport)
		{
			// An empty TLV 3 marks the final report, which also skips rescheduling below.
			tlv.addTlv(3);
		}
		CallbackData data = new CallbackData(null, true,
			finalReport, 11, 3,
			"report ad statistics", null);
		StatsHandler sh = (StatsHandler)dispatcher.getHandler(11);

		// The counts are replaced before sending, so events recorded after this point start a new
		// batch.
		stats = new Vector();
		sh.reportEvents(bos, this, data, tlv);
		
		//the final report means we are shutting down, so we don't set
		//the timer to send again
		if (!finalReport)
		{
			setReportStatsTimer();
		}
	}
	
	/**
	serializes one type of stats, or  null if there are no stats
	to report
	 */
	private synchronized byte[] serializeStats(int eventType)
	{
		// Two passes: the first counts matches to size the buffer, the second writes each as a
		// 4-byte id and 2-byte count, so three type 1 events give 18 bytes; no match returns null.
		int count = 0;
		for (int i=0;i<stats.size();i++)
		{
			StatEvent next = (StatEvent)stats.elementAt(i);
			if (next.eventType == eventType)
			{
				count++;
			}
		}
		
		if (count == 0)
		{
			return (null);
		}

		int bytesPerRecord = 6;
		try
		{
			OutputBuffer ob = new OutputBuffer(count*bytesPerRecord);
			int entries = 0;
			
			//write the stats for this event type
			for (int i=0;i<stats.size();i++)
			{
				StatEvent next = (StatEvent)stats.elementAt(i);
				if (next.eventType == eventType)
				{
					ob.writeInt(next.id);
					ob.writeShort(next.count);
					
					entries++;
				}
			}
			
			return (ob.bytes());
		}
		catch (IOException ioe)
		{
			Log.log("problem serializing stats");
			return (null);
		}
	}
	
	public int statsReportAck(FLAPSock sock, Object callback, ReqID id, int reqID)
	{
		if (sock != bos)
		{
			return (0);
		}
		
		return(1);
	}

}
