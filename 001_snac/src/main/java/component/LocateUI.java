package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import main.Nickname;
import main.Oscar;
import main.Rate;

import uiutil.AolRtfArea;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.HorizontalRule;
import uiutil.IUtil;
import uiutil.IconMeter;
import uiutil.ImageButton;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.LedBar;
import uiutil.OFrame;
import uiutil.TransparentPanel;

import util.JUtil;

/**
 * The Locate UI.
 */

class LocateUI extends OFrame 
						implements ActionListener, KeyListener
{


	private static String MODULE = "LocateUI";
	/** Preferred UI window width (grows to fit the packed window). */
	private static int WIDTH	= 350;
	/** Preferred UI window height (grows to fit the packed window). */
	private static int HEIGHT = 350;
	
	/** The <code>LocateCore</code> instance managing this <code>LocateUI</code> instance. */
	private LocateCore core;
	/** The <code>Tools</code> instance keeping track of this <code>LocateUI</code>'s <code>LocateCore</code>. */
	private Tools tools;
	
	/** The current nickname being looked up (if any) as a <code>String</code>. */
	private String nickname;
	/** The send image button. */
	private OscarLabelButton sendButton;
	/** The cancel image button. */
	private OscarLabelButton cancelButton;
	/** The IM image button. */
	private ImageButton imButton;
	/** The user info panel. */
	private TransparentPanel userInfoPanel;
	/** The user class icon panel. */
	private IconMeter	classIcon;
	/** The user class label. */
	private ImageLabel classLabel;
	/** The class label maximum string (used for label sizing). */
	private String 		classLabelMax;
	/** The member label. */
	private ImageLabel memberLabel;
	/** The member label maximum string. */
	private String 		memberLabelMax;
	/** The evil icon. */
	private PaintedIcon	evilIcon;
	/** The evil label. */
	private ImageLabel 	evilLabel;
	/** The evil label maximum string. */
	private String evilLabelMax;
	/** The idle icon. */
	private PaintedIcon idleIcon;
	/** The idle label. */
	private ImageLabel idleLabel;
	/** The idle label maximum string. */
	private String 	idleLabelMax;
	/** The signon date label. */
	private ImageLabel 	logonLabel;
	/** The signon date label maximum string. */
	private String 		logonLabelMax;
	/** The nickname text field. */
	private TextField	nicknameField;
	/** The text area used to display the user's profile. */
	private AolRtfArea	dataDisplay;
	/** Whether to display the full data display area.  Only when creating an info window for another user. */
	private boolean fullDataDisplay;
	/** Has the <code>LocateUI</code> been shown yet? */
	private boolean firstShow;
	/** The background tile image. */
	private Image tile;
	/** The class icon images. */
	private Image[] classImages; 
	/** String array of class image files. */
	private String[] classStrings = Oscar.images.CLASS_ICON_FILES;
	/** String array of class icon labels. */
	private String[] classLabels = Oscar.images.CLASS_ICON_LABELS; 
	/** The <code>LedBar</code> instance used to display rate status. */
	private LedBar rateIndicator;
	/** Whether this <code>LocateUI</code> is enabled. */
	private boolean enabled = true;

	/**
	 * Creates a new <code>LocateUI</code>.
	 * 
	 * @param core							the <code>LocateCore</code> managing this UI
	 * @param tools							the <code>Tools</code> instance
	 * @param theNickname				the nickname of the user whose info we want, or null to ask for one
	 *
	 */
	public LocateUI(LocateCore core, Tools tools, String theNickname)
	{
		super();
		this.core = core;
		this.tools = tools;
		String title;
		Container innerPanel;
		firstShow = true;	
		setLayout(new BorderLayout());
		ImagePanel mainPanel;
		add("Center", mainPanel = new ImagePanel());
		mainPanel.setLayout(new BorderLayout());
		tile = Oscar.images.getImage(core, Oscar.BG_TILE, mainPanel, true);
		mainPanel.setTile(tile);
		if (theNickname == null)
		{
			title = "Info";
			nickname = "";
			fullDataDisplay = false;			
			innerPanel = new TransparentPanel();
			innerPanel.add(new ImageLabel("Get Info On:", 3));
			innerPanel.add(nicknameField = new TextField(16));
			nicknameField.addActionListener(this);
		} else {
			title = new StringBuffer("Info: ").append(theNickname).toString();
			nickname = theNickname;
			fullDataDisplay = true;
			innerPanel = new TransparentPanel();
			innerPanel.setLayout(new BorderLayout());
			innerPanel.add(BorderLayout.NORTH, userInfoPanel = createUserInfoPanel());
			innerPanel.add(BorderLayout.CENTER, new HorizontalRule());
			innerPanel.add(BorderLayout.SOUTH, new ImageLabel("Personal Profile:", 2));
			mainPanel.add(BorderLayout.CENTER, dataDisplay = new AolRtfArea("Info", null, true, false, -1, 0));
		}
		setTitle(title);
		addKeyListener(this);
		mainPanel.add(BorderLayout.NORTH, innerPanel);
		ImagePanel bottomPanel;
		mainPanel.add(BorderLayout.SOUTH, bottomPanel = new ImagePanel());
		bottomPanel.setTile(tile);
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(BorderLayout.NORTH, rateIndicator = new LedBar());
		rateIndicator.setSize(170, 22);
		TransparentPanel buttonPanel;
		bottomPanel.add(BorderLayout.SOUTH, buttonPanel = new TransparentPanel());
		if (theNickname == null)
		{
			buttonPanel.add(sendButton = new OscarLabelButton("Send", core, buttonPanel));
			sendButton.addActionListener(this);
			buttonPanel.add(cancelButton = new OscarLabelButton("Cancel", core, buttonPanel));
			cancelButton.addActionListener(this);
		} else {
			buttonPanel.add(imButton = OscarLabelButton.makeImageButton(core, buttonPanel, "Im"));
			imButton.addActionListener(this);
		}
		updateRate(core.getRate());
		pack();
	}

	/** Enable or disable the send and IM buttons, showing a wait cursor while disabled. */
	public void setEnabled(boolean yesno)
	{
		enabled = yesno;
		if (sendButton != null) sendButton.setEnabled(yesno);
		if (imButton != null) imButton.setEnabled(yesno);
		if (yesno)
			setCursor(Cursor.getDefaultCursor());
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/* ActionListener implementation
	 * 
	 * Handles the "Send", "Cancel" and "IM" buttons and the nickname field. 
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object event = e.getSource();
		if (event.equals(sendButton) || event.equals(nicknameField))
		{
			locateButtonAction();
		} else if (event.equals(imButton)) {
			icbmButtonAction();
		} else if (event.equals(cancelButton)) {
			setVisible(false);
			dispose();
		}
	}
	
	/** Create the top panel containing information about the nickname being looked up. */
	private TransparentPanel createUserInfoPanel()
	{
		setLabelMaximums();
		TransparentPanel top = new TransparentPanel();		// top panel of the UI
		top.setLayout(new BorderLayout());
		TransparentPanel centralPanel;
		top.add(BorderLayout.WEST, centralPanel = new TransparentPanel());
		centralPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		TransparentPanel leftPanel;
		centralPanel.add(leftPanel = new TransparentPanel());
		leftPanel.setLayout(new GridLayout(0, 1, 0, 0));
		leftPanel.add(new ImageLabel("Warnings: ", 3, 5, 1));
		leftPanel.add(new ImageLabel("Idle Time: ", 3, 5, 1));
		leftPanel.add(new ImageLabel("On Since: ", 3, 5, 1));
		TransparentPanel rightPanel;
		centralPanel.add(rightPanel = new TransparentPanel());
		rightPanel.setLayout(new GridLayout(0, 1, 0, 0));
		TransparentPanel evilPanel;
		rightPanel.add(evilPanel = new TransparentPanel());
		evilPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		evilPanel.add(evilIcon = new PaintedIcon(Oscar.images.MINI_ICON_SIZE, Oscar.images.MINI_ICON_SIZE, 1));
		evilPanel.add(evilLabel = new ImageLabel(evilLabelMax, 2, 5, 1));
		evilLabel.setTextStyle(0);
		TransparentPanel idlePanel;
		rightPanel.add(idlePanel = new TransparentPanel());
		idlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		idlePanel.add(idleIcon = new PaintedIcon(Oscar.images.MINI_ICON_SIZE, Oscar.images.MINI_ICON_SIZE, 2));
		idlePanel.add(idleLabel = new ImageLabel(idleLabelMax, 2, 5, 1));
		idleLabel.setTextStyle(0);
		rightPanel.add(logonLabel = new ImageLabel(logonLabelMax, 2, 0, 1));
		logonLabel.setTextStyle(0);
		TransparentPanel eastPanel;
		top.add(BorderLayout.EAST, eastPanel = new TransparentPanel());
		eastPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		TransparentPanel eastLeftPanel;
		eastPanel.add(eastLeftPanel = new TransparentPanel());
		eastLeftPanel.setLayout(new GridLayout(0, 1, 0, 0));
		eastLeftPanel.add(new ImageLabel("Class: ", 3, 5, 1));
		eastLeftPanel.add(new ImageLabel("Member Since: ", 3, 5, 1));
		TransparentPanel eastRightPanel;
		eastPanel.add(eastRightPanel = new TransparentPanel());
		eastRightPanel.setLayout(new GridLayout(0, 1, 0, 0));
		TransparentPanel classPanel;	
		eastRightPanel.add(classPanel = new TransparentPanel());
		classPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		classImages = Oscar.images.getImages(core, classStrings, eastPanel, true);
		classPanel.add(classIcon = new IconMeter("locate-class", classImages));
		classPanel.add(classLabel = new ImageLabel(classLabelMax, 2, 5, 1));
		classLabel.setTextStyle(0);
		eastRightPanel.add(memberLabel = new ImageLabel(memberLabelMax, 2, 0, 1));
		memberLabel.setTextStyle(0);	
		return top;
	}

	/** Get the current <code>nickname</code> for this <code>LocateUI</code>. */
	public String getNickname() {return nickname;}

	/* KeyListener implementation */
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e)
	{
		char key = e.getKeyChar();
		if (key == '\u0002')
			;
		else if (key == '\t')
			icbmButtonAction();
	}
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * The "IM [nickname]" action.  This opens a conversation with the
	 * nickname through the IM tool.
	 */
	private void icbmButtonAction()
	{	
		Tool ict = tools.get("Icbm");
		if (ict != null)
		{
			Vector v = new Vector(1);
			v.addElement(nickname);
			ict.initiate(v, null);
		} else {
			ErrorMgr.warn(MODULE, "The IM service is currently unavailable.");
		}
	}

	/** The "Info [nickname]" action.  This closes the LocateUI and asks the Core to get the nick's info. */
	private void locateButtonAction()
	{
		String _nickname = nicknameField.getText();
		if (_nickname == null || _nickname.length() <= 0)
			ChoiceUI.newChoiceUI("Locate Alert", "Please provide the name of the member you wish to locate.", Oscar.WARNING_SOUND);
		else {
			nickname = _nickname;
			setVisible(false);
			core.locate(nickname);
			dispose();
		}
	}

	/** Releases this UI's resources and unregisters it from the <code>LocateCore</code>. */
	public void removeNotify()
	{
		removeAll();
		if (core != null) core.removeUI(this);
		core = null;
		tools = null;
		nickname = null;
		sendButton = null;
		cancelButton = null;
		imButton = null;
		userInfoPanel = null;
		classIcon = null;
		classLabel = null;
		classLabelMax = null;
		memberLabel = null;
		memberLabelMax = null;
		evilIcon = null;
		evilLabel = null;
		evilLabelMax = null;
		idleIcon = null;
		idleLabel = null;
		idleLabelMax = null;
		logonLabel = null;
		logonLabelMax = null;
		nicknameField = null;
		if (dataDisplay != null) dataDisplay.destroy();
		dataDisplay = null;
		tile = null;
		classImages = null;
		classStrings = null;
		classLabels = null;	
		rateIndicator = null;
		super.removeNotify();
	}

	/** Determines and then set the label maximums.  These are used for sizing almost all of the labels, since all labels must be the same size. */
	private void setLabelMaximums()
	{
		int maxClassLength = 0;
		for (int i = 0; i < classLabels.length; i++)
		{
			int l = classLabels[i].length();
			if (l > maxClassLength) maxClassLength = l;
		}
		classLabelMax = "";
		for (int i = 0; i < maxClassLength; i++)
			classLabelMax += "M";
		memberLabelMax = "MM MM, MMMM";
		evilLabelMax = "MMM";
		idleLabelMax = "MMMMMMM";
		logonLabelMax = "MMMMMMM";
	}

	/**
	 * 	Called by the <code>LocateCore</code> after the core has fetched and set
	 * 	the <code>Nickname</code>, <code>MIME-type</code>, and profile data.
	 * 	@param nick			the <code>Nickname</code>
	 * 	@param 				mimeType	MIME-type of the given data
	 * 	@param 				data			profile data
	 */
	public void showData(Nickname nick, String mimeType, byte[] data)
	{
		if (fullDataDisplay)
		{
			String dataString;
			if (data != null)
				dataString = new String(data);
			else
				dataString = core.LOCATE_INFO;
			if (!dataString.toUpperCase().startsWith("<HTML>"))
				dataString = JUtil.htmlize(dataString);
			if (mimeType == null) mimeType = core.DEFAULT_MIME_TYPE;
			if (nick.nickname == null) nick.nickname = core.BLANK_NICKNAME;
			if (!mimeType.toLowerCase().startsWith("text/plain") &&
					!mimeType.toLowerCase().startsWith("text/x-aolrtf") &&
					!mimeType.toLowerCase().startsWith("text/aolrtf") &&
					!mimeType.toLowerCase().startsWith("text/html"))
			{

				String msg = new StringBuffer("Unsupported MIME type \"").append(mimeType).append("\".").toString();
				ErrorMgr.warn(MODULE, new StringBuffer(msg).append("Will try to display as HTML.").toString());
			}
			if (dataString != null) dataDisplay.setHTML(dataString);
			if (firstShow)
			{
				pack();
				Rectangle bnds = getBounds();
				if (bnds.width > WIDTH) WIDTH = bnds.width;
				if (bnds.height > HEIGHT) HEIGHT = bnds.height;
				setSize(WIDTH, HEIGHT);
			}
			updateRate(core.getRate());
			updateUserInfo(nick);
			setVisible(true);
			if (firstShow)
			{
				IUtil.playSound(core, "info");
				firstShow = false;
			}
		}
	}

	/**
	 * 	Called by the <code>LocateCore</code> whenever the core knows the state
	 * 	of the rate-limiting system has changed.
	 * 	@param newRate		the new <code>Rate</code> state
	 */
	public void updateRate(Rate newRate)
	{
		if (newRate != null && rateIndicator != null)
		{
			if (newRate.limited)
				rateIndicator.setLimits(newRate.disconnect, newRate.clear, newRate.clear, newRate.maxAve);
			else
				rateIndicator.setLimits(newRate.disconnect, newRate.limit, newRate.alert, newRate.maxAve);
			rateIndicator.setValue(newRate.rate);
		}
	}


	/**
	 * 	Called by the <code>LocateCore</code> whenever the user's evil is
	 * 	completely updated.
	 * 	@param evil			the user's evil value
	 */
	public void updateUserEvil(int evil)
	{
		evilIcon.set(evil);
		evilLabel.setText("" + evil);
	}
	
	/**
	 * 	Called by the <code>LocateCore</code> whenever the current user's
	 * 	<code>Nickname</code> is known to have changed.
	 * 	@param nick				the <code>Nickname</code>
	 */
	public void updateUserInfo(Nickname nick)
	{
		int classIdx = nick.getClassCode();
		classIcon.set(classIdx+1);
		classLabel.setText(classLabels[classIdx+1]);
		String member = nick.memberSinceAsString();
		if (member == null) member = "Unknown";
		memberLabel.setText(member);	
		evilIcon.set(nick.evil);
		evilLabel.setText(String.valueOf(nick.evil));
		idleIcon.set(nick.idleTime);
		idleLabel.setText(JUtil.timeString(nick.idleTime));
		logonLabel.setText(JUtil.shortDate(nick.signonTOD));
	}

}
