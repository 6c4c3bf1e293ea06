/*
 * Static helpers for the UI: waiting on image loads, making highlighted image copies, converting
 * colours to and from #rrggbb text, wrapping text at whitespace, and playing sounds fetched from
 * MediaStore under a UIPack's name. playSound and playLoopingSound check the playSounds flag and
 * their null arguments before they hand off to the direct or the threaded player.
 */
package uiutil;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.io.InputStream;

import main.Oscar;

import sun.audio.AudioPlayer;

import util.Log;

public class IUtil {
  private static final String MODULE = "UIUTIL";
  public static boolean playSounds = true;
  public static String SOUND_SUFFIX =".au";
 
  /**
   * A little helper function. Returns false if waiting for the image was interrupted.
   */
  public static boolean loadImage(Component c, Image image) {
    MediaTracker mt = new MediaTracker(c);
    mt.addImage(image,0);
    // Passing true starts loading the image now, not on its first draw.
    mt.statusAll(true);
    try {
      mt.waitForAll();
    }
    catch (InterruptedException e) {
      Log.log(MODULE,Log.WARNING,"Had difficulties tracking image. "+e);
      return false;
    }
    
    // A load error is only logged and the method still returns true, so callers get false only
    // when the wait is interrupted.
    if ((mt.statusAll(true) & MediaTracker.ERRORED) != 0) {
      Log.log(MODULE,Log.WARNING,"Encountered error in loading image for "+c);
    }

    return true;
  }

  /**
   * Converts a color to a string in the HTML format.
   */
  public static String getStringFromColor(Color c) {
    String s = "#";
    String h = Integer.toHexString(c.getRed());
    if (h.length() < 2) {
      // Single hex digits are padded, so red 10 becomes "0a" and the whole result is always seven
      // characters.
      h = "0"+h;
    }
    s = s+h;

    h = Integer.toHexString(c.getGreen());
    if (h.length() < 2) {
      h = "0"+h;
    }
    s = s+h;

    h = Integer.toHexString(c.getBlue());
    if (h.length() < 2) {
      h = "0"+h;
    }
    s = s+h;

    return s;
  }

  /**
   * Converts a string in the HTML format to a color.
   */
  public static Color getColorFromString(String s) {
    int r,g,b;
    try {
      // Each pair is parsed on its own, so "#zz8000" yields red 0, green 128, blue 0. s needs at
      // least seven characters, because substring throws otherwise and that exception is not
      // caught.
      r = Integer.parseInt(s.substring(1,3),16);
    }
    catch (NumberFormatException e) {
      r = 0;
    }
    try {
      g = Integer.parseInt(s.substring(3,5),16);
    }
    catch (NumberFormatException e) {
      g = 0;
    }
    try {
      b = Integer.parseInt(s.substring(5,7),16);
    }
    catch (NumberFormatException e) {
      b = 0;
    }

    return new Color(r,g,b);
  }

  /**
   * Returns true if the given string is an item in a list.
   */
  public static boolean inList(String s, List l) {
    if (l == null) {
      return false;
    }

    int items = l.getItemCount();
    for (int i = 0;i < items;i++) {
      if (s.equals(l.getItem(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns an highlighted version of the given image.
   */
  public static Image getFilteredImage(Image image, Component c) {
    Image highlightedImage;
    try {
      HImageFilter filter = new HImageFilter();
      highlightedImage = c.createImage(new FilteredImageSource(image.getSource(),filter));
    }
    catch (Exception e) {
      // A failure here, or in the loading below, falls back to the original image.
      highlightedImage = image; // You can't always have it all.
      Log.log(MODULE,Log.WARNING,"Encountered problem in creating image.");
    }

    if (!loadImage(c,highlightedImage)) {
      highlightedImage = image;
      Log.log(MODULE,Log.WARNING,"Failed to track a highlighted image!");
    }
    
    return highlightedImage;
  }

  /**
   * Creates a Checkbox with a ImageLabel.
   */
  public static ImagePanel getCheckbox(Checkbox checkbox, Icon icon, String text, int style, int w, int h, boolean addSpacerToFront) {
    ImagePanel panel = new ImagePanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    
    if (addSpacerToFront == true) {
      panel.add(new Spacer());
    }	
    
    panel.add(checkbox);

    if (icon != null) {
      panel.add(icon);	
    }

    ImageLabel label = new ImageLabel(text,2,w,h);
    panel.add(label);
    label.setTextStyle(style);

    return panel;
  }

  /**
   * Return the number of seconds since an event
   */
  public static int getIdleTime() {
    // Integer division truncates, so 2999 ms since OFrame.lastEventTime counts as 2 seconds.
    return (int) ( ( System.currentTimeMillis() - OFrame.lastEventTime) / 1000);
  }

  /**
   * Automatic reconnection is never prompted for.
   */
  public static boolean shouldAutoConnect() {
    return false;
  }
  
  /**
   * Formats the given string for the maximum length.
   */
  public static String format(String text, int maxChars) {
    if (text == null) { return null; }
    
    int textChars = text.length();
    if (textChars < maxChars) {
      return text;
    }
    
    StringBuffer rtn = new StringBuffer(text.length());
    int i=0;
    while (i < textChars) {
      int newline = -1;
      int j=i;
      // Scans at most maxChars characters from i. It stops at a newline, and otherwise remembers
      // the last whitespace as the break point.
      while ((j < textChars) && (j < i+maxChars)) {
        if (text.charAt(j) == '\n') { newline = j; break; }
        if (Character.isWhitespace(text.charAt(j))) { newline = j; }
        j++;
      }
      // With no whitespace in the window, the text is cut hard at maxChars. If the rest of the
      // text fits, it is taken whole.
      if (newline == -1) {
        newline = j;
      }
      else if ((j == textChars) && (j < i+maxChars)) {
        newline = textChars;
      }
      // Example: "aaa bbb ccc" with maxChars 5 breaks at the spaces at 3 and 7, giving the lines
      // "aaa", "bbb" and "ccc".
      rtn.append(text.substring(i,newline));

      if (newline >= textChars) { break; }

      // Only add the newline if we haven't iterated ourselves at least once by accident. :/
      if (newline > 0) {
        rtn.append('\n');
      }

      i = newline;
      // Skips the whitespace at the break but stops after one newline, so "a\n\nb" keeps its blank
      // line.
      while (i < textChars && Character.isWhitespace(text.charAt(i))) {
        i++;
        if (text.charAt(i-1) == '\n') { break; }
      }
    }
    
    return rtn.toString();		
  }

  public static Thread playLoopingSound(UIPack uip, String file) {
    if ((!playSounds) || (uip == null) || (file == null)) { return null; }
    return playSoundInThread(uip, file, true);
  }

  public static void stopLoopingSound(Thread t) {
    if (t == null) { return; }
    ((SoundThread)t).stopSound();
  }

  public static boolean playSound(UIPack uip, String file) {
    if ((!playSounds) || (uip == null) || (file == null)) { return false; }
    // With no debug.soundthread value the sound plays directly. With any value, a non-looping
    // SoundThread plays it, and success means the thread was started.
    if (Oscar.config.getValue("debug.soundthread") == null) {
      return playSoundDirect(uip, file);    
    }
    else {
      return (playSoundInThread(uip,file, false) != null);
    }
  }

  public static boolean playSoundDirect(UIPack uip, String file) {
    // The sound is looked up by the pack's name and by the file name plus SOUND_SUFFIX, so "beep"
    // becomes "beep.au".
    InputStream is = MediaStore.getSound(uip.getName(),file+SOUND_SUFFIX);
    if (is == null) { return false; }
    
    AudioPlayer.player.start(is);
    return true;
  }

  public static Thread playSoundInThread(UIPack uip, String file, boolean repeat) {
    InputStream is = MediaStore.getSound(uip.getName(),file+SOUND_SUFFIX);
    if (is == null) { return null; }
    
    Thread t = new SoundThread(is, repeat);
    t.start();
    return t;
  }

  public static Frame findFrame(Component comp) {
    while ((comp != null) && (!(comp instanceof Frame))) { comp = comp.getParent(); }
    if (comp == null) { return null; }
    return (Frame)comp;
  }
}
