/*
 * Image or text button, drawn from a per-state image array or, when no images are set, as a
 * bevelled box with a centred label. Mouse, focus and key events move a single state field between
 * normal, rollover, pushed, pushed-out and disabled. Releasing a push, or pressing Enter or Space
 * while highlighted, fires the action listeners. Sticky buttons stay pushed until pressed again.
 * The size comes from the normal image or the constructor, and adjustDimension widens it to fit
 * the label.
 */
package uiutil;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * An ImageButton class that takes four images: normal, pushed, disabled, and rollover.
 * The normal image is also used for the pushed-out state.
 * Constraints: 1. The images must all be of the same geometry, 2. Overriding methods for painting should use these states.
 */
public class ImageButton extends Component {
  // A button can be in one of five states.
  protected static final int NORMAL = 0;
  protected static final int ROLLOVER = 1;
  protected static final int PUSHED = 2;
  protected static final int PUSHEDOUT = 3;
  protected static final int DISABLED = 4;

  protected static final int STATES = 5;

  /**
   * Indexed by state, and PUSHEDOUT shares the normal image.
   */
  protected Image[] images;
  protected int state = NORMAL;

  /**
   * -1 marks a size not yet set. adjustDimension turns any width or height under 2 into 16 by 16.
   */
  protected int width = -1;
  protected int height;

  /**
   * Holds the click posted by callAction until it comes back through processMouseEvent, and blocks
   * a second post in the meantime.
   */
  private MouseEvent mouseEvent;
  private ActionListener actionListener;
  private String actionCommand;
  protected boolean sticky;
  protected String label;
  private int labelX,labelY;
  private int baseWidth,baseHeight,paddedWidth,paddedHeight;
  private boolean focusTraversable;

  private boolean activateFocus = true;

  private Window popup;
  private String popupText;

  public ImageButton(Image normal, Image pushed, Image disabled, Image rollover) {
    this();
    setImages(normal, pushed, disabled, rollover);
  }

  public ImageButton(String text) {
    this();
    label = text;
    setLabel(text);
  }

  public ImageButton(int w, int h) {
    this();
    width = w;
    height = h;
    setSize(width,height);
  }

  public ImageButton() {
    setForeground(Color.black);
    setBackground(Color.lightGray);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public void addNotify() {
    super.addNotify();
    adjustDimension();
  }

  /**
   *  Add what you see is what you get popup text
   */
  public void setPopupText(String s) {
    popupText = s;
    if (popup == null) {
      // The popup window is owned by OFrame.defaultFrame, and pack sizes it to fit the label.
      popup = new Window(OFrame.defaultFrame);
      popup.add("Center",new MultiLineLabel(popupText,2,2));
      popup.setSize(100,100);
      popup.pack();
      popup.setBackground(Color.white);
    }
    else {
      // Later calls add another label to the existing window and repack it.
      popup.add("Center",new MultiLineLabel(popupText,2,2));
      popup.setSize(100,100);
      popup.pack();
    }
  }

  public void removePopupText() {
    // Requires a popup already made by setPopupText.
    popup.dispose();
    popup = null;
    popupText = null;
  }

  public void setLabel(String label) {
    this.label = label;
    adjustDimension();
  }

  public void setBackground(Color c) {
    super.setBackground(c);
    repaint();
  }

  public void setForeground(Color c) {
    super.setForeground(c);
    repaint();
  }

  public void setActionCommand(String action) {
    actionCommand = action;
  }

  public String getActionCommand() {
    // Falls back to the label, so a text button's command is its text unless a command is set.
    if (actionCommand == null) {
      return label;
    }
    else {
      return actionCommand;
    }
  }	

  public synchronized void addActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.add(actionListener,al);
  }

  public synchronized void removeActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.remove(actionListener,al);
  }

  public String getLabel() {
    return label;
  }

  public void destroy() {
    images = null;
    if (popup != null) {
      popup.dispose();
      popup = null;
    }
  }

  public void removeNotify() {
    // The images are kept so a button removed and re-added still paints them.
    if (popup != null) {
      popup.setVisible(false);
    }
    super.removeNotify();
  }

  public void setSticky(boolean b) {
    sticky = b;
  }

  public boolean isEnabled() {
    // Depends only on the state field, not on the superclass's enabled flag.
    if (state == DISABLED) return false;
    return true;
  }

  public boolean isDown() {
    if (state != PUSHED) return false;
    return true;
  }

  /**
   * Adjusts the dimension of the image.
   */
  public void adjustDimension() {
    int xOffset = 0;
    int yOffset = 0;

    Font f = getFont();
    if (label != null && f != null) {
      FontMetrics fm = getFontMetrics(f);
      if (fm != null) {
        int wdth = fm.stringWidth(label);
        // The padding from an earlier call is taken off first, so repeated calls, for example from
        // each addNotify, keep the same size.
        if (width == paddedWidth && height == paddedHeight) {
          width = baseWidth;
          height = baseHeight;
        }
        baseWidth = width;
        baseHeight = height;
        if (wdth > width) {
          xOffset = 5;
        }
        // Example: a 16 by 16 image, a label 30 wide and a font height of 12 give 40 by 26, with
        // the label at x (40-30)/2+5 = 10.
        width = Math.max(width,wdth)+10;
        height = Math.max(height,fm.getHeight())+10;
        paddedWidth = width;
        paddedHeight = height;
        labelX = (width-wdth)/2+xOffset;
        // Centres the text vertically using the ascent and descent.
        labelY = (height+fm.getAscent()-fm.getDescent())/2+yOffset;
      }
    }

    if (width < 2 || height < 2) {
      height = 16;
      width = 16;
    }

    setSize(width,height);  
  } 

  public Dimension getPreferredSize() {
    return new Dimension(width,height);
  }

  public Dimension getMinimumSize() {
    return new Dimension(width,height);
  }

  public void setImages(Image normal, Image pushed, Image disabled, Image rollover) {
    // normal must be non-null, since the button takes its size from it.
    width = normal.getWidth(this);
    height = normal.getHeight(this);

    images = new Image[STATES];
    images[NORMAL] = images[PUSHEDOUT] = normal;
    images[PUSHED] = pushed;
    images[DISABLED] = disabled;	
    images[ROLLOVER] = rollover;

    adjustDimension();
    if (isValid()) repaint();
  }

  public Image[] getImages() {
    // Returned in the same order that setImages takes them.
    return new Image[]{images[NORMAL],images[PUSHED],images[DISABLED],images[ROLLOVER]};
  }

  protected void setState(int newState) {
    // Repaints only on a real change.
    if (state != newState) {
      state = newState;
      repaint();
    }
  }

  public void setPushed() {
    setState(PUSHED);
  }

  public void setNormal() {
    setState(NORMAL);
  }

  public void toggle() {
    // A second press on a sticky button releases it to the highlighted state, since the pointer is
    // over the button.
    if (state == PUSHED) {
      setFocus();
    }
    else {
      setPushed();
    }
  }

  public void setFocusTraversable(boolean b) {
    activateFocus = b;
  }

  public boolean isFocusTraversable() {
    return focusTraversable;
  }

  public void setFocus() {
    // put a highlight on the image
    setState(ROLLOVER);
  }

  public void removeFocus() {
    // Unlike setFocus, this leaves every state other than rollover alone.
    if (state == ROLLOVER) {
      state = NORMAL;
      repaint();
    }
  }

  public void setEnabled(boolean state) {
    // Enabling always goes to normal, dropping any pushed state.
    if (state) setState(NORMAL);
    else setState(DISABLED);
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    // activateFocus is copied here on every paint, so a setFocusTraversable change shows only
    // after the button is painted.
    focusTraversable = activateFocus;

    if (images != null) {
      // Images are scaled to the button size, which adjustDimension may have padded to fit a
      // label.
      g.drawImage(images[state],0,0,width,height,this);
    }
    else {
      g.setColor(getBackground());
      g.fillRect(0,0,width,height);

      // Highlighted buttons look raised, with white on the top and left. Others look sunken.
      if (state == ROLLOVER) {
        g.setColor(Color.white);
        g.drawLine(0,0,width-1,0);
        g.drawLine(0,0,0,height-1);
        g.setColor(Color.black);
        g.drawLine(0,height-1,width-1,height-1);
        g.drawLine(width-1,0,width-1,height-1);
      }
      else {
        g.setColor(Color.black);
        g.drawLine(0,0,width-1,0);
        g.drawLine(0,0,0,height-1);
        g.setColor(Color.white);
        g.drawLine(0,height-1,width-1,height-1);
        g.drawLine(width-1,0,width-1,height-1);
      }
    }

    if (label != null) {
      g.setColor(getForeground());
      g.drawString(label,labelX,labelY);
    }
  }	

  /**
   * Generate an action event.
   */
  protected void callAction() {
    // The click is posted to the system event queue rather than handled here, so listeners run
    // later when the queue dispatches it.
    if (mouseEvent != null) return;

    mouseEvent = new MouseEvent(this,MouseEvent.MOUSE_CLICKED,0,0,0,0,0,false);
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(mouseEvent);
  }

  public void processMouseEvent(MouseEvent e) {
    switch (e.getID()) {
    case MouseEvent.MOUSE_CLICKED :
      // Only the event posted by callAction is matched, by identity. Real clicks pass through
      // untouched.
      if (e == mouseEvent) {
        Event ev = new Event(this,Event.MOUSE_UP,null);
        if (actionListener != null) {
          ActionEvent e2 = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,getActionCommand());	
          actionListener.actionPerformed(e2);
        }
        mouseEvent = null;
      }
      break;

    case MouseEvent.MOUSE_PRESSED :
      if (state == DISABLED) {
        break;
      }

      if (popup != null && popup.isVisible()) {
        popup.setVisible(false);
      }

      // Sticky buttons toggle on press. Others show pushed until release.
      if (sticky) {
        toggle();
      }
      else {
        state = PUSHED;
        repaint();
      }
      break;

    case MouseEvent.MOUSE_RELEASED:
      // Sticky buttons fire on every release. Others fire only when released while still pushed
      // inside, and a pushed-out release just resets.
      if (sticky) {
        callAction();
      }
      else if (state == PUSHED || state == PUSHEDOUT) {
        if (state == PUSHED) callAction();
        state = NORMAL;
        repaint();
      }	
      break;

    case MouseEvent.MOUSE_EXITED :
      // When we leave, make sure we get out of the rollover state we are in.
      if (popup != null && popup.isVisible()) {
        popup.setVisible(false);
      }
      if (state != DISABLED && state == ROLLOVER) {
        state = NORMAL;
        repaint();
      }
      break;

    case MouseEvent.MOUSE_ENTERED :
      if (state != DISABLED) {
        if (popup != null && !popup.isVisible()) {
          Point p = getLocationOnScreen();
          // The popup appears at the pointer, half the button's height lower.
          popup.setLocation(p.x+e.getX(),p.y+e.getY()+height/2);
          popup.setVisible(true);
        }
        if (sticky) {
          // A pushed sticky button keeps its pushed look when the pointer enters.
          if (state == PUSHED) break;
          state = ROLLOVER;
        }
        else if (state == NORMAL) {
          state = ROLLOVER;
        }
        else break;

        repaint();
      }
      break;
    }

    super.processMouseEvent(e);
  }

  public void processMouseMotionEvent(MouseEvent e) {
    int id = e.getID();
    int x = e.getX();
    int y = e.getY();

    if (id == MouseEvent.MOUSE_DRAGGED) {
      if (state == PUSHED || state == PUSHEDOUT) {
        // Dragging outside the bounds switches to pushed-out, and coming back switches to pushed.
        // This decides whether the release fires.
        if (x < 0 || y < 0 || x > width || y > height) {
          setState(PUSHEDOUT);
        }
        else {
          setState(PUSHED);
        }
      }
    }
    super.processMouseMotionEvent(e);
  }

  public void processFocusEvent(FocusEvent e) {
    switch (e.getID()) {
    case FocusEvent.FOCUS_GAINED:
      // A pushed sticky button keeps that look across focus changes.
      if (state != DISABLED && (!sticky || state != PUSHED)) {
        setFocus();
      }
      break;
    case FocusEvent.FOCUS_LOST:
      if (state != DISABLED && (!sticky || state != PUSHED)) {
        state = NORMAL;
        repaint();
      }
      break;
    } 

    super.processFocusEvent(e);
  }

  public void processKeyEvent(KeyEvent e) {
    int keyCode = e.getKeyCode();
    // Enter or Space fires the listeners directly and at once, not through the queue, and only
    // while the button is highlighted.
    if (e.getID() == KeyEvent.KEY_PRESSED && (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_SPACE) && state == ROLLOVER) {
      Event ev = new Event(this,Event.MOUSE_UP,null);
      if (actionListener != null) {
        ActionEvent e2 = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,getActionCommand());
        actionListener.actionPerformed(e2);
      }
    }

    super.processKeyEvent(e);
  }
}
