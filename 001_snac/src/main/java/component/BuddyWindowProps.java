/*
 * Builds the buddy-list appearance settings sheet. It holds text foreground and background color
 * buttons, font name, style and size choices, and a sample-text preview. The constructor lays out
 * the panels and then calls setValues, which fills the choices from the core's BuddyAttribute and
 * copies its colors and font onto the buttons and the preview. Font choice changes rebuild a Font
 * for the preview. Each color button opens a ColorSelector that is given this sheet and the
 * clicked button, and setColor applies a color to that button and repaints the preview. save
 * pushes the current selections into the attribute and the Oscar config, then notifies the core.
 */
package component;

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

public class BuddyWindowProps extends PropertySheet implements ActionListener, ChangeListener, ColorSelectorListener, ItemListener {
   private static final String MODULE = "BuddyWindowProps";
   
   private BuddyCore core;
   private ChangeListener changeListener;
   /**
    * Dirty flag, cleared by setValues and save and set by any button action or font choice change.
    */
   private boolean changed = false;
   
   private ImageButton textFgColor, textBgColor;
   private Choice fontName, fontStyle, fontSize;

   /**
    * Preview panel; it receives this sheet at construction, and getColor exposes the button colors
    * to it.
    */
   private SampleTextPanelB rightPanel;
   private BuddyAttribute attribute;
   /**
    * Maps a style Choice index to a Font style constant, in the same order as the items added in
    * setFontCharacteristics: index 3 gives BOLD + ITALIC, that is 1 + 2 = 3.
    */
   private int fontStyleArray[] = {Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD + Font.ITALIC};
    
    public BuddyWindowProps(BuddyCore core, ChangeListener listener) {
        super();
        this.core = core;
        // The attribute is cached before any widget exists; setValues reads it and save writes it.
        attribute = core.getBuddyAttribute();
        changeListener = listener;
        
        setBackground(Oscar.backgroundColor);
        setLayout(new BorderLayout());
        
        Container container;
        //add center container
        add("Center", container = new TransparentPanel());
        //add empty space on top 
        add("North", new Spacer());
        //add empty space to the left 
        add("West", new Spacer());
        //add empty space to the right 
        add("East", new Spacer());
        
        // One row, two columns: the color controls go on the left and the sample panel on the
        // right.
        container.setLayout(new GridLayout(1, 2, 0, 0));
        
        //text color box
         Container textPropsPanel;
         textPropsPanel = new TransparentPanel();
         textPropsPanel.setLayout(new GridLayout(6, 1, 0, 0));
    
         //sample text panel
         rightPanel = new SampleTextPanelB(this);  
      
         //add textProps component text foreground and background color selector button
         textPropsPanel.add(new Label("Text Color:"));
         Container panel0, panel1, panel2;
         panel0 = new TransparentPanel();
         panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
         // The chosen color lives in the button's background rather than in a field; getColor,
         // save and the ColorSelector arguments all read it back with getBackground.
         panel0.add(textFgColor = new ImageButton(16, 16));
         textFgColor.addActionListener(this);
         panel0.add(new Label("Foreground"));
         textPropsPanel.add(panel0);
         //Add Text BackGroundColor button
         panel1 = new TransparentPanel();
         panel1.setLayout(new FlowLayout(FlowLayout.LEFT));      
         panel1.add(textBgColor = new ImageButton(16, 16));
         textBgColor.addActionListener(this);
         panel1.add(new Label("Background"));
         textPropsPanel.add(panel1);
    
         //panel placed at the bottom for the font choices
         Container fontChoice;
         fontChoice = new TransparentPanel();
         fontChoice.setLayout(new BorderLayout());
         //add empty space to the left 
         fontChoice.add("West", new Spacer());
         //add empty space on top 
         fontChoice.add("North", new Spacer());
         //add empty space to the right 
         fontChoice.add("East", new Spacer());
         //layout style panel
         Container stylePanel;
         stylePanel = new TransparentPanel();
         stylePanel.setLayout(new GridLayout(3, 3, 30, 0));
         //add all the labels to the stylePanel
         stylePanel.add(new Label("Font Name"));
         stylePanel.add(new Label("Font Style"));
         stylePanel.add(new Label("Font Size"));
         //font name drop down
         stylePanel.add(fontName = new Choice());
         fontName.addItemListener(this);
         //font style drop down
         stylePanel.add(fontStyle = new Choice());
         fontStyle.addItemListener(this);
         //font size drop down
         stylePanel.add(fontSize = new Choice());
         fontSize.addItemListener(this);			
         stylePanel.add(new Spacer());
         // add the style panel to the font choice panel
         fontChoice.add("Center", stylePanel);	
         
         //additem in the text region
         container.add(textPropsPanel);
      
         //Panel containing the sample text panel and its label
         Container samplePanel;
         samplePanel = new TransparentPanel();
         samplePanel.setLayout(new BorderLayout());
         
         //add the label preface
         samplePanel.add("North", new Label("Sample Text"));
         //add the sample text panel to the panel
         samplePanel.add("Center", rightPanel);
         
         //add the new samplePanel to the Container Panel
         container.add(samplePanel);
         
         //add the font panel to the very southern end
         add("South", fontChoice);
         
         // Must run last, because it fills the Choices and touches textFgColor, textBgColor and
         // rightPanel, all created above.
         setValues();
    }
    
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if(source.equals(textFgColor)) {
            // Both current colors are passed to the selector; the trailing boolean is true only
            // for the foreground button.
            new ColorSelector(this, source, "Text Foreground Color", textFgColor.getBackground(), textBgColor.getBackground(), true);
        } else if(source.equals(textBgColor)) {
            new ColorSelector(this, source, "Text Background Color", textFgColor.getBackground(), textBgColor.getBackground(), false);
        }
        // Runs for every action event, so the sheet is marked dirty as soon as a selector opens,
        // before any color is picked.
        setChanged(true);
    }

	public boolean changed() {
		return changed;
	}

	public boolean help() {
		// Shows an informational dialog and always reports success.
		ChoiceUI.newChoiceUI("BuddyWindow Help", "You can change the appearance of your buddy list using this setup screen. Press on the color button to change the color of the names in the buddy list and use the choice boxes to change the font name, style, and size. ");
		return true;
	}
    
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        
        if (source.equals(fontName) || source.equals(fontStyle) || source.equals(fontSize) ) {
            // Size is the selected index plus 8 because the size list starts at 8, so index 4
            // yields 12 points; the style comes from fontStyleArray by index.
            Font newFont = new Font(fontName.getSelectedItem(), fontStyleArray[fontStyle.getSelectedIndex()], fontSize.getSelectedIndex()+8);
            rightPanel.setFont(newFont);
            setChanged(true);
        }
    }
		
	/**
	 * Drops references and destroys both image buttons when the sheet leaves its parent; later
	 * calls to save, setValues or setColor would find these fields null.
	 */
	public void removeNotify() {
	   removeAll();
	   core = null;
	   changeListener = null;
	   rightPanel = null;
	   
	   if(textFgColor != null) {
	       textFgColor.destroy();
	       textFgColor = null;
	   }
	   if(textBgColor != null) {
	       textBgColor.destroy();
	       textBgColor = null;
	   }

	   super.removeNotify();
	}

	public boolean save() {
	    // The attribute gets numeric style and size, while the config lines below store the Choice
	    // labels, such as "Bold Italic" and "12", and colors turned into strings by IUtil.
	    attribute.setValues(textFgColor.getBackground(), textBgColor.getBackground(), fontName.getSelectedItem(), fontStyleArray[fontStyle.getSelectedIndex()], fontSize.getSelectedIndex()+8);
	    Oscar.config.setValue(BuddyCore.FONT_NAME_KEY , fontName.getSelectedItem());
	    Oscar.config.setValue(BuddyCore.FONT_STYLE_KEY, fontStyle.getSelectedItem());
	    Oscar.config.setValue(BuddyCore.FONT_SIZE_KEY, fontSize.getSelectedItem());
	    Oscar.config.setValue(BuddyCore.TEXT_FGCOLOR_KEY, IUtil.getStringFromColor(textFgColor.getBackground()));
	    Oscar.config.setValue(BuddyCore.TEXT_BGCOLOR_KEY, IUtil.getStringFromColor(textBgColor.getBackground()));
	    
	    // The core is notified only after both the attribute and the config hold the new values.
	    core.attributeChanged();
	    setChanged(false);
	    return true;
	}

	//set changed flag
	public void setChanged(boolean flag) {
		changed = flag;
		// Only true is forwarded, so clearing the flag never resets the outer listener's state.
		if(changed)	changeListener.setChanged(true);
	}

	private final void setFontCharacteristics(){
	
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
   
	    // Seventeen entries give sizes 8 through 24, matching the +8 offset used when a size is
	    // read back.
	    int fontS = 8;
	    for(int i=0; i<17 ; i++){
	         fontSize.addItem(String.valueOf(fontS+i));
	    }
	    
	    //set font selected
	    fontName.select(attribute.fontName);
	    
	    //set style selected
	    if(attribute.fontStyle == Font.ITALIC) {
	        fontStyle.select(1);
	    } else if (attribute.fontStyle == Font.BOLD) {
	        fontStyle.select(2);
	    } else if (attribute.fontStyle == (Font.BOLD + Font.ITALIC)) {
	        fontStyle.select(3);
	    } else {
	        // Any style not matched above, including PLAIN, selects Plain.
	        fontStyle.select(0);
	    }
	    
	    //set FontSize selected
	    fontSize.select(String.valueOf(attribute.fontSize));
   }
	
	public void setValues() {
	    setFontCharacteristics();
	    // Colors go onto the button backgrounds, the same place save reads them from.
	    textFgColor.setBackground(attribute.textFgColor);
	    textBgColor.setBackground(attribute.textBgColor);
	    rightPanel.setFont(attribute.getFont());
	    setChanged(false);
	}
	
	void colorChanged() {
	    rightPanel.repaint();
	}

	//get the text foreground and background color
    Color[] getColor() {
        // Returns a new two-element array, foreground first, built from the buttons' current
        // backgrounds.
        return new Color[] {textFgColor.getBackground(), textBgColor.getBackground()};
    }

    //set background for the button and repaint
    public void setColor(Object object, boolean foreground, Color color) {
        ((Component) object).setBackground(color);
        // The foreground flag is not used; the object passed in is recolored directly and the
        // sample repainted to show it.
        colorChanged();
    }
}
