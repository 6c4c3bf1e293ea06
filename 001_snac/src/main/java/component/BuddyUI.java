/*
 * Shows the buddy list by passing the core's group and buddy changes to a BuddyDisplay built with
 * icons loaded at construction. On each update pass, every group's rename, creation, count update
 * or deletion is applied first, and then each changed buddy goes through updateBuddy. That method
 * picks add, update or delete from the buddy's status and how recently it logged on or off, and
 * plays the arrival or departure sound when enabled.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.util.Date;
import java.util.Vector;

import main.Oscar;

import uiutil.IUtil;

// Class:   BuddyUI
//
// Usage:   Displays the buddy list to the user
//

class BuddyUI extends Container
{
  private static String MODULE = "BuddyUI";

  private BuddyCore core;
  private Tools tools;

  private BuddyDisplay buddyDisplay;

  private boolean showClass;
  private boolean showEvil;
  private boolean showIdleTime;
  private boolean showSignonTime;

  private Image[] classIcons;
  private Image[] logIcons;

  public BuddyUI(BuddyCore core, Tools tools)
  {
    this.core = core;
    this.tools = tools;

    // Load icons
    classIcons = Oscar.images.getImages(
      core, Oscar.images.CLASS_ICON_FILES, this, true);
    logIcons = Oscar.images.getImages(
      core, Oscar.images.LOG_ICON_FILES, this, false);

    setLayout(new BorderLayout());

    add("Center", buddyDisplay = new BuddyDisplay(
      core, 
      12, 
      classIcons,
      logIcons
    ));
  }


  public String getSelectedNickname()
  {
    return buddyDisplay.getSelectedNickname();
  }


  /**
   * Synchronized so that two passes over the core's lists never interleave their display changes.
   */
  public synchronized void update()
  {
    BuddyList[] blists = core.getBuddyLists();
    BuddyList blist;
    User[] buddies;
    long time;

    for (int i=0; i<blists.length; i++)
    {
      blist = blists[i];
      buddies = blist.getBuddies();

      // A rename is applied before the change type is checked, so a group that is both renamed and
      // updated is found under its new name.
      if (blist.renamed())
        buddyDisplay.renameBuddyList(
          blist.oldName(), blist.name(), 
          blist.getBuddiesOnline(), blist.getBuddiesTotal()
        );

      if (blist.change == BuddyList.CREATED)
        buddyDisplay.addBuddyList(blist.name(), blist.getBuddiesOnline(), blist.getBuddiesTotal());
      else if (blist.change == BuddyList.UPDATED)
        buddyDisplay.updateBuddyListCount(blist.name(), blist.getBuddiesOnline(), blist.getBuddiesTotal());
      else if (blist.change == BuddyList.DELETED) 
        buddyDisplay.deleteBuddyList(blist.oldName());

      // All buddies of one group are judged against the same current time.
      time = (new Date()).getTime();
      if (buddies != null)
      {
        for (int i2=0; i2<buddies.length; i2++)
          if (buddies[i2].changed)
          {
            updateBuddy(blist.name(), buddies[i2], time, core.Timeout);
          }
      }
    }
  }


  // Status 3 is a deleted buddy, 1 is online, 0 is offline.
  // The log state passed to the display is 1 for a recent logon,
  // 0 otherwise, and -1 for a recent logoff.
  public void updateBuddy(
    String blistname, User buddy, 
    long currentTime, long timeout
  ) {
    Vector v = null;
    boolean ret = false;
    int loggedOn = 0;

    if (buddy.status == 3) 
    {
      ret = buddyDisplay.deleteBuddy(blistname, buddy.name);
    }
    else if (buddy.status == 1)
    {
      // For example, with a logTime 30 seconds ago and a 60 second timeout, the logon counts as
      // recent and is shown with log state 1.
      if ((currentTime - buddy.logTime) < timeout)
        loggedOn = 1;

      ret = buddyDisplay.addBuddy(blistname, buddy, loggedOn);

      if (ret && loggedOn == 1 && 
          core.getValue(BuddyCore.SOUND_LOGON, true))
      {
        IUtil.playSound(core, "Budarriv");
      }
    }
    else if (buddy.status == 0)
    {
      // A recent logoff stays visible with log state -1; an older one removes the buddy from the
      // display.
      if ((currentTime - buddy.logTime) < timeout)
      {
        ret = buddyDisplay.updateBuddy(blistname, buddy, -1) != null;
        if (ret && core.getValue(BuddyCore.SOUND_LOGOFF, true))
          IUtil.playSound(core, "Budleave");
      }
      else
        ret = buddyDisplay.deleteBuddy(blistname, buddy.name);
    }

    // When the status branch made no change to the display, the changed buddy is still updated in
    // place with its recent-logon state.
    if (!ret && buddy.changed)
    {
      if ((currentTime - buddy.logTime) < timeout)
        loggedOn = 1;

      v = buddyDisplay.updateBuddy(blistname, buddy, loggedOn);

      // The arrival sound plays here only when the display returned a non-empty vector for a
      // recent logon.
      if (loggedOn == 1 && v != null && v.size() > 0 &&
          core.getValue(BuddyCore.SOUND_LOGON, true))
      {
        IUtil.playSound(core, "Budarriv");
      }
    }
  }


  /**
   * Applies the attribute's font and text colours to the whole display.
   */
  public void setBuddyAttribute(BuddyAttribute aData)
  {
    buddyDisplay.changeAttribute(aData.getFont(), aData.textFgColor, aData.textBgColor);
  }

}
