package main;

import component.FolderInfo;
import component.SetupUI;
import component.Tools;

import flap.FLAPSock;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import snac.AdvertHandler;
import snac.AdvertListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacConstants;
import snac.SnacNicknameWinfo;
import snac.SnacTlvBlock;
import snac.SnacVersion;
import snac.TLV;

import uiutil.MediaStore;
import uiutil.PropertySheet;
import uiutil.UrlViewer;

import util.KeyBindings;
import util.Log;
import util.OutputBuffer;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * Keeps the ads received over the ad connection (adBall) for each spot and hands them to waiting
 * AdListeners. It rotates an ad after minDisplaySecs and drops it when it expires. The ad tables
 * are read and changed under this object's lock.
 */
public class AdCore
		extends SnacConnectionHandler
		implements SnacConstants,
		AdConstants,
		AdvertListener,
		ServiceListener,
		UIAPI,
		TimerListener {

  /**
   * Module name used for every timer event this class creates.
   */
  private static String MODULE = "Ad";
  private static int ADCORE_VERSION = 1;
  private ClientDispatcher dispatcher;
  private FLAPSock adBall;
  private int[] families;
  /**
   * family versions announced when the ad connection comes online
   */
  private Vector familyVersions;
  /** the spot number for buddy ads */
  private int defaultBuddyAdSpotNum = 15008000;


  /** the type of event to see if an ad has expired */
  private int AD_EXPIRE_EVENT = 1;
  /** the type of event to rotate a displayed ad */
  private int AD_ROTATE_EVENT = 2;
  /** the type of event to check for waiting ad spots */
  private int AD_UPDATE_EVENT = 3;

  /**
   * The only handle to the pending update event, kept so flush can cancel it. Each close of the ad
   * connection overwrites it.
   */
  TimerEvent updateEvent;

  /** how often to check for waiting ad spots */
  private int AD_UPDATE_TIME = 20 * 60 * 1000;

  /** if we need to retrieve menu ads or not */
  private boolean needMenuAds = true;

  // Resources
  /** a hashtable of the ad spots this client is able to display */
  private Hashtable registeredSpots = new Hashtable();
  /** defaults by spotNumber basis */
  private Hashtable defaultAds;
  /**
   *a hashtable of the ads from the server
   */
  private Hashtable adsAvailable;
  /**
   *ads are waiting for from the server list of spotNumbers and listeners
   */
  Vector waitingAds;
  /**
   * a hashtable of listeners currentlying using an ad,
   * displays by ad to make removal of expired ads easy
   */
  private Hashtable adsBeingViewed;

  AdCore(ClientDispatcher disp, Tools tools) {
    dispatcher = disp;
    adBall = null;

    // register for snac SrvHosOnline
    dispatcher.registerListener(1, 1, this);
    // Same two families that getFamilies announces. Family 5 is also the handler requestAds goes
    // through.
    dispatcher.registerListener(5, 1, this);

    // adsAvailable maps a spot number as a decimal string to a Vector of Ad. adsBeingViewed maps
    // an Ad object to a Vector of listeners. waitingAds is a flat list of pairs: listener, then
    // Integer spot.
    adsAvailable = new Hashtable();
    defaultAds = new Hashtable();
    waitingAds = new Vector();
    adsBeingViewed = new Hashtable();
    loadDefaultAds();
  }

  private synchronized void loadDefaultAds() {
    // loads the default buddy ad
    defaultAds = new Hashtable();
    // Keyed by the same decimal string as server ads, so spotAvailable finds it by spot number.
    Ad ad = new Ad();
    ad.spot = defaultBuddyAdSpotNum;
    ad.id = 8;
    ad.image = MediaStore.getImage("Buddy_List", "AIMAd.gif");
    ad.text = "default buddy ad";
    ad.url = "www.aol.com";
    defaultAds.put(String.valueOf(defaultBuddyAdSpotNum), ad);
  }

  private int[] getFamilies() {
    if(families == null) {
      families = new int[2];
      families[0] = 1;
      families[1] = 5;
    }
    return families;
  }

  private Vector getFamilyVersions() {
    if(familyVersions == null) {
      int serivcesVersion = 1;
      familyVersions = new Vector();
      familyVersions.addElement(new SnacVersion(1, 1, 1, serivcesVersion));
      familyVersions.addElement(new SnacVersion(5, 1, 1, ADCORE_VERSION));
    }
    return familyVersions;
  }

  public void requestTimedOut(Object data) {
  }

  public boolean connectionSignOff(FLAPSock conn, TLV tlv, boolean done) {
    // Claims the sign-off only for the ad connection and returns false for every other connection.
    if(conn == adBall) return true;
    return false;
  }

  public boolean connectionClosed(FLAPSock conn, boolean timedout,
          String errs, int reason, boolean close_all) {
    if(conn == adBall) {
      adBall = null; // adios to ya
      // Recreate any waiting ads
      updateWaitingAds(); // Do now, otherwise update timer blocks everything
      // The retry is scheduled only here, and timerEvent does not repeat it. Each close therefore
      // leads to at most one new service request after 1,200,000 ms (20 minutes).
      synchronized(this) {
      updateEvent = Timer.createEvent(MODULE, this, AD_UPDATE_EVENT,
              null, AD_UPDATE_TIME);
      }
      return true;
    }
    return false;
  }
  
  /** 
   * Retrieves an ad from the table of ads that are available for the given
   * spot and notifies the listener.
   * @param exceptAd if this ad exists in the list
   * then it is not eligible to be displayed again.
   */
  private synchronized Ad fillAdRequest(int spotNum,
    AdListener listener, Ad exceptAd) {
    // A spot with no ads, or whose list was emptied by expiry or maxDisplayCount, returns null so
    // the caller can queue the listener.
    Vector ads = (Vector)adsAvailable.get(String.valueOf(spotNum));
    Ad ad;
    if(ads == null ||  ads.size() <= 0) return null;
    ad = selectAd(ads, exceptAd);
    if(ad != null) {
      displayAd(listener, ad);
    }
    return ad;
  }
  
  /** 
   * Iterates over the list of waiting listeners and 
   * ripples over the call to fillAdRequest().
   * Removes satisfied listeners.
   */
  private synchronized void updateWaitingAds() {
    // Iterate over the list of waits and see if anyone's satisfied
    // while updating 
    AdListener listener;
    Integer spotNum;
    Vector satisfiedItems = new Vector();
    // Steps by 2 over the pairs. Satisfied pairs are removed in the second loop so the indexes
    // stay valid during this one.
    for(int i=0; i<waitingAds.size(); i+=2) {
      listener = (AdListener)waitingAds.elementAt(i);
      spotNum = (Integer)waitingAds.elementAt(i+1);
      Ad retAd = fillAdRequest(spotNum.intValue(), listener, null);
      if(retAd != null) {
        satisfiedItems.addElement(listener);
        satisfiedItems.addElement(spotNum);
      }
    }
    for(int i=0; i<satisfiedItems.size(); i+=2) {
      listener = (AdListener)satisfiedItems.elementAt(i);
      spotNum = (Integer)satisfiedItems.elementAt(i+1);
      removeListenerWaitingForAd(spotNum.intValue(), listener);
    }
  }

  public int snacError(FLAPSock conn, Object data, ReqID reqid,
          int errType, int errClass, TLV tlv) {
    // Only errors on the ad connection are handled here, and for those tlv must be non-null.
    if(conn == adBall) { // Advert problem
      int numMissingMembers = -1;
      String badMembers = tlv.getTlvDataAsString(0x04);
      if(tlv.tlvTypePresent(0x08)) {
        numMissingMembers = tlv.getTlvDataAsU16(0x08);
      }
      warn(data, lookup(generalErrors, errClass), badMembers);
      return 1;
    }
    return 0;
  }

  public synchronized void flush() {
    Log.log("in AdCore FLUSH");
    // the ad connection belongs to the session that ends here
    if(adBall != null) adBall.close();
    // Cancels the pending retry before the tables are replaced. registeredSpots survives a flush.
    Timer.removeEvent(updateEvent);
    needMenuAds = true;
    adsAvailable = new Hashtable(); // Start from scratch
    loadDefaultAds();
    waitingAds = new Vector();
    adsBeingViewed = new Hashtable();
  }
  
  /** Displays an ad to the given listener */
  private synchronized void displayAd(AdListener listener, Ad ad) {
    // Notify user and publish event
    Log.log("displayAd "+ad);
    listener.displayAd(ad.spot, ad);
    Oscar.bosCore.reportEvent(AD_IMPRESSION, ad.id);
    
    // -1 means no minimum display time, so no rotate timer is made and the ad stays until it
    // expires.
    if(ad.minDisplaySecs != -1) {
      // Order matters, because timerEvent reads the listener at index 0 and the ad at index 1. For
      // example, minDisplaySecs 30 fires after 30,000 ms.
      Vector args = new Vector(2);
      args.addElement(listener);
      args.addElement(ad);
      Timer.createEvent(MODULE, this, AD_ROTATE_EVENT, args,
              ad.minDisplaySecs*1000);
    }
    
    recordAdBeingViewed(listener, ad);
  }
  
  /** makes a record of listeners and there ads */
  private synchronized void recordAdBeingViewed(AdListener listener, Ad ad) {
    
    // Keyed by the Ad instance itself. Ad does not override equals or hashCode, so a lookup
    // matches only that same object.
    Vector listeners = (Vector)adsBeingViewed.get(ad);
    if(listeners == null) {
      listeners = new Vector();
      adsBeingViewed.put(ad, listeners);
    }
    // A listener shown the same ad twice is recorded twice.
    listeners.addElement(listener);
  }
  
  /**
   * Removes the record of a listener viewing an ad.
   * Returns true if the listener was removed from
   * a list, false if it wasn't in a list.
   */
  private synchronized boolean removeAdBeingViewed(AdListener listener,
    Ad ad) {
    Vector listeners;
    if(ad ==null) return false;
    listeners = (Vector)adsBeingViewed.get(ad);
    if(listeners == null) return false;
    // Removes only the first matching entry.
    return listeners.removeElement(listener);
  }
  
  /** 
   * Adds the listener to the list of waiting ads 
   * for this spot.
   * This is our backlog of requests. 
   */
  private synchronized void addListenerWaitingForAd(int spotNum, 
    AdListener listener) {
    // Always appended as a pair, listener then spot, because every reader steps by 2. The same
    // pair may be queued more than once.
    waitingAds.addElement(listener);
    waitingAds.addElement(new Integer(spotNum));
  }
  
  /** 
   * Removes the listener and ad from the list of waiting ads listeners.
   * Ads can be removed from the user when there satisfied, or when the
   * user no longer is interested in displaying it.
   */
  private synchronized void removeListenerWaitingForAd(int spotNum,
    AdListener listener) {
    Integer nextInt;
    int nextSpot;
    // Only the first pair with this listener and spot is removed.
    for(int idx=0; idx<waitingAds.size(); idx+=2) {
      if((AdListener)waitingAds.elementAt(idx) == listener) {
        nextInt = (Integer)waitingAds.elementAt(idx+1);
        nextSpot = nextInt.intValue();
        if(nextSpot == spotNum) {
          // The spot at idx+1 is removed before the listener at idx so that idx+1 still points at
          // the right element.
          waitingAds.removeElementAt(idx+1);
          waitingAds.removeElementAt(idx);        
          return;
        }
      }
    }
  }
  
  /**
   * Given a list of Ads from the server, the first eligible ad
   * is chosen.
   * maintains count of number of times displayed
   * @param exceptthis if this ad exists in the list
   * then it is not eligible to be displayed again.
   * @param ads the list of eligible advertisements to bed displayed
   */
   private synchronized Ad selectAd(Vector ads, Ad exceptthis) {
    Ad bestAd = null, ad = null;
    int bestViews = Integer.MAX_VALUE;
    for(int idx=0; idx<ads.size(); idx++) {
      ad = (Ad)ads.elementAt(idx);
      // The excluded ad is skipped only when another ad exists, so a lone ad is shown again.
      if(ad == exceptthis && ads.size()>1) 
        continue;
      if(ad.timesDisplayed < bestViews) {
        bestAd = ad;
        bestViews = bestAd.timesDisplayed;
      }
      // The loop ends at the first ad that is not skipped, so list order decides which ad is
      // chosen.
      break;
    }
    if(bestAd == null) {
      return null;
    }
    bestAd.timesDisplayed++;
    //If the maxDisplayCount has been reached, remove the ad
    if((bestAd.maxDisplayCount != -1 && // an max display count is set
      bestAd.timesDisplayed>= bestAd.maxDisplayCount)) { 
       ads.removeElement(bestAd);
    }
    return bestAd;
  }
  
  /** 
   * Returns true if the spot number is a registered spot number,
   * this returns false if the spot is not registered and can't be 
   * used.
   * @param spotNum the spot identifier
   */
  private synchronized boolean isRegisteredSpot(int spotNum) {
    Vector spotNums;
    // Searches every spot type, so the type a spot was registered under does not matter here.
    for(Enumeration spots = registeredSpots.elements();
            spots.hasMoreElements();) {
      spotNums = (Vector)spots.nextElement();
      for(int idx=0; (spotNums!=null &&  idx<spotNums.size()); idx++) {
        if(((Integer)spotNums.elementAt(idx)).intValue() == spotNum) {
          return true;
        }
      }
    }
    return false;
  }
  
  /** 
   * Requests a batch of ads for spots with listeners
   * waiting for ads.
   */
  private synchronized void requestAds() {
    TLV tlv = new TLV(0x02);
    try {
      OutputBuffer adviewSpots = new OutputBuffer(waitingAds.size()/2);
      int code;
      for(int idx=0; idx<waitingAds.size();idx+=2) {
        code = ((Integer)waitingAds.elementAt(idx+1)).intValue();
        // One int per waiting pair, so a spot that two listeners wait on is written twice.
        adviewSpots.writeInt(code);
      }
      byte[] bytes = adviewSpots.bytes();
      // With no waiting spots, the 0x0c entry is left out of the request.
      if(bytes != null && bytes.length >0) {
        tlv.addTlv(0x0c, bytes);
      }
    } catch(IOException ioe) {
      // On failure the ad connection is closed and no request is sent.
      Log.log("couldn't request spots");
      adBall.close();
      return;
    }
    CallbackData cb = new CallbackData(null, true, true, 5,
        2, "retrieve ads", null);
    ((AdvertHandler)dispatcher.getHandler(5)).requestAds(adBall, this,
        cb, tlv);
  }

  public int advertAds(FLAPSock conn, Object data, ReqID reqid,
          int errClass, Vector members) {
    Log.log("advertAds "+members.size()+
      " "+conn);
    synchronized(this) {
      Ad ad;
      Vector spotsHolder;
      TLV adData;
      long now = System.currentTimeMillis();

      // All ads in one reply share the same creation time.
      for(int idx=0; idx<members.size(); idx++) {
        adData = ((SnacTlvBlock)members.elementAt(idx)).tlv;
        ad = new Ad(adData, now);
        Log.log(ad.toString());
        // For example, expireSecs 600 fires after 600,000 ms. -1 means the ad never expires.
        if(ad.expireSecs != -1) {
          Timer.createEvent(MODULE, this, AD_EXPIRE_EVENT, ad,
                  ad.expireSecs*1000);
        }
        spotsHolder = (Vector)adsAvailable.get(String.valueOf(ad.spot));
        if(spotsHolder == null) {
          spotsHolder = new Vector();
          adsAvailable.put(String.valueOf(ad.spot), spotsHolder);
        }
        spotsHolder.addElement(ad);
      }
    } // END synchronized
    // Called after the lock is released; updateWaitingAds takes the lock again itself.
    updateWaitingAds();
    return 1;
  }

  /** used for expiring ads, rotating ads after minDisplaySecs and
   * checking for spots still waiting for ads */
  public void timerEvent(String mod, int type, Object data) {
    Log.log("in AdCore timerEvent "+type);
    synchronized(this) {
      if(type == AD_EXPIRE_EVENT) {
        Ad ad = (Ad)data;
        // Cleared first so that a pending rotate event for this ad is ignored.
        ad.isGood  = false;
        Vector spotsHolder = (Vector)adsAvailable.get(String.valueOf(ad.spot));
        if(spotsHolder != null) spotsHolder.removeElement(ad);
        spotsHolder = (Vector)adsBeingViewed.get(ad);
        // rotateAd may remove listeners from this list, so walk a copy
        if(spotsHolder != null) spotsHolder = (Vector)spotsHolder.clone();
        for(int i=0; spotsHolder!=null && i<spotsHolder.size(); i++) {
          rotateAd((AdListener)spotsHolder.elementAt(i), ad);
        }
      } else if(type == AD_ROTATE_EVENT) {
        Vector args = (Vector)data;
        AdListener listener = (AdListener)args.elementAt(0);
        Ad ad = (Ad)args.elementAt(1);
        Vector viewers = (Vector)adsBeingViewed.get(ad);
        // Skips expired ads, whose listeners were already rotated by the expire event, and
        // listeners no longer recorded as viewing the ad.
        if(ad.isGood && viewers != null && viewers.contains(listener)) rotateAd(listener, ad);
      } else if(type == AD_UPDATE_EVENT) {
        // Check for any outstanding serivce requests
				if(waitingAds.size() > 0) {
						Log.log("There are "+waitingAds.size()+
										" spots waiting for ads.");
						// serviceHostOnline then takes the new connection and sends requestAds for
						// the spots still waiting.
						Oscar.bosCore.requestService(this, "ad", null);
				}
      }
    }
  }
  
  /** Replace an expiring 
   * ad with another from the awaiting list.
   * If it can't be replaced, then it is removed and
   * the listener added to the waiting list.
   * @param except the ad *not* to be displayed again
   */
  private synchronized void rotateAd(AdListener listener,
          Ad except) {
    // except also supplies the spot, so the replacement comes from the same spot's list.
    Ad newAd = fillAdRequest(except.spot, listener, except);
    Log.log("AdCore in rotateAd new ad = "+newAd);
    if(newAd == null) {
      // Move listener to waiting list
      addListenerWaitingForAd(except.spot,
              listener);
      return;
    }
    // displayAd has already recorded the listener under the new ad, so one record of the
    // listener is dropped from the old ad. When only the old ad remained, selectAd returns it
    // again and a single record stays.
    Vector listeners = (Vector)adsBeingViewed.get(except);
    if(listeners != null)
      listeners.removeElement(listener);
  }

  private void internalError(String msg) {
    adBall.close("ad connection dropped", 29);
    adBall = null;
  }

  public int serviceHostOnline(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int[] groups) {
    // Takes a matching connection only while none is held. Later connections get 0.
    if(adBall == null && compareGroups(groups, getFamilies()) > 0) {
      adBall = conn;
      Log.log(MODULE, Log.DB0, "AdCore::serviceHostOnline()");
      ((ServiceHandler)dispatcher.getHandler(1)).clientOnline(adBall, this, // call when done
              null, getFamilyVersions());
      // Sends the backlog of waiting spots right after announcing the families.
      requestAds(); // Request ads for waiting spots
      return 1;
    } else {
      return 0;
    }
  }

  public int serviceServiceResponse(FLAPSock conn, Object data, ReqID reqid,
          int errClass, TLV tlv) {
    // These service callbacks all return 0; only serviceNoop returns 1.
    return 0;
  }

  public int serviceRateParamsReply(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int classes, Vector params, Vector v) {
    return 0;
  }

  public int serviceRateParamChange(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int code, Vector params) {
    return 0;
  }

  public int servicePause(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int[] groups) {
    return 0;
  }

  public int serviceResume(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int[] groups) {
    return 0;
  }

  public int serviceNickInfoReply(FLAPSock conn, Object data, ReqID reqid,
          int errClass, SnacNicknameWinfo nickInfo) {
    return 0;
  }

  public int serviceEvilNotification(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int newEvil, Vector evilOfSource) {
    return 0;
  }

  public int serviceMigrateGroups(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int chunk, int[] migrateGroups, TLV tlv) {
    return 0;
  }

  public int serviceMotd(FLAPSock conn, Object data, ReqID reqid,
          int errClass, int motdID, TLV tlv) {
    return 0;
  }

  public int serviceWellKnownUrls(FLAPSock conn, Object data, ReqID reqid,
          int errClass, TLV tlv) {
    return 0;
  }

  public int serviceNoop(FLAPSock conn, Object data, ReqID reqid,
          int errClass) {
    return 1;
  }

  //*** ADAPI methods ****************************************************
  public synchronized void registerSpot(int spotNum, int spotType) {
    Vector spotsHolder;
    // Keyed by spot type as a decimal string, each entry holding Integer spot numbers. Registering
    // the same spot twice adds a duplicate.
    spotsHolder = ((Vector)registeredSpots.get(String.valueOf(spotType)));
    if(spotsHolder == null) {
      spotsHolder = new Vector();
      registeredSpots.put(String.valueOf(spotType), spotsHolder);
    }
    spotsHolder.addElement(new Integer(spotNum));
  }
  
  /** Called from a Gui component, either a popup, a buddywindow */
  public synchronized void spotAvailable(int spotNum, AdListener listener) {
    Log.log("spotAvailable "+spotNum+" "+listener);
    // Unregistered spots are ignored and never queued.
    if(!isRegisteredSpot(spotNum)) return; 
    Ad ad;
    // If we have ads, quickly display one
    if(fillAdRequest(spotNum, listener, null) != null) return; 
    // Check for defaults first before waiting
    ad = (Ad)defaultAds.get(String.valueOf(spotNum));
    // A default ad is shown directly, with no impression report, timer or view record. The
    // listener is still queued so that a server ad can replace it.
    if(ad != null)
      listener.displayAd(ad.spot, ad);
    
    // Add to waiting list
    addListenerWaitingForAd(spotNum, listener);
  }

  /** a spot is no longer available to a listener 
   * @param spotNum the spot identifier
   * @param listener the object holding the spot
   */
  public synchronized void spotUnavailable(int spotNum, AdListener listener, 
    Ad exceptAd) {
    Log.log("spotUnavailable "+spotNum);
    if(!isRegisteredSpot(spotNum)) return;
    removeListenerWaitingForAd(spotNum, listener);
    // exceptAd may be null, in which case only the waiting entry is removed.
    removeAdBeingViewed(listener, exceptAd);
  }

  /** should report a clickthrough
   * @param ad the advertisement that was clicked */
  public void adClicked(Ad ad, String requestedUrl) {
    Log.log("adClicked "+ad+" "+requestedUrl);
    // Reports the click with the ad's id, then opens requestedUrl, which need not equal ad.url.
    Oscar.bosCore.reportEvent(AD_CLICKTHROUGH, ad.id);
    new UrlViewer(requestedUrl);
  }
  // ** end ADAPI methods *************************************************

  // *** UIAPI methods ***************************

  public void updateUserInfo(Nickname uh) {
  }

  public void updateUserEvil(String uh, int evilAmount) {
  }

  public void updateRate() {
  }

  public void setEnabled(boolean men) {
  }

  public void connect() {
  }

  public void disconnect() {
  }

  // *** end UIAPI methods ***********************

  // *** ModuleAPI methods ***********************
  public int id() {
    return 1;
  }

  public int version() {
    return 1;
  }

  public String getModuleName() {
    // Resolves to getName(), "AdCLI".
    return getName();
  }

  public FolderInfo[] configure(SetupUI setup) {
    return null;
  }

  public PropertySheet getPropertySheet(FolderInfo finfo, SetupUI setup) {
    return null;
  }

  public void exportProperties(KeyBindings cmdArgs, KeyBindings settings) {
  }

  public void importProperties(KeyBindings cmdArgs, KeyBindings settings, KeyBindings version, boolean copy) {
  }

  /**returns false if there was a problem and we can't initialize */
  public boolean initiate(Vector errors, KeyBindings cmdArgs) {
    return true; // success
  }

  public void shutdown() {
  }

  public String getName() {
    return "AdCLI";
  }

  public String getDisplayName() {
    return "Ad UI";
  }
}
