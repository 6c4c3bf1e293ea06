/*
 * Builds a property sheet for picking the colors and font of the instant-message window, with a
 * live preview. The constructor lays out five color buttons and three font choices, then setValues
 * copies the current ImAttribute into them. Font changes and color-dialog callbacks update the
 * SampleTextPanel, which reads the buttons' colors back through getColors each time it paints.
 * save writes the chosen values into the attribute and the configuration bindings and tells the
 * UiBean. Edits set a dirty flag that is passed on to the owning ChangeListener.
 */
package module.aolim.ui;

import component.IcbmCore;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ColorSelector;
import uiutil.ColorSelectorListener;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

public class ImWindowProps extends PropertySheet implements ChangeListener,
		ColorSelectorListener, ActionListener, ItemListener
{
	private static final String MODULE = "ImWindowProps";

	private UiBean uibean;

	private ChangeListener changeListener;

	/**
	 * Local dirty flag: true after any font or color-button interaction, until save or setValues
	 * clears it.
	 */
	private boolean changed;

	/**
	 * Indexes match colorButtons, and getColors, save and SampleTextPanel.paint all use the same
	 * order: 0 foreground, 1 background, 2 own name, 3 buddy name, 4 window background.
	 */
	private String colorButtonLabels[] = { "Foreground", "Background", "My Name", "My Buddy's Name", "IM Background" };

	private ImageButton colorButtons[];

	private Choice fontName, fontStyle, fontSize;

	private SampleTextPanel rightPanel;

	/**
	 * Indexed by the position in the fontStyle choice, so it must keep the item order of
	 * setFontCharacteristics. For example, "Bold Italic" at index 3 maps to BOLD | ITALIC.
	 */
	private int[] fontStyleArray = { Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD | Font.ITALIC };

	private ImAttribute attribute;

	public ImWindowProps(UiBean uibean, ChangeListener listener)
	{
		changed = false;
		colorButtons = new ImageButton[colorButtonLabels.length];
		fontName = new Choice();
		fontStyle = new Choice();
		fontSize = new Choice();

		this.uibean = uibean;
		this.attribute = uibean.getImAttribute();
		changeListener = listener;

		setBackground(Oscar.backgroundColor);

		setLayout(new BorderLayout());

		Container gridPanel;
		add("Center", gridPanel = new TransparentPanel());
		add("North", new Spacer());
		add("West", new Spacer());
		add("East", new Spacer());

		gridPanel.setLayout(new GridLayout(1, 2, 0, 0));

		Container colorsPanel = new TransparentPanel();
		colorsPanel.setLayout(new GridLayout(2, 1, 0, 20)); // 2 rows, 1 column, 20 pixels vertical gap

		rightPanel = new SampleTextPanel(this);

		Container tp1 = new TransparentPanel();
		tp1.setLayout(new GridLayout(3, 1, 0, 0));

		tp1.add(new Label("Message Colors:"));

		// Buttons 0 and 1 form the message group. The group's first grid row is the heading, and
		// each later row holds a 12x12 button with its label.
		for (int i = 0; i < 2; i++)
		{
			Container tp2 = new TransparentPanel();
			tp2.setLayout(new FlowLayout(FlowLayout.LEFT));
			tp2.add(colorButtons[i] = new ImageButton(12, 12));
			colorButtons[i].addActionListener(this);

			tp2.add(new Label(colorButtonLabels[i]));
			tp1.add(tp2);
		}

		colorsPanel.add(tp1);

		Container tp11 = new TransparentPanel();
		tp11.setLayout(new GridLayout(3, 1, 0, 0));

		tp11.add(new Label("Names Colors:"));

		for (int i = 2; i < 4; i++)
		{
			Container tp2 = new TransparentPanel();
			tp2.setLayout(new FlowLayout(FlowLayout.LEFT));
			tp2.add(colorButtons[i] = new ImageButton(12, 12));
			colorButtons[i].addActionListener(this);

			tp2.add(new Label(colorButtonLabels[i]));
			tp11.add(tp2);
		}
		colorsPanel.add(tp11);

		Container tp3 = new TransparentPanel();
		tp3.setLayout(new BorderLayout());
		tp3.add("West", new Spacer());
		tp3.add("North", new Spacer());
		tp3.add("East", new Spacer());

		Container tp4 = new TransparentPanel();
		// Three rows of three: the headings, the three choices, then a spacer in the first cell of
		// the last row.
		tp4.setLayout(new GridLayout(3, 3, 30, 0));

		tp4.add(new Label("Font Name"));
		tp4.add(new Label("Font Style"));
		tp4.add(new Label("Font Size"));
		// These Choice objects replace the ones created at the top of the constructor. Only these
		// get the listeners and the items added by setFontCharacteristics.
		tp4.add(fontName = new Choice());
		tp4.add(fontStyle = new Choice());
		tp4.add(fontSize = new Choice());
		fontName.addItemListener(this);
		fontStyle.addItemListener(this);
		fontSize.addItemListener(this);

		tp4.add(new Spacer());

		tp3.add("Center", tp4);
		add("South", tp3);

		Container tp5 = new TransparentPanel();
		tp5.setLayout(new FlowLayout(FlowLayout.LEFT));
		tp5.add(colorButtons[4] = new ImageButton(12, 12));
		colorButtons[4].addActionListener(this);
		tp5.add(new Label(colorButtonLabels[4]));

		gridPanel.add(colorsPanel);

		Container tp111 = new TransparentPanel();
		tp111.setLayout(new BorderLayout());
		tp111.add("North", new Label("Sample Text"));
		tp111.add("Center", rightPanel);
		tp111.add("South", tp5);

		gridPanel.add(tp111);

		// Runs last, because it needs every button and choice to exist.
		setValues();
	}

	public void itemStateChanged(ItemEvent ie)
	{
		ie.getSource();
		setChanged(true);
		// Rebuilds the preview font from all three choices, not only the one that changed. Every
		// size item is numeric, so parseInt succeeds.
		rightPanel.setFont(new Font(fontName.getSelectedItem(), fontStyleArray[fontStyle.getSelectedIndex()], Integer.parseInt(fontSize.getSelectedItem())));
	}

	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		// Any button press marks the sheet changed, before a color is picked in the dialog.
		setChanged(true);
		for (int j = 0; j < colorButtons.length; ++j)
			if (colorButtons[j] == o)
			{
				// Each dialog gets a pair of current colors. Foreground gets foreground and
				// background. Background and window get foreground and their own color. The name
				// buttons get their own color and the window color. The result comes back through
				// setColor, with the pressed button as the source.
				if (j == 0)
				{
					new ColorSelector(this, o, colorButtonLabels[0] + " Color", colorButtons[0].getBackground(), colorButtons[1].getBackground(), true);
				}
				else if (j == 1 || j == 4)
				{
					new ColorSelector(this, o, colorButtonLabels[j] + " Color", colorButtons[0].getBackground(), colorButtons[j].getBackground(), false);
				}
				else
				{
					new ColorSelector(this, o, colorButtonLabels[j] + " Color", colorButtons[j].getBackground(), colorButtons[4].getBackground(), true);
				}
				break;
			}
	}

	public boolean changed()
	{
		return changed;
	}

	public boolean help()
	{
		ChoiceUI.newChoiceUI("ImWindow Help", "You can alter the appearances of the names of the sender "
				+ "and the receiver by changing the font or colors. To change the font, simply choose a new " + "font characteristic (name, style, or size) in the choice boxes below the color buttons. Clicking on "
				+ "any of the color button brings up a color palette from which you can choose a color to " + "apply to a text. In likewise manners, you can change the visual characteristics of the message "
				+ "you send.");
		return true;
	}

	/**
	 * After this, the buttons and attribute are gone, so save, setValues and getColors must not be
	 * called on this sheet.
	 */
	public void removeNotify()
	{
		removeAll();
		uibean = null;
		changeListener = null;
		rightPanel = null;
		attribute = null;

		for (int i = 0; i < colorButtonLabels.length; i++)
		{
			if (colorButtons[i] != null)
			{
				colorButtons[i].destroy();
				colorButtons[i] = null;
			}
		}
		colorButtons = null;

		super.removeNotify();
	}

	public boolean save()
	{
		KeyBindings bindings = Oscar.config.getKeyBindingsOrAdd(IcbmCore.IM_KEY);

		// The attribute gets the numeric style from fontStyleArray, while the bindings below store
		// the choice's label text, such as "Bold Italic".
		attribute.setSightAttribute(colorButtons[0].getBackground(), colorButtons[1].getBackground(), colorButtons[2].getBackground(), colorButtons[3].getBackground(), colorButtons[4].getBackground(),
				fontName.getSelectedItem(), fontStyleArray[fontStyle.getSelectedIndex()], Integer.parseInt(fontSize.getSelectedItem()));

		bindings.setValue(IcbmCore.FONT_NAME_KEY, fontName.getSelectedItem());
		bindings.setValue(IcbmCore.FONT_STYLE_KEY, fontStyle.getSelectedItem());
		bindings.setValue(IcbmCore.FONT_SIZE_KEY, fontSize.getSelectedItem());

		bindings.setValue(IcbmCore.FONT_FG_COLOR_KEY, IUtil.getStringFromColor(colorButtons[0].getBackground()));
		bindings.setValue(IcbmCore.FONT_BG_COLOR_KEY, IUtil.getStringFromColor(colorButtons[1].getBackground()));
		bindings.setValue(IcbmCore.LOCAL_NAME_COLOR_KEY, IUtil.getStringFromColor(colorButtons[2].getBackground()));
		bindings.setValue(IcbmCore.REMOTE_NAME_COLOR_KEY, IUtil.getStringFromColor(colorButtons[3].getBackground()));
		bindings.setValue(IcbmCore.WINDOW_COLOR_KEY, IUtil.getStringFromColor(colorButtons[4].getBackground()));

		// The UiBean is told only after both the attribute and the bindings hold the new values.
		// Clearing the flag afterwards does not notify the listener.
		uibean.attributeChanged();
		setChanged(false);
		return true;
	}

	public void setChanged(boolean f)
	{
		changed = f;
		// Only a change to true reaches the listener; clearing stays local.
		if (f == true)
			changeListener.setChanged(true);
	}

	private final void setFontCharacteristics()
	{
		// Items are appended without clearing the lists, so this runs once per sheet, through the
		// constructor's setValues.
		fontName.addItem("Helvetica");
		fontName.addItem("TimesRoman");
		fontName.addItem("Courier");
		fontName.addItem("Dialog");
		fontName.addItem("DialogInput");
		fontName.addItem("ZapfDingbats");
		fontName.addItem("default");

		fontStyle.addItem("Plain");
		fontStyle.addItem("Italic");
		fontStyle.addItem("Bold");
		fontStyle.addItem("Bold Italic");

		fontSize.addItem("8");
		fontSize.addItem("10");
		fontSize.addItem("12");
		fontSize.addItem("14");
		fontSize.addItem("18");
		fontSize.addItem("24");

		fontName.select(attribute.fontName);
		// Any other style value, including PLAIN, selects "Plain" at index 0.
		if (attribute.fontStyle == Font.ITALIC)
			fontStyle.select(1);
		else if (attribute.fontStyle == Font.BOLD)
			fontStyle.select(2);
		else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC))
			fontStyle.select(3);
		else
			fontStyle.select(0);

		fontSize.select(String.valueOf(attribute.fontSize));
	}

	private final void setTextColors()
	{

		colorButtons[0].setBackground(attribute.textFgColor);
		colorButtons[1].setBackground(attribute.textBgColor);
		colorButtons[2].setBackground(attribute.myNameColor);
		colorButtons[3].setBackground(attribute.otherNameColor);
		colorButtons[4].setBackground(attribute.windowColor);
	}

	public void setValues()
	{

		setFontCharacteristics();
		setTextColors();
		// The preview font is built from the attribute directly, not from the choices.
		rightPanel.setFont(new Font(attribute.fontName, attribute.fontStyle, attribute.fontSize));

		setChanged(false);
	}

	void colorChanged()
	{
		rightPanel.repaint();
	}

	Color[] getColors()
	{
		return new Color[] { colorButtons[0].getBackground(), colorButtons[1].getBackground(), colorButtons[2].getBackground(), colorButtons[3].getBackground(), colorButtons[4].getBackground() };
	}

	/**
	 * o is the button handed to the ColorSelector in actionPerformed, so the chosen color becomes
	 * that button's stored value. The boolean is not used here.
	 */
	public void setColor(Object o, boolean f, Color c)
	{
		((Component) o).setBackground(c);
		colorChanged();
	}
}
