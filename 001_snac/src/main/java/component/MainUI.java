/*
 * Builds the main window: a menu bar, an ad billboard at the top, an optional buddy display in the
 * center, and Info, IM and News buttons with a warning-level icon at the bottom. Buttons and menu
 * items are routed to actionPerformed, and certain released keys to keyReleased. These match the
 * event source or key character and hand the work to MainTool, Oscar, the Log settings or a URL
 * viewer. Action, key press and key release events also stamp lastEventTime with the current time.
 * setEnabled greys the three buttons and shows a wait cursor, and closing the window exits through
 * MainTool unless a logout is already under way.
 */
package component;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URLEncoder;
import java.util.Properties;

import main.AdminConstants;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.ImagePanel;
import uiutil.OFrame;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UrlViewer;

import util.JUtil;
import util.Log;

/**
 * UI for the main window.  This window holds the ad billboard and the buddy display.
 */

class MainUI 
	extends OFrame 
	implements ActionListener, AdminConstants, KeyListener, WindowListener {

	private static String MODULE = "MainUI";

	protected static String EXIT_TITLE = "Exit";
	protected static String SIGNOFF_TITLE = "Sign Off";
	/**
	 * The billboard is AD_WIDTH by AD_HEIGHT pixels, and AD_BORDER is the margin added on each
	 * side of it for the initial window width.
	 */
	private static int AD_WIDTH = 120;
	private static int AD_HEIGHT = 60;
	private static int AD_BORDER = 30;


	private MainTool mainTool;
	private Tools tools;

	private ImagePanel mainPanel;

	private ImageButton newsButton;
	private ImageButton locateButton;
	private ImageButton icbmButton;
	private Image tile;
	private BillBoard billBoard;		// place to display ads to user
	private BuddyUI buddyDisplay;
	private PaintedIcon evilIcon;
	private boolean enabled = true;

	// menu items
	private MenuItem setupMenu;
	private MenuItem passMenu;
	private CheckboxMenuItem dbgMenu;
	private MenuItem signoffMenu;
	private MenuItem exitMenu;
	private MenuItem signFriendMenu;
	private MenuItem byEmailMenu;
	private MenuItem byNameMenu;
	private MenuItem versionMenu;
	private MenuItem aboutMenu;
	private MenuItem bugReportMenu;
	private MenuItem quickStartMenu;


	/**
	 * Builds the window with no buddy display; addUI can place one in the center later.
	 */
	public MainUI(MainTool tool, Tools tools) {
		this(tool, tools, null);
	}

	public MainUI(MainTool mainTool, Tools tools, BuddyUI buddyDisplay) {
		this.mainTool = mainTool;
		this.tools = tools;

		addKeyListener(this);
		addWindowListener(this);

		setTitle(Oscar.SHORT_NAME);

		MenuBar mb = new MenuBar();
		OscarMenu menu;
		OscarMenu subMenu;

		// File, People and Help are OscarMenus so that addAd can record ad slots between real
		// items; those slots are kept only in OscarMenu's own list, and findPos counts just the
		// filled ones when working out an item's position.
		menu = new OscarMenu("File");
		menu.setShortcut(new MenuShortcut(KeyEvent.VK_F));
		subMenu = new OscarMenu("Options");
		menu.add(subMenu);
		subMenu.add(setupMenu = new MenuItem("Edit Preferences"));
		setupMenu.addActionListener(this);
		subMenu.add(passMenu = new MenuItem("Change Password"));
		passMenu.addActionListener(this);

		// Ad slots are recorded in call order after Change Password and before Debug, so that
		// order decides where findPos places them among the real items.
		subMenu.addAd(15008216, 0);
		subMenu.addAd(15008217, 0);
		subMenu.addAd(15008218, 0);
		subMenu.addAd(15008219, 0);
		subMenu.addAd(15008220, 0);
		subMenu.add(dbgMenu = new CheckboxMenuItem("Debug"));
		// The checkbox starts checked only when logging is already at the maximum level, matching
		// the test used by the toggle in actionPerformed.
		if (Log.getLogLevel() == Log.MAXLEVEL) {
			dbgMenu.setState(true);
		}
		// a CheckboxMenuItem reports a click as an item event only
		dbgMenu.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Forwards the click as an action with dbgMenu as its source, so the toggle logic
				// lives only in actionPerformed.
				actionPerformed(new ActionEvent(dbgMenu, ActionEvent.ACTION_PERFORMED, "Debug"));
			}
		});

		menu.addAd(15008152, 0);
		menu.addAd(15008153, 0);
		menu.addAd(15008160, 0);
		menu.addAd(15008161, 0);
		menu.add(signoffMenu = new MenuItem(SIGNOFF_TITLE));
		signoffMenu.addActionListener(this);
		menu.add(exitMenu = new MenuItem(EXIT_TITLE));
		exitMenu.addActionListener(this);
		mb.add(menu);

		menu = new OscarMenu("People");
		menu.add(signFriendMenu = new MenuItem("Sign on a Friend"));
		signFriendMenu.addActionListener(this);
		menu.addAd(15008128, 0);
		menu.addAd(15008129, 0);

		subMenu = new OscarMenu("Find a Buddy");
		menu.add(subMenu);
		subMenu.add(byEmailMenu = new MenuItem("By E-Mail Address"));
		byEmailMenu.addActionListener(this);
		subMenu.add(byNameMenu = new MenuItem("By Name"));
		byNameMenu.addActionListener(this);
		subMenu.addAd(15008201, 0);
		subMenu.addAd(15008202, 0);

		menu.addAd(15008144, 0);
		menu.addAd(15008145, 0);
		menu.addAd(15008146, 0);
		mb.add(menu);

		menu = new OscarMenu("Help");
		menu.add(versionMenu = new MenuItem("Version"));
		versionMenu.addActionListener(this);

		menu.add(bugReportMenu = new MenuItem("Report a Bug"));
		bugReportMenu.addActionListener(this);

		menu.add(aboutMenu = new MenuItem("About AOL Instant Messenger"));
		aboutMenu.addActionListener(this);

		menu.addAd(15008192, 0);
		menu.addAd(15008193, 0);
		menu.addAd(15008136, 0);
		menu.addAd(15008137, 0);
		menu.addAd(15008138, 0);
		menu.addAd(15008139, 0);

		menu.add(quickStartMenu = new MenuItem("Quick Start Help"));
		quickStartMenu.addActionListener(this);
		// setHelpMenu, rather than add, marks this menu as the menu bar's help menu.
		mb.setHelpMenu(menu);

		mb.setFont(new Font("Dialog", Font.PLAIN, 12));
		setMenuBar(mb);

		mainPanel = new ImagePanel(new BorderLayout());

		mainPanel.setTile(Oscar.images.getImage(mainTool, Oscar.BG_TILE, mainPanel, true));


		Container panel;
		panel = new TransparentPanel(new FlowLayout(FlowLayout.CENTER));
		mainPanel.add("North", panel);

		billBoard = new BillBoard(AD_WIDTH, AD_HEIGHT, 15008000, 2);
		panel.add(billBoard);


		// On the two-argument path buddyDisplay is null, and the center stays empty until addUI is
		// called.
		if (buddyDisplay != null) {
			mainPanel.add("Center", buddyDisplay);
		}

		panel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		mainPanel.add("South", panel);

		// makeImageButton loads the Info images and returns a plain ImageButton; the bottom panel
		// serves as the image observer.
		locateButton = OscarLabelButton.makeImageButton(mainTool, panel, "Info");
		locateButton.addActionListener(this);
		panel.add(locateButton);

		icbmButton = OscarLabelButton.makeImageButton(mainTool, panel, "Im");
		icbmButton.addActionListener(this);
		panel.add(icbmButton);

		newsButton = OscarLabelButton.makeImageButton(mainTool, panel, "News");
		newsButton.addActionListener(this);
		panel.add(newsButton);

		panel.add(new Spacer());

		// evilIcon shows the warning level, and setEvil updates it.
		panel.add(evilIcon = new PaintedIcon(Oscar.images.MINI_ICON_SIZE,
											 Oscar.images.MINI_ICON_SIZE, 1));

		add("Center", mainPanel);
		pack();
		// Replaces the packed size: width 120 + 2 * 30 = 180 pixels, and height twice that, 360.
		setSize(AD_WIDTH + 2 * AD_BORDER, 2 * (AD_WIDTH + 2 * AD_BORDER));
	}

	/**
	 * Places buddyUI in the center region of mainPanel, for windows that were built without one.
	 */
	public void addUI(BuddyUI buddyUI) {
		mainPanel.add("Center", buddyUI);
	}

	/**
	 * Dispatches on the button or menu item that fired; any other source falls through and only
	 * the timestamp changes.
	 */
	public void actionPerformed(ActionEvent evt) {
		lastEventTime = System.currentTimeMillis();
		String command;
		UrlViewer viewer;
		Properties props;
		Object source = evt.getSource();
		if (source.equals(locateButton)) {		// Info button
			// Info and IM act on the nickname currently selected, read through the static
			// Oscar.mainTool rather than the mainTool field.
			mainTool.locateAction(Oscar.mainTool.getSelectedNickname());
		} else if (source.equals(icbmButton)) {	// IM button
			mainTool.icbmAction(Oscar.mainTool.getSelectedNickname());

		} else if (source.equals(newsButton)) {	// News button
			mainTool.newsAction();

		} else if (source.equals(aboutMenu)) {
			Oscar.displayAbout();
		} else if (source.equals(versionMenu)) {
			Oscar.displayVersion();
		} else if (source.equals(dbgMenu)) {

			// The toggle is decided by the current log level, not the checkbox: below maximum
			// turns verbose on, otherwise the level drops to INFO. The checkbox is then set
			// explicitly so it always matches Log.
			if (Log.getLogLevel() < Log.MAXLEVEL) {
				ChoiceUI.newChoiceUI("Debug", 
									 "Verbose Debugging is now on");

				Log.setLogLevel(Log.MAXLEVEL);
				dbgMenu.setState(true);
			} else {
				ChoiceUI.newChoiceUI("Debug", 
									 "Verbose Debugging is now off");

				Log.setLogLevel(Log.INFO);
				dbgMenu.setState(false);
			}

		} else if (source.equals(setupMenu)) {
			Oscar.setup(null, 0);
		} else if (source.equals(passMenu)) {
			// Fetches the tool registered in tools under AdminTool.NAME; the cast needs that entry
			// to be an AdminTool.
			AdminTool adminTool = (AdminTool)tools.get(AdminTool.NAME);
			adminTool.showUI(1, null);
		} else if (source.equals(signoffMenu)) {
			mainTool.signOffAction();
		} else if (source.equals(exitMenu)) {
			mainTool.exitAction();
		} else if (source.equals(signFriendMenu)) {
			mainTool.startInviteBuddy();
		} else if (source.equals(byEmailMenu)) {
			mainTool.startLookupBuddy();
		} else if (source.equals(byNameMenu)) {
			viewer = new UrlViewer("http://www.netfind.example/netfind/person.im.html");
		} else if (source.equals(quickStartMenu)) {
			ChoiceUI.newChoiceUI("Quick Start Help",
				"   The first thing you may want to do is add screen names to your " +
				"buddy list. To do so, select `File' on the menu bar, click `Options' " +
				"and select `Edit Preference' in the submenu. This invokes a " +
				"setup window that by default shows the buddy configuration panel. " +
				"If you do not have a screen name to add, try adding your own screen " +
				"name. Click on the `Help' button at the bottom of the setup screen if " +
				"you want further instructions on how to add a screen name to you buddy " +
				"list. When you have finished editing your list, click the `OK' button to " +
				"return to the buddy list window.\n \n" +
				"   If the people whose screen names you added to your list are " +
				"currently online, their names will appear in the buddy display " +
				"area under the group(s) in which they were added. " +
				"Double-clicking on a name in the buddy display window launches an IM window that " +
				" you can use to send a message to that buddy." +
				"Clicking with the right mouse button on a name displays " +
				"information about that user.\n \n" +
				"   The icon at the left of the name shows the user class (e.g. the triangular AOL icon " +
				"shows that a buddy is currently on AOL). The yellow icon (which may change to red " +
				"vertical marks)  shows the warning level; and " +
				"the blue circle (which may be partially or entirely filled) gives an indication of the " +
				"duration of user inactivity. ");
		} else if (source.equals(bugReportMenu)) {

			// If system properties can't be read because a SecurityException is thrown, the fixed
			// bug page is opened instead, and the method returns without sending any details.
			try {
				props = System.getProperties();
			} catch (SecurityException e) {
				viewer = new UrlViewer("http://bugs.messenger.example/oscar/javabugs.html");
				return;
			}

			// Builds a GET query with fixed ver, plat and type values, and a num value made of
			// Oscar.version followed directly by Oscar.build with no separator.
			StringBuffer bug = new StringBuffer();
			bug.append("http://www.messenger.example/cgi-bin/javabugs.cgi");
			bug.append("?");
			bug.append("ver").append("=").append("beta");
			bug.append("&");
			bug.append("num").append("=").append(Oscar.version).append(Oscar.build);
			bug.append("&");
			bug.append("plat").append("=").append("Java");
			bug.append("&");
			bug.append("type").append("=").append("Java");
			bug.append("&");
			bug.append("RuntimeEnv").append("=");

			// Runtime details are joined with "; ", with a comma between the two Java versions,
			// and a missing property becomes an empty string. The whole value is URL-encoded so
			// its spaces and semicolons survive in the query.
			command =
				props.getProperty("os.arch", "") + "; " +
				props.getProperty("os.name", "") + "; " +
				props.getProperty("os.version", "") + "; " +
				props.getProperty("java.vendor", "") + "; " +
				props.getProperty("java.version", "") + ", " +
				props.getProperty("java.class.version", "") + "; " +
				JUtil.memAvail(true);

			bug.append(URLEncoder.encode(command));
			new UrlViewer(bug.toString());
		}
	}

	/**
	 * Only records activity time; the actions run on key release.
	 */
	public void keyPressed(KeyEvent evt) {
		lastEventTime = System.currentTimeMillis();
	}
	public void keyReleased(KeyEvent evt) {
		lastEventTime = System.currentTimeMillis();
		// Switches on the character of the released key: 7 and 12 run Info and 9 runs IM for the
		// selected nickname, and 14 runs News.
		switch (evt.getKeyChar()) {

		case 7:
		case 12:
			mainTool.locateAction(Oscar.mainTool.getSelectedNickname());
			break;
		case 9:
			// The Tab key also yields character 9, so it is excluded by its key code and pressing
			// Tab does not open an IM.
			if (evt.getKeyCode() != KeyEvent.VK_TAB) {
				mainTool.icbmAction(Oscar.mainTool.getSelectedNickname());
			}
			break;

		case 14:
			mainTool.newsAction();

		}
	}
	public void keyTyped(KeyEvent evt) {
	}


	/**
	 * Overrides the frame's setEnabled without calling super, so only the three buttons and the
	 * cursor change, and the menus stay active.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;


		newsButton.setEnabled(enabled);		
		locateButton.setEnabled(enabled);
		icbmButton.setEnabled(enabled);

		if (!enabled) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Plays the Struck sound and updates the icon, then shows a notice naming the warner, or
	 * saying the warning was anonymous when cust is null.
	 */
	public void setEvil(int evilness, String cust) {
		IUtil.playSound(mainTool, "Struck");
		String msg = "You were just warned anonymously.";
		if (cust != null) {
			msg = "You were just warned by " + cust + ".";
		}
		setEvil(evilness);
		ChoiceUI.newChoiceUI("Warning Notice", msg + 
							 "  When you contact another " +
							 "member (by using the Instant Message " +
							 "feature, for example) the other " +
							 "member may express disapproval of your " +
							 "contact by Warning you.  The more members " +
							 "Warn you, the more the system slows down " +
							 "for you.  Warnings wear off over time.");
	}

	public void setEvil(int evilness) {
		evilIcon.set(evilness);
	}

	/**
	 * Finds the first menu whose label equals menuName and appends item to it. When no menu
	 * matches, a new plain Menu, which has no ad slots, is added to the end of the bar. It relies
	 * on the menu bar set in the constructor.
	 */
	public void addMenuItem(String menuName, MenuItem item) {
		MenuBar menuBar = getMenuBar();
		int numMenus = menuBar.getMenuCount();
		int i;
		Menu helpMenu = null;

		for (i = 0; i < numMenus; i++) {
			Menu currentMenu = menuBar.getMenu(i);
			if (currentMenu.getLabel().equals(menuName)) {
				helpMenu = currentMenu;
				break;
			}
		}

		if (helpMenu == null) {
			helpMenu = new Menu(menuName);
			menuBar.add(helpMenu);
		}

		helpMenu.add(item);
	}


	/* Window methods */
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	/**
	 * Skips exitAction while MainTool is already logging out, so a close during logout does not
	 * start a second exit.
	 */
	public void windowClosing(WindowEvent e) {
		if (!mainTool.loggingOut) {
			mainTool.exitAction();
		}
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

}
