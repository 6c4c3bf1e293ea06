/*
 * Holds a pair of text colours and a font description for displaying a buddy. Setters replace the
 * whole set or just one half, and getFont builds an AWT Font from the stored name, style and size.
 * The fields are public and mutable, so callers may also change them directly.
 */
package component;

import java.awt.Color;
import java.awt.Font;

public class BuddyAttribute
{
  public java.awt.Color textFgColor;
  public java.awt.Color textBgColor;

  public String fontName;
  public int fontStyle;
  public int fontSize;

  //----------------
  // Creator
  //----------------
  public BuddyAttribute()
  {
    // Defaults are black text on white in plain 12-point Dialog.
    setValues(Color.black,Color.white,"Dialog",Font.PLAIN,12);
  }

  //----------------
  // Creator
  //----------------
  public BuddyAttribute(BuddyAttribute a)
  {
    // Copies each field from a, so a must not be null; the Color references are shared, not
    // duplicated.
    setValues(
      a.textFgColor,
      a.textBgColor,
      a.fontName,
      a.fontStyle,
      a.fontSize
    );
  }

  //----------------
  // Creator
  //----------------
  public BuddyAttribute(Color textFgColor,Color textBgColor,String fontName,int fontStyle,int fontSize)
  {
    setValues(textFgColor,textBgColor,fontName,fontStyle,fontSize);
  }

  public String toString()
  {
    // Writes one "name = value" line per field, each ending in a newline.
    StringBuffer s = new StringBuffer();
    s.append("textFgColor = ").append(textFgColor).append("\n");
    s.append("textBgColor = ").append(textBgColor).append("\n");
    s.append("fontName = ").append(fontName).append("\n");
    s.append("fontStyle = ").append(fontStyle).append("\n");
    s.append("fontSize = ").append(fontSize).append("\n");
    return s.toString();
  }

  //-------------
  // Set values
  //
  //-------------
  public void setValues(
    Color textFgColor,
    Color textBgColor,
    String fontName,
    int fontStyle,
    int fontSize)
  {
    this.textFgColor = textFgColor;
    this.textBgColor = textBgColor;

    this.fontName  = fontName;
    this.fontStyle = fontStyle;
    this.fontSize  = fontSize;
  }

  //-------------
  // Set values
  //
  //-------------
  public void setTextColors(
    Color textFgColor,
    Color textBgColor)
  {
    this.textFgColor = textFgColor;
    this.textBgColor = textBgColor;
  }

  //-------------
  // Set values
  //
  //-------------
  public void setFontAttribute(
    String fontName,
    int fontStyle,
    int fontSize)
  {
    this.fontName  = fontName;
    this.fontStyle = fontStyle;
    this.fontSize  = fontSize;
  }

  //-------------------------------------------------------------------------------------------------
  // getFont()
  //
  //-------------------------------------------------------------------------------------------------
  public Font getFont()
  {
    // Builds a new Font on every call from the current fields, so a setFontAttribute call takes
    // effect on the next getFont.
    return new Font(fontName,fontStyle,fontSize);
  }
}
