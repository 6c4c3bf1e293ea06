/*
 * Holds the user-settable look and sound options for IM display as a set of public, directly
 * writable fields. Every constructor fills the fields through setValues, so the defaults, a copy
 * and an explicit list all follow the same thirteen-argument order. Narrower setters update only
 * the text colours, the name colours, the font, the visual group or the sound flags, and leave all
 * other fields untouched. getFont turns the three font fields into an AWT Font when it is needed,
 * and toString dumps every field for inspection.
 */
package module.aolim.ui;

import java.awt.Color;
import java.awt.Font;

/**
 *  This class contains basic user settable attributes that
 *  affect how IMs are displayed and which sounds are played.
 */

public class ImAttribute {

	public Color textFgColor;
	public Color textBgColor;
	public Color myNameColor;
	public Color otherNameColor;
	
	public Color windowColor;
	public String fontName;
	public int fontStyle;
	public int fontSize;

	public boolean playSendSound;
	public boolean playReceiveSound;
	public boolean playRingSound;

	public boolean viewTimeStamps;
	public boolean enterKeyInserts;
	
	
	
	/**
	 * Defaults: black text on white, own name blue, other name red, white window, plain 12-point
	 * Helvetica, all three sounds on, time stamps off, and Enter inserts a Return.
	 */
	public ImAttribute(){
	    setValues(Color.black, Color.white, Color.blue, Color.red, Color.white, "Helvetica", Font.PLAIN, 12, true, true, true, false, true);
	}

	/**
	 * Copies the other object field by field, so assigning a field on one object later does not
	 * change the other.
	 */
	public ImAttribute(ImAttribute o){
    	setValues(o.textFgColor, o.textBgColor, o.myNameColor, o.otherNameColor, o.windowColor, o.fontName, o.fontStyle, o.fontSize,
    	          o.playSendSound, o.playReceiveSound, o.playRingSound, o.viewTimeStamps, o.enterKeyInserts);
	}

	/**
	 * Arguments are positional, and five booleans sit side by side at the end (send, receive,
	 * ring, time stamps, Enter), so a swapped pair compiles without error.
	 */
	public ImAttribute(Color textFgColor, Color textBgColor, Color myNameColor, Color otherNameColor, Color windowColor, String fontName, int fontStyle, int fontSize, boolean playSendSound, boolean playReceiveSound, boolean playRingSound, boolean viewTimeStamps, boolean enterKeyInserts){
	    setValues(textFgColor, textBgColor, myNameColor, otherNameColor, windowColor, fontName, fontStyle, fontSize, playSendSound, playReceiveSound, playRingSound, viewTimeStamps, enterKeyInserts);
	}
	
	
	/**
	 * Emits one "name = value" line per field, each ending in a newline. Colours print through
	 * Color's own toString, and the 300-character starting capacity only presizes the buffer.
	 */
	public String toString(){
		return new StringBuffer(300)
			.append("textFgColor = ")
			.append(textFgColor)
			.append("\n")
			
			.append("textBgColor = ")
			.append(textBgColor)
			.append("\n")
			
			.append("myNameColor = ")
			.append(myNameColor)
			.append("\n")
			
			.append("otherNameColor = ")
			.append(otherNameColor)
			.append("\n")
			
			
			.append("windowColor = ")
			.append(windowColor)
			.append("\n")
			
			.append("fontName = ")
			.append(fontName)
			.append("\n")
						
			.append("fontStyle = ")
			.append(fontStyle)
			.append("\n")
						
			.append("fontSize = ")
			.append(fontSize)
			.append("\n")

			.append("playSendSound = ")
			.append(playSendSound)
			.append("\n")
			
			.append("playReceiveSound = ")
			.append(playReceiveSound)
			.append("\n")
			
			.append("playRingSound = ")
			.append(playRingSound)
			.append("\n")
			
			.append("viewTimeStamps = ")
			.append(viewTimeStamps)
			.append("\n")
			
			.append("enterKeyInserts = ")
			.append(enterKeyInserts)
			.append("\n")
			
			.toString();
	}

    /**
     * Single place where all thirteen fields are assigned, and the constructors rely on it. A new
     * field must be added here and to the copy constructor, or copies will drop it.
     */
    public void setValues(Color textFgColor, Color textBgColor, Color myNameColor, Color otherNameColor, Color windowColor, String fontName,  int fontStyle,  int fontSize, boolean playSendSound, boolean playReceiveSound, boolean playRingSound, boolean viewTimeStamps, boolean enterKeyInserts){
        this.textFgColor = textFgColor;
        this.textBgColor = textBgColor;
        this.myNameColor = myNameColor;
        this.otherNameColor = otherNameColor;
        this.windowColor = windowColor;
        this.fontName = fontName;
	 	this.fontStyle = fontStyle;
		this.fontSize = fontSize;
        
        this.playSendSound = playSendSound;
        this.playReceiveSound = playReceiveSound;
        this.playRingSound = playRingSound;
        this.viewTimeStamps = viewTimeStamps;
        this.enterKeyInserts = enterKeyInserts;
	}

    /**
     * Sets the five colours and the font, and leaves the sound flags, viewTimeStamps and
     * enterKeyInserts as they were.
     */
    public void setSightAttribute(Color textFgColor, Color textBgColor, Color myNameColor, Color otherNameColor, Color windowColor, String fontName,  int fontStyle,  int fontSize){
        this.textFgColor = textFgColor;
        this.textBgColor = textBgColor;
        this.myNameColor = myNameColor;
        this.otherNameColor = otherNameColor;
        this.windowColor = windowColor;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
	}

    public void setTextColors(Color textFgColor, Color textBgColor){
		this.textFgColor = textFgColor;
		this.textBgColor = textBgColor;
	}

	public void setNameColors(Color myNameColor, Color otherNameColor){
		this.myNameColor = myNameColor;
		this.otherNameColor = otherNameColor;
	}
	
	
	
    /**
     * fontStyle takes the AWT Font style constants, as in the default Font.PLAIN.
     */
    public void setFontAttribute(String fontName,  int fontStyle,  int fontSize){
        this.fontName = fontName;
	 	this.fontStyle = fontStyle;
		this.fontSize = fontSize;
	}

    /**
     * Builds a new Font from the current fields on each call, so later font changes show up on the
     * next call and not in Fonts already handed out.
     */
    public Font getFont(){
        return(new Font(fontName, fontStyle, fontSize));
	}
	
	
	/**
	 * Updates only the three sound flags, in the order send, receive, ring.
	 */
	public void setSoundAttribute(boolean playSendSound, boolean playReceiveSound, boolean playRingSound){
        this.playSendSound = playSendSound;
        this.playReceiveSound = playReceiveSound;
        this.playRingSound = playRingSound;
	}		  			
}
