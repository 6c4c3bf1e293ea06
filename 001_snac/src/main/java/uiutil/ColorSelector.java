/*
 * Shows a modal palette dialog of twenty color buttons, a sample-text preview and an OK button,
 * and reports the chosen color to a ColorSelectorListener. Clicking a color button calls
 * colorButtonSelected, which records that button and repaints the sampler's foreground or
 * background depending on setFG. OK, Space or Enter run okAction, which hands the callback object,
 * setFG and the selected color to the listener and then disposes the dialog. Closing the window
 * disposes it without notifying anyone.
 */
package uiutil;

import component.OscarLabelButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import main.Oscar;

public class ColorSelector extends Dialog implements UIPack, ColorButtonListener, WindowListener, ActionListener, KeyListener {
	/**
	 * Lookup table from name to red, green and blue components, read only through getColor; a name
	 * not present here makes getColor return null.
	 */
	private static ColorDesc[] colorArray = {
		new ColorDesc("aliceblue", 0xf0, 0xf8, 0xff), new ColorDesc("antiquewhite", 0xfa, 0xeb, 0xd7), new ColorDesc("aqua", 0x00, 0xff, 0xff), new ColorDesc("aquamarine", 0x7f, 0xff, 0xd4), new ColorDesc("azure", 0xf0, 0xff, 0xff), new ColorDesc("beige", 0xf5, 0xf5, 0xdc), new ColorDesc("bisque", 0xff, 0xe4, 0xc4),
		new ColorDesc("black", 0x00, 0x00, 0x00), new ColorDesc("blanchedalmond", 0xff, 0xeb, 0xcd), new ColorDesc("blue", 0x00, 0x00, 0xff), new ColorDesc("blueviolet", 0x8a, 0x2b, 0xe2), new ColorDesc("brown", 0xa5, 0x2a, 0x2a), new ColorDesc("burlywood", 0xde, 0xb8, 0x87), new ColorDesc("cadetblue", 0x5f, 0x9e, 0xa0),
		new ColorDesc("chartreuse", 0x7f, 0xff, 0x00), new ColorDesc("chocolate", 0xd2, 0x69, 0x1e), new ColorDesc("coral", 0xff, 0x7f, 0x50), new ColorDesc("cornflowerblue", 0x64, 0x95, 0xed), new ColorDesc("cornsilk", 0xff, 0xf8, 0xdc), new ColorDesc("crimson", 0xdc, 0x14, 0x3c), new ColorDesc("cyan", 0x00, 0xff, 0xff),
		new ColorDesc("darkblue", 0x00, 0x00, 0x8b), new ColorDesc("darkcyan", 0x00, 0x8b, 0x8b), new ColorDesc("darkgoldenrod", 0xb8, 0x86, 0x0b), new ColorDesc("darkgray", 0xa9, 0xa9, 0xa9), new ColorDesc("darkgreen", 0x00, 0x64, 0x00), new ColorDesc("darkkhaki", 0xbd, 0xb7, 0x6b), new ColorDesc("darkmagenta", 0x8b, 0x00, 0x8b),
		new ColorDesc("darkolivegreen", 0x55, 0x6b, 0x2f), new ColorDesc("darkorange", 0xff, 0x8c, 0x00), new ColorDesc("darkorchid", 0x99, 0x32, 0xcc), new ColorDesc("darkred", 0x8b, 0x00, 0x00), new ColorDesc("darksalmon", 0xe9, 0x96, 0x7a), new ColorDesc("darkseagreen", 0x8f, 0xbc, 0x8f), new ColorDesc("darkslateblue", 0x48, 0x3d, 0x8b),
		new ColorDesc("darkslategray", 0x2f, 0x4f, 0x4f), new ColorDesc("darkturquoise", 0x00, 0xce, 0xd1), new ColorDesc("darkviolet", 0x94, 0x00, 0xd3), new ColorDesc("deeppink", 0xff, 0x14, 0x93), new ColorDesc("deepskyblue", 0x00, 0xbf, 0xff), new ColorDesc("dimgray", 0x69, 0x69, 0x69), new ColorDesc("dodgerblue", 0x1e, 0x90, 0xff),
		new ColorDesc("firebrick", 0xb2, 0x22, 0x22), new ColorDesc("floralwhite", 0xff, 0xfa, 0xf0), new ColorDesc("forestgreen", 0x22, 0x8b, 0x22), new ColorDesc("fuchsia", 0xff, 0x00, 0xff), new ColorDesc("gainsboro", 0xdc, 0xdc, 0xdc), new ColorDesc("ghostwhite", 0xf8, 0xf8, 0xff), new ColorDesc("gold", 0xff, 0xd7, 0x00),
		new ColorDesc("goldenrod", 0xda, 0xa5, 0x20), new ColorDesc("gray", 0x80, 0x80, 0x80), new ColorDesc("green", 0x00, 0x80, 0x00), new ColorDesc("greenyellow", 0xad, 0xff, 0x2f), new ColorDesc("honeydew", 0xf0, 0xff, 0xf0), new ColorDesc("hotpink", 0xff, 0x69, 0xb4), new ColorDesc("indianred", 0xcd, 0x5c, 0x5c),
		new ColorDesc("indigo", 0x4b, 0x00, 0x82), new ColorDesc("ivory", 0xff, 0xff, 0xf0), new ColorDesc("khaki", 0xf0, 0xe6, 0x8c), new ColorDesc("lavender", 0xe6, 0xe6, 0xfa), new ColorDesc("lavenderblush", 0xff, 0xf0, 0xf5), new ColorDesc("lawngreen", 0x7c, 0xfc, 0x00), new ColorDesc("lemonchiffon", 0xff, 0xfa, 0xcd),
		new ColorDesc("lightblue", 0xad, 0xd8, 0xe6), new ColorDesc("lightcoral", 0xf0, 0x80, 0x80), new ColorDesc("lightcyan", 0xe0, 0xff, 0xff), new ColorDesc("lightgoldenrodyellow", 0xfa, 0xfa, 0xd2), new ColorDesc("lightgreen", 0x90, 0xee, 0x90), new ColorDesc("lightgrey", 0xd3, 0xd3, 0xd3), new ColorDesc("lightpink", 0xff, 0xb6, 0xc1),
		new ColorDesc("lightsalmon", 0xff, 0xa0, 0x7a), new ColorDesc("lightseagreen", 0x20, 0xb2, 0xaa), new ColorDesc("lightskyblue", 0x87, 0xce, 0xfa), new ColorDesc("lightslategray", 0x77, 0x88, 0x99), new ColorDesc("lightsteelblue", 0xb0, 0xc4, 0xde), new ColorDesc("lightyellow", 0xff, 0xff, 0xe0), new ColorDesc("lime", 0x00, 0xff, 0x00),
		new ColorDesc("limegreen", 0x32, 0xcd, 0x32), new ColorDesc("linen", 0xfa, 0xf0, 0xe6), new ColorDesc("magenta", 0xff, 0x00, 0xff), new ColorDesc("maroon", 0x80, 0x00, 0x00), new ColorDesc("mediumaquamarine", 0x66, 0xcd, 0xaa), new ColorDesc("mediumblue", 0x00, 0x00, 0xcd), new ColorDesc("mediumorchid", 0xba, 0x55, 0xd3),
		new ColorDesc("mediumpurple", 0x93, 0x70, 0xdb), new ColorDesc("mediumseagreen", 0x3c, 0xb3, 0x71), new ColorDesc("mediumslateblue", 0x7b, 0x68, 0xee), new ColorDesc("mediumspringgreen", 0x00, 0xfa, 0x9a), new ColorDesc("mediumturquoise", 0x48, 0xd1, 0xcc), new ColorDesc("mediumvioletred", 0xc7, 0x15, 0x85), new ColorDesc("midnightblue", 0x19, 0x19, 0x70),
		new ColorDesc("mintcream", 0xf5, 0xff, 0xfa), new ColorDesc("mistyrose", 0xff, 0xe4, 0xe1), new ColorDesc("moccasin", 0xff, 0xe4, 0xb5), new ColorDesc("navajowhite", 0xff, 0xde, 0xad), new ColorDesc("navy", 0x00, 0x00, 0x80), new ColorDesc("oldlace", 0xfd, 0xf5, 0xe6), new ColorDesc("olive", 0x80, 0x80, 0x00),
		new ColorDesc("olivedrab", 0x6b, 0x8e, 0x23), new ColorDesc("orange", 0xff, 0xa5, 0x00), new ColorDesc("orangered", 0xff, 0x45, 0x00), new ColorDesc("orchid", 0xda, 0x70, 0xd6), new ColorDesc("palegoldenrod", 0xee, 0xe8, 0xaa), new ColorDesc("palegreen", 0x98, 0xfb, 0x98), new ColorDesc("paleturquoise", 0xaf, 0xee, 0xee),
		new ColorDesc("palevioletred", 0xdb, 0x70, 0x93), new ColorDesc("papayawhip", 0xff, 0xef, 0xd5), new ColorDesc("peachpuff", 0xff, 0xda, 0xb9), new ColorDesc("peru", 0xcd, 0x85, 0x3f), new ColorDesc("pink", 0xff, 0xc0, 0xcb), new ColorDesc("plum", 0xdd, 0xa0, 0xdd), new ColorDesc("powderblue", 0xb0, 0xe0, 0xe6),
		new ColorDesc("purple", 0x80, 0x00, 0x80), new ColorDesc("red", 0xff, 0x00, 0x00), new ColorDesc("rosybrown", 0xbc, 0x8f, 0x8f), new ColorDesc("royalblue", 0x41, 0x69, 0xe1), new ColorDesc("saddlebrown", 0x8b, 0x45, 0x13), new ColorDesc("salmon", 0xfa, 0x80, 0x72), new ColorDesc("sandybrown", 0xf4, 0xa4, 0x60),
		new ColorDesc("seagreen", 0x2e, 0x8b, 0x57), new ColorDesc("seashell", 0xff, 0xf5, 0xee), new ColorDesc("sienna", 0xa0, 0x52, 0x2d), new ColorDesc("silver", 0xc0, 0xc0, 0xc0), new ColorDesc("skyblue", 0x87, 0xce, 0xeb), new ColorDesc("slateblue", 0x6a, 0x5a, 0xcd), new ColorDesc("slategray", 0x70, 0x80, 0x90),
		new ColorDesc("snow", 0xff, 0xfa, 0xfa), new ColorDesc("springgreen", 0x00, 0xff, 0x7f), new ColorDesc("steelblue", 0x46, 0x82, 0xb4), new ColorDesc("tan", 0xd2, 0xb4, 0x8c), new ColorDesc("teal", 0x00, 0x80, 0x80), new ColorDesc("thistle", 0xd8, 0xbf, 0xd8), new ColorDesc("tomato", 0xff, 0x63, 0x47),
		new ColorDesc("turquoise", 0x40, 0xe0, 0xd0), new ColorDesc("violet", 0xee, 0x82, 0xee), new ColorDesc("wheat", 0xf5, 0xde, 0xb3), new ColorDesc("white", 0xff, 0xff, 0xff), new ColorDesc("whitesmoke", 0xf5, 0xf5, 0xf5), new ColorDesc("yellow", 0xff, 0xff, 0x00), new ColorDesc("yellowgreen", 0x9a, 0xcd, 0x32)
	};

	private static ColorSelector theSelector = null;

	/**
	 * Receives the final choice in okAction; dispose clears it, so nothing is reported after
	 * disposal.
	 */
	private ColorSelectorListener listener;
	/**
	 * Opaque value handed back unchanged as the first argument of listener.setColor; null when the
	 * five-argument constructor is used.
	 */
	private Object callback;
	/**
	 * True when the choice edits the foreground: it picks which sampler color changes and is
	 * forwarded to the listener as its boolean argument.
	 */
	private boolean setFG;
	private OscarLabelButton ok;
	private TransparentPanel buttonPanel;
	ColorSampler sampler;
	/**
	 * Most recently clicked color button, or null if none has been clicked yet, in which case OK
	 * closes the dialog without calling the listener.
	 */
	private ColorButton currentSelection;
	
	/**
	 * Hides the dialog, drops the listener and callback, and calls destroy on the OK button,
	 * button panel, sampler and selected button before the AWT window is released; each reference
	 * is nulled afterwards, so a repeated call skips the destroy calls.
	 */
	public void dispose() {
		setVisible(false);
		listener = null;
		callback = null;
		if (ok != null) ok.destroy();
		ok = null;
		if (buttonPanel != null) buttonPanel.destroy();
		buttonPanel = null;
		if (sampler != null) sampler.destroy();
		sampler = null;
		if (currentSelection != null) currentSelection.destroy();
		currentSelection = null;
		super.dispose();
	}

	/**
	 * Opens a sample foreground selector with black text on white; with no listener, OK only
	 * closes it.
	 */
	public static void main(String[] args) {	
		new ColorSelector(null, "Set Foreground Color", Color.black, Color.white, true);
	}
	
	/**
	 * Same as the full constructor with a null callback.
	 */
	public ColorSelector(ColorSelectorListener listener, String title,  
			Color fgColor, Color bgColor, boolean setFG) {
		this(listener, null, title, fgColor, bgColor, setFG);
	}
	/**
	 * Builds the whole dialog and shows it last. Because the dialog is modal, setVisible(true)
	 * blocks until it is hidden by OK, Space, Enter or closing, so every field and listener must
	 * be set before that call and the constructor returns only after the choice is made.
	 */
	public ColorSelector(ColorSelectorListener listener, Object callback, String title,  
			Color fgColor, Color bgColor, boolean setFG) {
		// A new, never-shown Frame serves as the owner, since no parent window is passed in.
		super(new Frame(), true);
		this.callback = callback;
		setTitle(title);
		this.setFG = setFG;
		this.listener = listener;
		setSize(210, 200);
		setResizable(false);
		setLayout(new BorderLayout());
		ImagePanel panel;
		add("Center", panel = new ImagePanel());
		// Background tile is fetched through Oscar.images under the key Oscar.BG_TILE.
		panel.setTile(Oscar.images.getImage(this, Oscar.BG_TILE, panel, true));
		panel.setLayout(new BorderLayout(15, 15));
		Container container;
		panel.add("Center", container = new TransparentPanel());
		// Four rows of five with 2-pixel gaps fit exactly the twenty buttons added below; each
		// button gets this selector as its ColorButtonListener.
		container.setLayout(new GridLayout(4, 5, 2, 2));
		container.add(new ColorButton(Color.white, this));
		container.add(new ColorButton(Color.lightGray, this));
		container.add(new ColorButton(Color.gray, this));
		container.add(new ColorButton(Color.black, this));
		container.add(new ColorButton(Color.red, this));
		container.add(new ColorButton(Color.yellow, this));
		container.add(new ColorButton(Color.green, this));
		container.add(new ColorButton(Color.magenta, this));
		container.add(new ColorButton(Color.cyan, this));
		container.add(new ColorButton(Color.blue, this));
		container.add(new ColorButton(Color.darkGray, this));
		container.add(new ColorButton(Color.orange, this));
		container.add(new ColorButton(Color.pink, this));
		// The table's green has a green component of 0x80 against 255 for Color.green, so both
		// appear as separate buttons. Every name looked up here exists in colorArray, so none of
		// these calls yields null.
		container.add(new ColorButton(getColor("green"), this));
		container.add(new ColorButton(getColor("maroon"), this));
		container.add(new ColorButton(getColor("olive"), this));
		container.add(new ColorButton(getColor("teal"), this));
		container.add(new ColorButton(getColor("navy"), this));
		container.add(new ColorButton(getColor("purple"), this));
		container.add(new ColorButton(getColor("tan"), this));
		panel.add("South", buttonPanel = new TransparentPanel());
		// The sampler starts with the caller's two colors; clicks change only one of them, chosen
		// by setFG.
		buttonPanel.add(sampler = new ColorSampler("Sample Text", fgColor, bgColor));
		buttonPanel.add(ok = new OscarLabelButton("OK", this, buttonPanel));
		ok.addActionListener(this);
		// Window closing and key presses go to this dialog's own handlers below.
		addWindowListener(this);
		addKeyListener(this);
		setVisible(true);
	}
	
	/**
	 * Linear, case-sensitive search that builds a new Color from the first entry whose name
	 * matches, or returns null for a null or unknown name. Example: "teal" matches its entry and
	 * yields a Color from that entry's three components, while "Teal" matches nothing and returns
	 * null.
	 */
	private static Color getColor(String name) {
		if (name == null) {
			return null;
		}
		for(int i=0; i<colorArray.length; ++i) {
			if(name.equals(colorArray[i].name)) {
				return new Color(colorArray[i].red, colorArray[i].green, colorArray[i].blue);
			}
		}
		return null;
	}

	/**
	 * The OK button is the only registered action source, so events from any other source are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == ok) {
			okAction();
		}
	}
	public void keyReleased(KeyEvent event) {}
	public void keyTyped(KeyEvent event) {}

	/**
	 * Space or Enter accept the current selection just as clicking OK does.
	 */
	public void keyPressed(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
			okAction();
		}		
	}
	public void windowActivated(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowOpened(WindowEvent event) {}
	/**
	 * Closing the window discards any selection: the listener is never called on this path.
	 */
	public void windowClosing(WindowEvent event) {
		setVisible(false);
		dispose();
	}
	/**
	 * Notifies only when a button has been clicked and a listener exists. The call must come
	 * before dispose, which nulls the listener and the selected button.
	 */
	private void okAction() {
		if (currentSelection != null && listener != null)
			listener.setColor(callback, setFG, currentSelection.color);
		setVisible(false);
		dispose();
	}
	/**
	 * Called with the clicked button; clears the selected state of the previous button, if any,
	 * before recording the new one. Then sets the sampler's foreground or background to the
	 * button's color, depending on setFG.
	 */
	public void colorButtonSelected(ColorButton currentSelection) {
		if (this.currentSelection != null)
			this.currentSelection.selected(false);
		this.currentSelection = currentSelection;
		if (setFG) {
			sampler.setFG(currentSelection.color);
		}
		else {
			sampler.setBG(currentSelection.color);
		}
	}
	
	public String getDisplayName() {
		return "Color Selector";
	}

	/**
	 * Overrides Component.getName, so any name set through AWT is hidden behind this constant.
	 */
	public String getName() {
		return "color selector";
	}

}
