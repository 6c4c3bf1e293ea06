package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * StringItem draws a string at the location identified.
 *
 */
public class StringItem extends Item {
	/*********** Attributes *************/
	private String string;

	/*********** Methods *************/
    /*
     * Creates a generic Object taking up no space until explicitly set.
     */
    public StringItem() {
		string = "";
    }
    
    public void destroy() {
        string = null;
    }

    /*
     * Creates a String Object with the default height.
     */
    public StringItem(String string) {
		this.string = string;
        // Used until the first drawIt, which replaces it with the font height.
        height = 16; // default value
    }

    public StringItem(String string, int height) {
        this.string = string;
        this.height = height;
    }

    public boolean isString() {
        return true;
    }
    /*
     * Sets new String.
     */
    public void setString(String string) {
		this.string = string;
    }

    /*
     * Returns the String object held by this object.
     */
    public String getString() {
		return string;
    }    
    
	public String toString() {
		return "StringItem: " + string;
	}

    /*
     * Draws itself on (independent of) Graphics object (xpos,ypos).
     */
    public int drawIt(Component c, Graphics g, int xpos, int ypos,
                                int height, Color backg) {

        g.setColor(backg);
        FontMetrics fm = g.getFontMetrics();
        width = fm.stringWidth(string);
        this.height = fm.getHeight();
        g.drawString(string, xpos, ypos+(height+fm.getAscent()-fm.getDescent())/2);

        return xpos+width;
    }
}
