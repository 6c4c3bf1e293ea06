/*
 * Connects the IM event buses to the per-buddy conversation windows. The constructor reads the
 * saved IM look-and-feel into one shared ImAttribute and listens on the system bus for tool
 * status. initiate must then join the channel bus before sendMessage(String, String) can post.
 * Windows are kept in a table keyed by normalized nickname plus INTERACTIVE or INITIATE; they are
 * created on the first incoming or initiated message, enabled or disabled as the ICBM tool's
 * status changes, and handed the same attribute object whenever settings change. It also posts
 * warn and block requests and supplies the IM setup pages.
 */
package module.aolim.ui;

import component.FolderInfo;
import component.IcbmCore;
import component.SetupUI;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

import main.Nickname;
import main.Oscar;

import tool.BlockEvent;
import tool.EvilEvent;
import tool.ToolStatusEvent;
import tool.ToolStatusListener;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmListener;
import tool.icbm.IcbmSubModule;

import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.UIPack;

import util.EventBus;
import util.JUtil;
import util.KeyBindings;

public class UiBean implements IcbmSubModule, IcbmListener, UIPack, ToolStatusListener {
	/**
	 * Suffixes appended to a normalized nickname to form keys in uis, so one buddy can have an
	 * initiated window and an interactive window at the same time.
	 */
	public static String INITIATE     = "INITATE";
	public static String INTERACTIVE  = "INTERACTIVE";
	
	/**
	 * Maps a normalized nickname plus the INITIATE or INTERACTIVE suffix to its ImUI; each window
	 * stored here is also registered on the system bus for IcbmRateEvent.
	 */
	private Hashtable uis = new Hashtable();

	/**
	 * One instance shared by all windows; attributeChanged pushes this same object to each of
	 * them.
	 */
	private ImAttribute icbmAttribute;
	/**
	 * Per-channel bus joined in initiate and null until then, so sendMessage(String, String)
	 * depends on initiate having run first.
	 */
	EventBus eventBus;
	EventBus systemBus;
	
	private static String MODULE = "ImUiBean";

	public UiBean() {
		loadImAttribute();

		systemBus = EventBus.joinBus(EventBus.SYSTEM_BUS);
		systemBus.addListenerFor(this, toolStatusEventClass != null ? toolStatusEventClass : (toolStatusEventClass = classForName("tool.ToolStatusEvent")));
	}

	public void initiate(IcbmChannel channel, String key) {
		eventBus = EventBus.joinBus(key);
		eventBus.addListenerFor(this, icbmEventClass != null ? icbmEventClass : (icbmEventClass = classForName("tool.icbm.IcbmEvent")));
	}
	
	void removeUI(ImUI ui, String suffix) {
		// The suffix must match the one used when the window was stored, or the entry stays in the
		// table.
		uis.remove(Nickname.normalize(ui.getNickname()) + suffix);
		// Undoes the rate-event registration made when the window was created.
		systemBus.removeListenerFor(ui, icbmRateEventClass != null ? icbmRateEventClass : (icbmRateEventClass = classForName("tool.icbm.IcbmRateEvent")));
	}
	
	public String getName() {
		return "Icbm";
	}
	
	public String getDisplayName() {
		return "Im";
	}
	
	ImAttribute getImAttribute() {
		return icbmAttribute;
	}

	private final void loadImAttribute() {
		// Creates the IM binding group if the config lacks it; a missing key below leaves that
		// ImAttribute default unchanged.
		KeyBindings kb = Oscar.config.getKeyBindingsOrAdd(IcbmCore.IM_KEY);
		icbmAttribute = new ImAttribute();

		String name = kb.getValue(IcbmCore.FONT_NAME_KEY);
		if (name != null) icbmAttribute.fontName = name;

		name = kb.getValue(IcbmCore.FONT_STYLE_KEY);
		if (name != null) {
			if (name.equalsIgnoreCase("bold")) {
				icbmAttribute.fontStyle = Font.BOLD;
			} else if (name.equalsIgnoreCase("italic")) {
				icbmAttribute.fontStyle = Font.ITALIC;
			} else if (name.equalsIgnoreCase("bold italic")) {
				icbmAttribute.fontStyle = Font.BOLD + Font.ITALIC;
			} else {
				// Any unrecognized style text, such as "underline", falls back to plain.
				icbmAttribute.fontStyle = Font.PLAIN;
			}
		}

		name = kb.getValue(IcbmCore.FONT_SIZE_KEY);
		int size = 0;
		// A non-numeric value makes parseInt throw NumberFormatException out of the constructor.
		if (name != null) size = Integer.parseInt(name);
		// A missing or out-of-range size becomes 12; for example 7 or 30 gives 12, while 15 passes
		// and is then rounded down to 14.
		if (size < 8  ||  size > 24) size = 12;
		icbmAttribute.fontSize = (size / 2) * 2; // make sure it's even

		name = kb.getValue(IcbmCore.FONT_FG_COLOR_KEY);
		if (name != null) icbmAttribute.textFgColor = IUtil.getColorFromString(name);

		name = kb.getValue(IcbmCore.FONT_BG_COLOR_KEY);
		if (name != null) icbmAttribute.textBgColor = IUtil.getColorFromString(name);
		
		name = kb.getValue(IcbmCore.LOCAL_NAME_COLOR_KEY);
		if (name != null) icbmAttribute.myNameColor = IUtil.getColorFromString(name);
		
		name = kb.getValue(IcbmCore.REMOTE_NAME_COLOR_KEY);
		if (name != null) icbmAttribute.otherNameColor = IUtil.getColorFromString(name);
		
		name = kb.getValue(IcbmCore.WINDOW_COLOR_KEY);
		if (name != null) icbmAttribute.windowColor = IUtil.getColorFromString(name);

		name = kb.getValue(IcbmCore.SEND_SOUND_KEY);
		if (name != null) icbmAttribute.playSendSound = JUtil.isTrue(name);

		name = kb.getValue(IcbmCore.RECEIVE_SOUND_KEY);
		if (name != null) icbmAttribute.playReceiveSound = JUtil.isTrue(name);

		name = kb.getValue(IcbmCore.RING_SOUND_KEY);
		if (name != null) icbmAttribute.playRingSound = JUtil.isTrue(name);
		
		name = kb.getValue(IcbmCore.TIMESTAMP_KEY);
		if (name != null) icbmAttribute.viewTimeStamps = JUtil.isTrue(name);
		
		name = kb.getValue(IcbmCore.ENTER_KEY);
		if (name != null) icbmAttribute.enterKeyInserts = JUtil.isTrue(name);
	}

	/**
	 * Reapplies the shared attribute to every open window, whether it was initiated or
	 * interactive.
	 */
	void attributeChanged() {
		Enumeration e = uis.keys();
		while (e.hasMoreElements()) {
			((ImUI)uis.get(e.nextElement())).setImAttribute(icbmAttribute);
		}
	}
	
	void sendEvil(String nickname, boolean isAnonymous) {
		// Posted on the system bus rather than the channel bus, and the anonymous flag travels
		// with the event.
		EvilEvent evt = new EvilEvent(this, 1110, new Nickname(nickname), isAnonymous);
		systemBus.postEvent(evt);
	}
	
	void block(String nickname) {
		BlockEvent evt = new BlockEvent(this, 1120, new Nickname(nickname));
		systemBus.postEvent(evt);
	}
	
	// UIPack
	public FolderInfo[] configure(SetupUI setup) {
		FolderInfo[] folders = new FolderInfo[3];

		// The folder ids 0 and 1 are what getPropertySheet switches on to build each page.
		folders[0] = new FolderInfo(this, 0, "IM", "Visual");
		folders[1] = new FolderInfo(this, 1, "IM", "General");
		return folders;
	}

	public PropertySheet getPropertySheet(FolderInfo folder, SetupUI setup) {
		// Id 0 gives the window look page and id 1 the general IM page; any other id yields null.
		switch (folder.getFolderId()) {
			case 0:
				return new ImWindowProps(this, setup);
			case 1:
				return new ImProps(this, setup);
		}
		return null;
	}
	// UIPack

	// IcbmSubModule
	public String getModuleName() {
		return "AolImUI";
	}
	
	public void receiveMessage(IcbmEvent message) {
		// An incoming message looks up only the interactive window for that buddy; a window stored
		// under the INITIATE key is not reused here.
		ImUI ui = (ImUI)uis.get(message.getNickname().normalize() + INTERACTIVE);
		if (ui == null) {
			ui = new ImUI(this);
			systemBus.addListenerFor(ui, icbmRateEventClass != null ? icbmRateEventClass : (icbmRateEventClass = classForName("tool.icbm.IcbmRateEvent")));
			uis.put(message.getNickname().normalize() + INTERACTIVE, ui);
		}
		// The third argument is 1 here and -1 in sendMessage, separating the buddy's text from the
		// local user's own.
		ui.receive(message.getNickname().nickname, message.getMessage(), 1);
	}
	
	public void sendMessage(IcbmEvent message) {
		ImUI ui = (ImUI)uis.get(message.getNickname().normalize() + INTERACTIVE);
		// Outgoing text is echoed only when an interactive window already exists; none is created
		// for it.
		if (ui != null) {
			ui.receive(Oscar.nickname, message.getMessage(), -1);
		}
	}
	
	public void sendMessage(String nickname, String message) {
		IcbmEvent evt = new IcbmEvent(this, 1102, 1, new Nickname(nickname), message);
		this.eventBus.postEvent(evt);
	}
	
	public void initiateMessage(IcbmEvent message) {
		// Prefers an existing initiated window and then falls back to the interactive one, so
		// starting a chat with a buddy already in conversation reuses that window instead of
		// opening a second.
		ImUI ui = (ImUI)uis.get(message.getNickname().normalize() + INITIATE);
		if (ui == null) {
			ui = (ImUI)uis.get(message.getNickname().normalize() + INTERACTIVE);
		}
		if (ui == null) {
			ui = new ImUI(this);
			systemBus.addListenerFor(ui, icbmRateEventClass != null ? icbmRateEventClass : (icbmRateEventClass = classForName("tool.icbm.IcbmRateEvent")));
			uis.put(message.getNickname().normalize() + INITIATE, ui);
		}
		ui.initiate(message.getNickname().nickname);
	}
	
	public void payloadError(IcbmEvent message) {}
	
	public void connect(ToolStatusEvent message) {}
	public void disconnect(ToolStatusEvent message) {}
	
	public void enableUI(ToolStatusEvent message) {
		String platform = message.getToolName();
		// Only status changes for the ICBM tool touch the windows; events for other tools are
		// ignored.
		if (platform.equals("ICBM")) {
			Enumeration e = uis.keys();
			while (e.hasMoreElements()) {
				((ImUI)uis.get(e.nextElement())).setEnabled(true);
			}
		}
	}
	
	public void disableUI(ToolStatusEvent message) {
		String platform = message.getToolName();
		if (platform.equals("ICBM")) {
			Enumeration e = uis.keys();
			while (e.hasMoreElements()) {
				((ImUI)uis.get(e.nextElement())).setEnabled(false);
			}
		}

	}
	// IcbmSubModule
	
	static Class classForName(String name) {
		try {
			// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
			// the inline lookups in the listener registrations need no try block.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Lazily filled caches for the event classes; each is resolved by classForName on first use
	 * and reused afterwards.
	 */
	static Class toolStatusEventClass;
	static Class icbmEventClass;
	static Class icbmRateEventClass;
}
