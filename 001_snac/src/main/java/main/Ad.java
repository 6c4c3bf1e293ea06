package main;

import java.awt.Image;
import java.awt.Toolkit;

import snac.SnacConstants;
import snac.TLV;

import util.Log;

/**
 * This class encapsulates the ad information sent from
 * the server. 
 *
 */
public class Ad 
	         implements SnacConstants {
  /** ad id at server */
  public int id = -1;
  /** ad positon that this ad can be used in */
  public int spot = -1;
  /** the "Content-type" of the data */
  public String mimeType;
  /** data in the ad */
  public byte data[];
  /** url or phone number associated with this ad */
  public String url;
  /** text in the ad */
  public String text;
  /** number of seconds before this ad expires */
  public int expireSecs = -1;
  /** max number of consecutive displays of this ad */
  public int maxDisplayCount = -1;
  /** min number of seconds this ad must be displayed before 
	* being rotated */
  public int minDisplaySecs = -1;
  /** number of seconds this ad must be in an idle position before
	* it is displayed. */
  public int idleDelay = -1;
  /** true if this ad is animated. */
  public boolean isAnimated = false;
  /** suggested display width for this ad */
  public int widthHint = -1;
  /** suggested display height for this ad */
  public int heightHint = -1;
  /** number of seconds this ad must be in an active position before
	* it is displayed. */
  public int activeDelay = -1;
  
  
  /** A non-null Image made from data */
  Image image;
  /** True if this an ad we can really display */
  public boolean isGood = false;
  /** Time, in milliseconds, this Ad object was created */
  public long createTime = -1;
  /** Number of time this ad was shown */
  public int timesDisplayed;
  /** Number of milliseconds this ad has been on-screen */
  public long msDisplayed;
  
  /**
   * Constructor which extracts the ad information
   * for the TLV's sent from the server.
   * Will set isGood to false if any error encountered.
   */
  Ad(TLV body, long createTime) {
    // Set before parsing, so even a rejected ad keeps the caller's timestamp.
    this.createTime = createTime;
    try {
      // Only the check after the try sets this to true, so an exception here leaves it false
      // unless the fields already read pass that check.
      isGood = false;
      id = body.getTlvDataAsS32(0x01);
      spot = body.getTlvDataAsS32(0x02);
      mimeType = body.getTlvDataAsString(0x03);
      data = body.getTlvData(0x04);
      url = body.getTlvDataAsString(0x05);
      text = body.getTlvDataAsString(0x06);
      // Optional fields keep -1 when their TLV type is absent. Elsewhere -1 means "not set":
      // displayAd skips rotation for minDisplaySecs -1, and selectAd ignores maxDisplayCount -1.
      if(body.tlvTypePresent(0x07)) {
        expireSecs = body.getTlvDataAsS32(0x07);
      }
      if(body.tlvTypePresent(0x08)) {
        maxDisplayCount = body.getTlvDataAsU16(0x08);
      }
      if(body.tlvTypePresent(0x09)) {
        minDisplaySecs = body.getTlvDataAsU16(0x09);
      }
      isAnimated = false;
      // When both are present, type 0x0b wins over 0x0a. Either one fills idleDelay, but only 0x0b
      // marks the ad as animated.
      if(body.tlvTypePresent(0x0b)) {
        idleDelay = body.getTlvDataAsU16(0x0b);
        isAnimated = true;
      } else if(body.tlvTypePresent(0x0a)) {
        idleDelay = body.getTlvDataAsU16(0x0a);
      }
      if(body.tlvTypePresent(0x0e)) {
        widthHint = body.getTlvDataAsU16(0x0e);
      }
      if(body.tlvTypePresent(0x0f)) {
        heightHint = body.getTlvDataAsU16(0x0f);
      }
      if(body.tlvTypePresent(0x10)) {
        activeDelay = body.getTlvDataAsU16(0x10);
      }

    } catch (NumberFormatException e) {
      isGood = false;
      e.printStackTrace();
      Log.log("bad ad "+this);
    }
    // Check for valid ad
    if(mimeType != null && url != null && (data != null || text != null)) {
      // An ad needs a MIME type, a URL and either data or text. A text-only ad with no data still
      // passes.
      isGood = true;
    }
  }
  
  /** Constructor for the defaultAds list */
  Ad() {
    // Default ads get an image but no data, and their timing fields stay -1. AdCore shows them
    // directly, so no expiry or rotation timer is ever made for them.
    createTime = System.currentTimeMillis();
  }
  
  public String toString() {
    // -1 in the output means the ad has no data.
    int dataLength = -1;
    if(data != null) dataLength = data.length;
    return "Ad "+id+" "+spot+" "+mimeType+" "+dataLength+" "+url+" "+
            text+" "+expireSecs+" "+maxDisplayCount+" "+minDisplaySecs+" "+
            isAnimated+" "+idleDelay;
    
  }
  
  /** Returns a image built from this ad's data. The image is cached
    * for reuse. Cache is not deleted when the ad is expired by
    * the server. */
  public Image getImage() {
    // The image is built once, on the first call. Default ads already hold an image, so their null
    // data is never passed here.
    if(image == null) {
      image = Toolkit.getDefaultToolkit().createImage(data);
    }
    return image;
  }
}
