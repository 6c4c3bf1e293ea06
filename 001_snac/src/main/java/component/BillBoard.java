package component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Ad;
import main.AdListener;
import main.Oscar;

import uiutil.ImageButton;

/**
 * A standardized advertisement button.
 */
class BillBoard extends ImageButton implements AdListener, ActionListener {

  public static int BORDER = 2;   // border around image


  /**
   * Creates an advertisement spot.
   */
  public BillBoard(int spotWidth, int spotHeight, int spotId, int spotType) {
    // Reserves BORDER pixels on each side. For example, a 100x50 spot gives a 104x54 button.
    super(spotWidth+2*BORDER, spotHeight+2*BORDER);
    spot = spotId;

    if (Oscar.adCore != null) {
      // The spot is registered once, at construction. Availability is reported separately on each
      // addNotify and removeNotify.
      Oscar.adCore.registerSpot(spotId, spotType);
    }
    addActionListener(this);
  }

  public void addNotify() {
    super.addNotify();

    if (Oscar.adCore != null) {
      Oscar.adCore.spotAvailable(spot, this);
    }
  }

  public void removeNotify() {
    super.removeNotify();

    // Reported as unavailable only if an ad has been shown in this spot.
    if (Oscar.adCore != null && ad != null) {
      Oscar.adCore.spotUnavailable(spot, this, ad);
    }
  }

  public boolean isFocusTraversable() { return true;}

  public void paint(Graphics gb) {
    Dimension size = getSize();
    
    if (adImage != null) {
      gb.drawImage(adImage, BORDER, BORDER, this);
    }
    else { // draw a black box if no image available
      // The placeholder is centred and clamped to the top-left corner when it is larger than the
      // button.
      int x = (size.width-width)/2, y = (size.height-height)/2;
      if (x < 0) x = 0;
      if (y < 0) y = 0;
      gb.setColor(Color.black);
      gb.drawRect(x, y, width-1, height-1);
    }
    
    // draw the raised border according to the button state
    if (state == 1) {
      gb.setColor(rollColor);
    }
    else if (state == 2) {
      gb.setColor(darkColor);
    }
    else {
      gb.setColor(lightColor);
    }
    gb.drawRect(0, 0, size.width-1, size.height-1);
    gb.drawRect(1, 1, size.width-3, size.height-3);
    
    // In state 2 the light and dark sides are swapped, so the border looks sunken. In state 1 the
    // whole border is yellow.
    if (state == 1) {
      gb.setColor(rollColor);
    }
    else if (state == 2) {
      gb.setColor(lightColor);
    }
    else {
      gb.setColor(darkColor);
    }
    gb.drawLine(1, size.height-1, size.width-1, size.height-1);
    gb.drawLine(2, size.height-2, size.width-2, size.height-2);
    gb.drawLine(size.width-1, 0, size.width-1, size.height-1);
    gb.drawLine(size.width-2, 1, size.width-2, size.height-2);
  }

  /**
   * Starts a spot by simply assigning an Ad object to the spot.
   * The spot will show the image and the click action will be bound to the Ad URL.
   */
  public void displayAd (int adSpotId, Ad ad) {
    
    if (adImage != null) {
      // Releases the old image's resources before it is replaced.
      adImage.flush();
    }
    this.ad = ad;
    // ad must be non-null.
    adImage = ad.getImage();
    repaint();
  }

  public void actionPerformed(ActionEvent e) {

    // Clicks do nothing until an ad has been displayed.
    if (ad != null && Oscar.adCore != null) {
      Oscar.adCore.adClicked(ad, ad.url);
    }
  }
  
  private int spot;
  private Image adImage;
  private Ad ad;
  private Color darkColor = Color.black,
                lightColor = Color.white,
                rollColor = Color.yellow;
}
