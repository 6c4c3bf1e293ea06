/*
 * Builds a dialog that lets the user warn or block one buddy. The constructor lays out and shows
 * the frame, with the anonymous box preset from the saved IM setting. A button press forwards the
 * request through UiBean's sendEvil or block, plays a sound and disposes the frame. removeNotify
 * then tells the owning ImUI through zapRemove and drops both references.
 */
package module.aolim.ui;

import component.IcbmCore;
import component.OscarLabelButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.Spacer;
import uiutil.TransparentPanel;

class ZapUI extends OFrame implements ActionListener {
	private UiBean uibean;
	private String nickname;
	private ImageButton evilButton;
	private ImageButton blockButton;
	private ACheckbox anonymousCheck;
	/**
	 * Column width passed to IUtil.format when wrapping the explanatory texts.
	 */
	private static int FORMAT_WIDTH = 38;
	private ImUI ui;
	
	public ZapUI(UiBean uibean, ImUI ui, String nickname) {
		super();
		this.uibean = uibean;
		this.ui = ui;
		this.nickname = nickname;
		setTitle("Zap " + nickname);
		setBackground(Oscar.backgroundColor);
		setLayout(new BorderLayout());
		
		ImagePanel panel = new ImagePanel();
		add("Center", panel);
		panel.setTile(Oscar.images.getImage(uibean, Oscar.BG_TILE, panel, true));
		panel.setLayout(new BorderLayout());
		
		TransparentPanel tpanel = new TransparentPanel();
		panel.add("North", tpanel);
		tpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tpanel.add(new MultiLineLabel(IUtil.format("Warnings are used to express disapproval of a member who contacted you (by using IM, for example). The more you warn another member, the more the system slows down for that member. Warnings wears off over time. You may choose to use an anonymous (but less powerful) warning.", FORMAT_WIDTH)));
		
		TransparentPanel warnPanel = new TransparentPanel();
		tpanel.add(warnPanel);
		warnPanel.setLayout(new BorderLayout());
		
		TransparentPanel warnPanel1 = new TransparentPanel();
		warnPanel.add("North", warnPanel1);
		evilButton = OscarLabelButton.makeImageButton(uibean, panel, "Evil");
		
		warnPanel1.add(evilButton);
		evilButton.addActionListener(this);
		
		TransparentPanel warnPanel2 = new TransparentPanel();
		warnPanel.add("Center", warnPanel2);
		anonymousCheck = new ACheckbox();
		warnPanel2.add(anonymousCheck);
		// Only the text "true", in any case, checks the box; a missing value leaves the checkbox
		// at its default.
		String anon = Oscar.config.getValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY);
		if (anon != null) anonymousCheck.setState(anon.equalsIgnoreCase("true"));
		
		warnPanel.add("South", new ImageLabel("Anonymous", 1));
		
		panel.add("Center", new HorizontalRule());
		
		tpanel = new TransparentPanel();
		panel.add("South", tpanel);
		tpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tpanel.add(new MultiLineLabel(IUtil.format("When you block a member, that member can no longer contact you or see you online. Likewise, you will not be able to contact or see that member either. If you want to stop blocking a member, you may change your privacy preferences under Setup.", FORMAT_WIDTH)));
		
		tpanel.add(new Spacer());
		tpanel.add(new Spacer());
		blockButton = OscarLabelButton.makeImageButton(uibean, panel, "Ignore");
		tpanel.add(blockButton);
		blockButton.addActionListener(this);

		pack();
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent event) {
		Object component = event.getSource();
		boolean dispose = false;

		if (component == evilButton) {
			boolean anon = anonymousCheck.getState();
			uibean.sendEvil(nickname, anon);
			// Stores the choice just used so the next dialog opens with the same state, and writes
			// the configuration to disk at once.
			if (anon)
				Oscar.config.setValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY, "true");
			else
				Oscar.config.setValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY, "false");
			Oscar.saveConfiguration();
			dispose = true;
			IUtil.playSound(uibean, "Strike");
		} else if (component == blockButton) {
			uibean.block(nickname);
			IUtil.playSound(uibean, "Ignore");
			ChoiceUI.newChoiceUI("Block " + nickname, "You have blocked " + nickname + ".");
			dispose = true;
		}
		// Presses from any other source leave the dialog open.
		if (dispose) dispose();
	}
	
	public void removeNotify() {
		// Must run before the references are cleared, because it needs the owning window to
		// release this dialog.
		ui.zapRemove();
		ui = null;
		uibean = null;
		super.removeNotify();
	}
	
	/**
	 * Does not call super, so only the two buttons and the checkbox change state while the frame
	 * itself stays enabled.
	 */
	public void setEnabled(boolean enabled) {
		evilButton.setEnabled(enabled);
		blockButton.setEnabled(enabled);
		anonymousCheck.setEnabled(enabled);
	}
}
