/*
 * Shows the image picked by set, clamped to the array, and can blink it against the first image.
 * start schedules a Timer event. Its handler flips the on flag and, while blink is set, schedules
 * the next event, so the loop keeps running until stop clears blink.
 */
package uiutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import util.Timer;
import util.TimerListener;

/**
 * A meter icon that can blink between its current image and the first image.
 */
public class IconMeter extends Component implements TimerListener {
  /**
   * Never assigned, so it is 0 for every instance and matches any event of type 0.
   */
  private static int ICON_UPDATE_EVENT;
  private Image[] images;
  private boolean on = true;
  private int index;
  private boolean blink = false;
  private Dimension size;
  private ImageContainer container;

  public void destroy() {
    images = null;
    size = null;
    container = null;
  }

  public IconMeter(String name, Image[] images) {
    setName(name);
    this.images = images;
    if ((images != null) && (images[0] != null)) {
      size = new Dimension(images[0].getWidth(this),images[0].getHeight(this));
    }
  }

  public Dimension getMinimumSize() {
    return size;
  }

  public Dimension getPreferredSize() {
    return size;
  }

  public void paint(Graphics g) {
    if (on) {
      g.drawImage(images[index],(size.width-images[index].getWidth(this))/2,(size.height-images[index].getHeight(this))/2,this);
    }
    else {
      // The off phase draws the first image at the origin, not centred.
      g.drawImage(images[0],0,0,this);
    }
  }

  public void timerEvent(String eventName, int eventType, Object o) {
    if (eventType == ICON_UPDATE_EVENT) {
      if (blink) {
        // The delay is chosen before the flip. After the first on phase of 800*2 from start, the
        // off phase gets 800*2 and each later on phase gets 800.
        if (on) {
          Timer.createEvent("IconMeterUpdater",this, ICON_UPDATE_EVENT, null, 800*2);
        }
        else {
          Timer.createEvent("IconMeterUpdater",this, ICON_UPDATE_EVENT, null, 800);
        }
      }
      on = !on;
      if (isValid()) repaint();
    }
  }

  public void start() {
    if (blink) return;

    System.out.println("start setting up timer event for "+getName());
    blink = true;
    Timer.createEvent("IconMeterUpdater",this,ICON_UPDATE_EVENT,null,800*2);
  }

  // Doesn't issue a repaint.
  public void stop() {
    // An event already pending still fires once more and flips on, without scheduling another.
    blink = false;
  }

  public void set(int index) {
    if (index < 0) {
      index = 0;
    }
    if (index >= images.length) {
      index = images.length-1;
    }
    this.index = index;

    if (isValid()) repaint();
  }

  public String toString() {
    return super.toString() + " " + getName();
  }

  public void update(Graphics g) {
    paint(g);
  }
}
