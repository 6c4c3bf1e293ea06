package component;

import java.awt.Font;
import java.util.Date;
import java.util.Vector;

import main.BOSCore;
import main.BuddyAPI;
import main.Nickname;
import main.Oscar;
import main.Permissions;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.PropertySheet;

import util.ItemChecker;
import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerListener;

/**
 * This component handles updating, looking up, adding and maintaining buddy
 * lists.  It also maintains the buddy list on the server when changes occur.
 * <p>
 * It has the following components:
 * <p>
 * <ul>
 * <li>BuddyUI - UI to display the buddy list
 * <li>BuddyList - Buddy list of User objects
 * <li>KeyBindings - Configuration information; each buddy list stored as a
 *     group of tokens, preferences ("Buddy.Prefs") stored as a separate set of
 *     tokens.
 * </ul>
 */
public class BuddyCore implements Tool, BuddyAPI, ItemChecker, TimerListener {
  public static final String BUDDY_NAME = "Buddy List";
  private static final String MODULE = "BuddyCore";

  // default max number of buddies
  private static int DEFAULT_MAX_BUDDIES = 10;

  // default max number of watchers
  private static int DEFAULT_MAX_WATCHERS = 10;

  // timer event type
  private static int LOGIN_STATUS_ALARM = 1;

  private BOSCore bosCore;
  private Tools tools;
  private BuddyUI buddyUI;
  private boolean enabled = false;
  private int maxBuddies;
  private int maxWatchers;

  private KeyBindings buddyListsConfig;
  protected KeyBindings buddyListPrefs;
  protected BuddyList[] buddyLists;
  /**
   * Used both as the alarm period and as the login-status window.
   */
  protected long Timeout = 1*60*1000;  // one minute
  private long logonTime;
  private BuddyAttribute buddyAttribute;

  // preferences to save
  public static String SOUND_LOGON = "loginSound";
  public static String SOUND_LOGOFF = "logoutSound";
  public static String SHOW_CLASS = "showClass";
  public static String SHOW_EVIL = "showEvil";
  public static String SHOW_IDLE_TIME = "showIdleTime";
  public static String SHOW_SIGNON_TIME = "showSignonTime";

  // keys to keyBindings
  public static String BUDDY_LIST_KEY = "Buddy.List";
  public static String BUDDY_PREFS_KEY = "Buddy.Prefs";

  public static String FONT_NAME_KEY = "Buddy.font.name";
  public static String FONT_STYLE_KEY = "Buddy.font.style";
  public static String FONT_SIZE_KEY = "Buddy.font.size";

  public static String TEXT_FGCOLOR_KEY = "Buddy.textFgColor";
  public static String TEXT_BGCOLOR_KEY = "Buddy.textBgColor";

  /**
   * Constructor.
   */
  public BuddyCore(BOSCore bosCore, Tools tools) {
    this.bosCore = bosCore;
    this.tools = tools;
    tools.register(getName(), this);

    buddyListsConfig = loadBuddyLists();
    buddyLists = getBuddyListsFromKeyBindings(buddyListsConfig);
    buddyListPrefs = loadPreferences();

    maxBuddies = DEFAULT_MAX_BUDDIES;
    maxWatchers = DEFAULT_MAX_WATCHERS;

    setBuddyAttribute();
  }

  /**
   * Add buddies to the server list.
   */
  public void addBuddies(Vector newbies) {
    String[] buddies = new String[newbies.size()];

    // Only the name field is sent; an empty vector sends nothing to the server.
    for (int i = 0; i < buddies.length; i++)
      buddies[i] = new String(((User)newbies.elementAt(i)).name);

    // add them
    if (buddies.length > 0)
      bosCore.addBuddies(buddies);
  }

  /**
   * Check to see if a buddy is on the buddy list.  This call is used to
   * validate buddy names coming from the server and the client.
   *
   * @param name Buddy name.
   * @param list Buddy list to search for buddy name.
   * @return True if found, false otherwise.
   */
  public boolean buddyOnList(String name, User [] list) {
    boolean bValidBuddy = false;

    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        // Normalizing inside the loop gives the same value each pass; a null list or an empty one
        // returns false.
        String onMe = Nickname.normalize(name);
        // status 3 marks a deleted buddy
        if ((list[i].status != 3) &&
            onMe.equals(list[i].name())) {
          bValidBuddy = true;
          break;
        }
      }
    }

    return bValidBuddy;
  }

  /**
   * Delete buddies from the server list.
   */
  public void deleteBuddies(Vector oldbies) {
    String[] buddies = new String[oldbies.size()];

    for (int i = 0; i < buddies.length; i++)
      buddies[i] = new String(((User)oldbies.elementAt(i)).name);

    // delete them
    if (buddies.length > 0)
      bosCore.deleteBuddies(buddies);
  }

  /**
   * Fill in all the allowed classes.
   */
  private int[] getAllowedClasses(Permissions perms) {
    int count = 0;

    // find out how big
    if (perms.permitDT) count++;
    if (perms.permitAdmin) count++;
    if (perms.permitAOLUser) count++;
    if (perms.permitOscarPayUser) count++;
    if (perms.permitOscarFreeUser) count++;

    int[] classes = new int[count];

    // fill it in
    int j = 0;
    // Order of the result: DT, admin, user, pay, free, mapped to the class codes 0, 4, 3, 2, 1. An
    // empty permission set gives a zero-length array.
    if (perms.permitDT) classes[j++] = 0;
    if (perms.permitAdmin) classes[j++] = 4;
    if (perms.permitAOLUser) classes[j++] = 3;
    if (perms.permitOscarPayUser) classes[j++] = 2;
    if (perms.permitOscarFreeUser) classes[j++] = 1;

    return classes;
  }

  /**
   * Get the names of all buddies on our buddy lists except the given names.
   */
  public Vector getBuddiesExcluded(Vector names) {
    Vector ret = getAllBuddyNames();
    // With no exclusions the full name vector comes back unchanged.
    if (names == null || ret == null)
      return ret;

    // reverse the search
    int n = names.size();
    int m = ret.size();
    for (int i = 0; i < n; i++) {
      String except = (String)names.elementAt(i);

      // weed out the excepted guy(s)
      for (int j = 0; j < m; j++) {
        // Names are compared in normalized form, so a spelling that normalizes the same still
        // matches.
        if (Nickname.normalize((String)ret.elementAt(j)).equals(
            Nickname.normalize(except))) {
          // Removing every match, not only the first, catches duplicates held on several lists.
          ret.removeElementAt(j);
          // adjust index counters since vector is shrinking
          m--;
          j--;
        }
      }
    }

    return ret;
  }

  /**
   * Get the buddies who are not on the current buddy list from the
   * list of incoming buddies.
   *
   * @param users Array of incoming buddies.
   * @return Vector of new buddies.
   */
  public Vector getBuddiesNotOnList(User[] users) {
    Vector newbies = new Vector();
    User[] buddies = getAllBuddies();

    for (int i = 0; i < users.length; i++) {
      if (!buddyOnList(users[i].name, buddies)) {
        // this guy is not on my buddy list, add to vector
        newbies.addElement(users[i]);
      }
    }

    return newbies;
  }

  /**
   * Retrieve BuddyList objects from KeyBindings.
   */
  public BuddyList[] getBuddyListsFromKeyBindings(KeyBindings bindings) {
    BuddyList[] bl = null;

    int n = bindings.size();

    bl = new BuddyList[n];

    for (int i = 0; i < n; i++) {
      String name = bindings.getKeyAt(i);
      KeyBindings values = bindings.getValuesAt(i);
      bl[i] = new BuddyList(name, values);
    }

    return bl;
  }

  /**
   * Get the buddy name selected in the UI.
   */
  public String getSelectedNickname() {
    return buddyUI.getSelectedNickname();
  }

  /**
   * Get the Buddy UI
   */
  public BuddyUI getUI() {
    return buddyUI;
  }

  /**
   * Get the preference value.
   */
  public boolean getValue(String key, boolean def) {
    String value = buddyListPrefs.getValue(key);
    boolean bValue = def;

    // Any value other than "true" (case ignored) reads as false; only a missing key gives def.
    if (value != null)
      bValue = value.equalsIgnoreCase("true");

    return bValue;
  }

  /**
   * Put BuddyList objects to KeyBindings.
   */
  private void putBuddyListsToKeyBindings(BuddyList[] bl, KeyBindings bindings) {
    for (int i = 0; i < bl.length && bl[i] != null; i++) {
      // A deleted list is removed by its old name, since its stored key has not yet moved.
      if (bl[i].change == BuddyList.DELETED)
        bindings.deleteKey(bl[i].oldName());
      else {
        // Values are written under the old name first; a rename then moves them to the new key.
        // Writing under the new name directly would leave the old key behind.
        bindings.setValues(bl[i].oldName(), bl[i].toKeyBindings());

        // change key if renamed
        if (bl[i].renamed()) {
          KeyBindings kb = bindings.getValues(bl[i].oldName());
          bindings.deleteKey(bl[i].oldName());
          bindings.setValues(bl[i].name(), kb);
        }
      }
    }
  }

  /**
   * Update user permissions.
   */
  private void makePermissionsUpdate(Vector names, int[] classes) {
    long logTime = new Date().getTime();

    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].makePermissionsUpdate(logTime, names, classes);
  }

  /**
   * Initialize buddy lists.  Set all buddies to log in at logon time.
   */
  private void initializeBuddyLists() {
    long logTime = new Date().getTime();

    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].initialize(logTime);
  }

  /**
   * Load buddy list from configuration.
   */
  public KeyBindings loadBuddyLists() {
    KeyBindings values = Oscar.config.getKeyBindingsOrAdd(BUDDY_LIST_KEY);

    return values;
  }

  /**
   * Load buddy preferences from configuration.
   */
  public KeyBindings loadPreferences() {
    KeyBindings values = Oscar.config.getKeyBindingsOrAdd(BUDDY_PREFS_KEY);

    return values;
  }

  /**
   * Mark buddies offline using just the names.
   */
  public void markBuddiesOfflineByName(Vector names) {
    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].markBuddiesOfflineByName(names);
  }

  /**
   * Print debugging info, all buddy lists.
   */
  public void printBuddyLists() {
    for (int i = 0; i < buddyLists.length; i++)
      Log.log(MODULE, Log.DB0, "   " + buddyLists[i]);
  }

  /**
   * Save an edited buddy list to configuration manager.
   * <p>
   * This call is used during runtime to modify an existing buddy list.  It
   * will add the "added" buddies and delete the "deleted" buddies from the
   * designated buddy list.  If the module is enabled, changes are committed
   * to the server.
   *
   * @param newName New buddy list name.
   * @param oldName Old buddy list name.
   * @param deleted True if buddy list is being deleted.
   * @param added Buddies to add to buddy list.
   * @param removed Buddies to remove from buddy list.
   */
  public void saveEditedBuddyList(String newName, String oldName,
      boolean deleted, User[] added, User[] removed) {
    // add buddies that are not on the list
    if (enabled && (added != null))
      addBuddies(getBuddiesNotOnList(added));

    // delete entry from buddy lists
    User[] deleteList = updateBuddyList(newName, oldName, deleted, added,
        removed);

    // save changes
    putBuddyListsToKeyBindings(buddyLists, buddyListsConfig);
    Oscar.saveConfiguration();

    // remove buddies that are no longer on any list
    if (enabled && (deleteList != null))
      deleteBuddies(getBuddiesNotOnList(deleteList));

    // update ui if module is enabled
    if (enabled)
      buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  /**
   * Save multiple edited buddy lists to configuration manager.
   * <p>
   * Arrays passed in for new names, old names, deleted flags, added and
   * removed buddies are aligned, so the parameters must be populated as such.
   *
   * @param newNames New buddy list names.
   * @param oldNames Old buddy list names.
   * @param deleteds True if buddy list is being deleted.
   * @param addedVectors Buddies added to buddy list.
   * @param removedVectors Buddies removed from buddy list.
   */
  public void saveEditedBuddyLists(String[] newNames, String[] oldNames,
      boolean[] deleteds, Vector[] addedVectors, Vector[] removedVectors) {
    User[] added, removed;

    for (int i = 0; i < newNames.length; i++) {
      added = User.toUsers(addedVectors[i]);
      removed = User.toUsers(removedVectors[i]);

      // update buddy list
      saveEditedBuddyList(newNames[i], oldNames[i], deleteds[i], added,
          removed);
    }
  }

  /**
   * Save buddy preferences.
   */
  public boolean savePreferences() {
    // display colors could have changed, refresh ui if the module is enabled
    markAllBuddiesChanged();
    // The buddies are marked changed first, so the redraw covers every one, not just those changed
    // since the last clear.
    if (enabled)
      buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();

    return Oscar.saveConfiguration();
  }

  /**
   * Clear buddy list changes.
   */
  private void clearBuddyListChanges() {
    // Deleted lists are kept until this point so that putBuddyListsToKeyBindings can remove their
    // keys first; callers must persist before clearing.
    int deleted = 0, i = 0;

    // clear the changes on the regular lists
    for (i = 0; i < buddyLists.length; i++) {
      // Only surviving lists have their changes cleared with Timeout. Deleted ones are counted and
      // then dropped.
      if (buddyLists[i].change != BuddyList.DELETED)
        buddyLists[i].clearChanges(Timeout);
      else
        deleted++;
    }

    if (deleted > 0) {
      // condense the buddy lists (removing the deleted ones) if need be
      int n = buddyLists.length - deleted;
      BuddyList[] bl = new BuddyList[n];
      int j = 0;

      // The j < n bound stops the copy once the n surviving lists are placed, so later entries are
      // never read.
      for (i = 0; (i < buddyLists.length) && (j < n); i++) {
        if (buddyLists[i].change != BuddyList.DELETED)
          bl[j++] = buddyLists[i];
      }

      buddyLists = bl;
    }
  }

  /**
   * Mark all buddies as changed.
   * <p>
   * This will force an update to the user interface, should be used when
   * changing elements like the buddy font, display colors, etc.
   */
  private void markAllBuddiesChanged() {
    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].markAllBuddiesChanged();
  }

  /**
   * Mark all buddies offline.
   */
  private void markAllBuddiesOffline() {
    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].markAllBuddiesOffline();
  }

  /**
   * Set buddy attribute.
   */
  private final void setBuddyAttribute() {
    int size = 12;

    buddyAttribute = new BuddyAttribute();

    // set the buddy attribute for font
    String value = Oscar.config.getValue(FONT_NAME_KEY);
    if (value != null)
      buddyAttribute.fontName = value;
    value = Oscar.config.getValue(FONT_STYLE_KEY);
    if (value != null) {
      // Any unknown style string means plain. A missing key keeps the BuddyAttribute default.
      if (value.equalsIgnoreCase("bold"))
        buddyAttribute.fontStyle = Font.BOLD;
      else if (value.equalsIgnoreCase("italic"))
        buddyAttribute.fontStyle = Font.ITALIC;
      else if (value.equalsIgnoreCase("bold italic"))
        buddyAttribute.fontStyle = Font.BOLD | Font.ITALIC;
      else
        buddyAttribute.fontStyle = Font.PLAIN;
    }
    value = Oscar.config.getValue(FONT_SIZE_KEY);
    // parseInt throws on non-numeric text; the range check below only handles numbers.
    if (value != null)
      size = Integer.parseInt(value);
    // Sizes outside 8..24, including a parsed 0 or 100, fall back to 12.
    if ((size < 8) || (size > 24))
      size = 12;
    buddyAttribute.fontSize = size;

    // set the buddy attribute for foreground color
    value = Oscar.config.getValue(TEXT_FGCOLOR_KEY);
    if (value != null)
      buddyAttribute.textFgColor = IUtil.getColorFromString(value);

    // set the buddy attribute for background color
    value = Oscar.config.getValue(TEXT_BGCOLOR_KEY);
    if (value != null)
      buddyAttribute.textBgColor = IUtil.getColorFromString(value);
  }

  /**
   * Respond to attribute change.
   * <p>
   * This method is used to change the font/font color settings for the
   * buddy list.
   */
  public void attributeChanged() {
    if (buddyUI != null)
      buddyUI.setBuddyAttribute(buddyAttribute);
  }

  /**
   * Get the attribute used to display the buddy user interface.
   */
  public BuddyAttribute getBuddyAttribute() {
    return buddyAttribute;
  }

  /**
   * Get all buddies.  Look through all the buddy lists and return an array of
   * all the buddies in total.
   * <p>
   * @return Array of all buddies.
   */
  public User[] getAllBuddies() {
    int tot = 0, i = 0, j = 0, k = 0;
    User[] buddies;

    // find size
    for (i = 0; i < buddyLists.length; i++)
      tot += buddyLists[i].size();

    // Sized by BuddyList.size(). If getBuddies returns fewer, the tail holds nulls. The total
    // counts deleted buddies too, unlike getAllBuddyNames.
    User[] ret = new User[tot];

    for (i = 0; i < buddyLists.length; i++) {
      buddies = buddyLists[i].getBuddies();

      if (buddies != null) {
        for (k = 0; k < buddies.length; k++)
          ret[j++] = buddies[k];
      }
    }

    return ret;
  }

  /**
   * Get all buddy names.  Look through all the buddy lists and return a
   * vector of all the buddy names in total.
   * <p>
   * @return Vector of all buddies.
   */
  public Vector getAllBuddyNames() {
    int i = 0, j = 0;
    User[] buddies;
    Vector buddyNames = new Vector();

    for (i = 0; i < buddyLists.length; i++) {
      buddies = buddyLists[i].getBuddies();

      if (buddies != null) {
        // Add buddy names, but not those marked deleted (status 3)
        for (j = 0; j < buddies.length; j++) {
          if (buddies[j].status != 3)
            buddyNames.addElement(buddies[j].name());
        }
      }
    }

    return buddyNames;
  }

  /**
   * Get buddies for a certain buddy list.
   *
   * @param name Buddy list name.
   * @return Buddies for this buddy list.
   */
  public User[] getBuddies(String name) {
    BuddyList bl = getBuddyList(name);

    User[] buddies = null;

    if (bl != null)
      buddies = bl.getBuddies();

    return buddies;
  }

  /**
   * Get the buddy by name from the buddy lists.
   *
   * @param name Buddy name.
   * @return User object populated with the buddy info.
   */
  public User getBuddy(String name) {
    User buddy = null;

    for (int i = 0; i < buddyLists.length; i++) {
      buddy = buddyLists[i].getBuddy(name);
      if (buddy != null)
        break;
    }

    return buddy;
  }

  /**
   * Get buddy names for a certain buddy list.
   *
   * @param name Buddy list name.
   * @return Buddy names for this buddy list.
   */
  public String[] getBuddyNames(String name) {
    BuddyList bl = getBuddyList(name);

    String[] names = null;

    if (bl != null)
      names = bl.getBuddyNames();

    return names;
  }

  /**
   * Get buddy names of a certain buddy list as a vector.
   *
   * @param name Buddy list name.
   * @return Vector of buddy names, null if the list is missing or empty.
   */
  public Vector getBuddyVector(String name) {
    Vector nv = null;
    String b[] = getBuddyNames(name);

    // set vector with buddy names
    if ((b != null) && (b.length > 0)) {
      // An empty list returns null, not an empty vector, so callers must check.
      nv = new Vector(b.length);
      for (int i = 0; i < b.length; i++)
        nv.addElement(b[i]);
    }

    return nv;
  }

  /**
   * Get a buddy list by name.
   *
   * @param name Buddy list name.
   * @return Buddy list associated with this name. Null if name not found.
   */
  public BuddyList getBuddyList(String name) {
    BuddyList bl = null;

    if (buddyLists != null) {
      for (int i = 0; i < buddyLists.length; i++) {
        // The first list with an exact, case-sensitive name match wins. Deleted lists not yet
        // dropped can still be found.
        if (buddyLists[i].name().equals(name)) {
          bl = buddyLists[i];
          break;
        }
      }
    }

    return bl;
  }

  /**
   * Get buddy lists
   * <p>
   * @return BuddyList[] array
   */
  public BuddyList[] getBuddyLists() {
    return buddyLists;
  }

  /**
   * Delete a buddy list.
   *
   * @param name Buddy list name.
   */
  public void deleteBuddyList(String name) {
    BuddyList bl = getBuddyList(name);

    if (bl != null) {
      // Only marks the list and its buddies. Nothing is persisted or pruned until the lists are
      // saved and cleared.
      bl.change = BuddyList.DELETED;
      User[] buddies = bl.getBuddies();

      if (buddies != null) {
        // mark each buddy of the list deleted
        for (int i = 0; i < buddies.length; i++)
          buddies[i].markDeleted();
      }
    }
  }

  /**
   * Get buddy list names, except those deleted.
   *
   * @return String[] of list names.
   */
  public String[] getBuddyListNames() {
    if (buddyLists == null)
      return null;

    int i, count;

    for (i = 0, count = 0; i < buddyLists.length; i++) {
      if (buddyLists[i].change != BuddyList.DELETED)
        count++;
    }

    String[] names = null;

    if (count > 0) {
      names = new String[count];
      i = 0;
      count = 0;
      // Copies names of lists not marked deleted, in list order. Null when none remain.
      while ((count < names.length) && (i < buddyLists.length)) {
        if (buddyLists[i].change != BuddyList.DELETED)
          names[count++] = new String(buddyLists[i].name());
        i++;
      }
    }

    return names;
  }
  
  /**
   * Update a buddy list.
   *
   * @param newName New buddy list name, same as old if no rename.
   * @param oldName Old buddy list name.
   * @param deleted True if the buddy list is marked as deleted.
   * @param added Array of the buddies that were added.
   * @param removed Array of the buddies that were removed.
   * @return The removed buddies, or all buddies of the list if the
   *         selected buddy list is deleted.
   */
  public User[] updateBuddyList(String newName, String oldName,
      boolean deleted, User[] added, User[] removed) {
    // search for buddy list to update
    BuddyList bl = getBuddyList(oldName);

    if (bl != null) {
      // found buddy list, update it
      if (deleted) {
        bl.change = BuddyList.DELETED;
        // On deletion the return value becomes every buddy of the list, replacing the removed
        // argument, so the caller can prune the server.
        removed = bl.getBuddies();

        if (removed != null) {
          for (int i = 0; i < removed.length; i++)
            removed[i].markDeleted();
        }
      }
      else {
        // rename if need be
        if (newName != null) {
          if (!newName.equals(oldName))
            bl.rename(newName);
        }

        // add new buddies
        bl.addBuddies(added);

        // remove buddies
        bl.deleteBuddies(removed);
      }
    }
    else if (!deleted) {
      // add new buddy list to the configuration
      BuddyList[] nbl = new BuddyList[buddyLists.length + 1];
      int i = 0;
      for (i = 0; i < buddyLists.length; i++)
        nbl[i] = buddyLists[i];
      // After the copy loop i equals the old length, so the new list takes the last slot.
      nbl[i] = new BuddyList(newName);

      // add buddies to new list
      nbl[i].addBuddies(added);

      buddyLists = nbl;
    }

    return removed;
  }

  /**
   * Update buddy lists for the new permissions.
   */
  public void updateBuddyLists(Permissions perm) {
    int[] classes = getAllowedClasses(perm);
    Vector names;

    if (perm.isPermit) {
      // find out who is currently under permit
      if ((perm.names != null) && (perm.names.size() > 0)) {
        // add these permitted guys
        makePermissionsUpdate(perm.names, classes);

        // find out the users who are not on the permit list and show offline
        markBuddiesOfflineByName(getBuddiesExcluded(perm.names));
      }
      else {
        // nobody permitted, show everyone but myself offline
        names = new Vector(1);
        names.addElement(Oscar.nickname);
        markBuddiesOfflineByName(getBuddiesExcluded(names));
      }
    }
    else {
      // find out who is currently under xpermit
      if ((perm.names != null) && (perm.names.size() > 0)) {
        // remove these xpermitted guys
        markBuddiesOfflineByName(perm.names);
        // Everyone except the blocked names gets the permission update.
        makePermissionsUpdate(getBuddiesExcluded(perm.names), classes);
      }
      else
        makePermissionsUpdate(getAllBuddyNames(), classes);
    }

    // update the ui if the module is enabled
    if (enabled)
      buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  ////////////////BuddyAPI methods///////////////////

  /**
   * Update logged in buddies.
   *
   * @param nicks Array of Nickname objects that are now online.
   */
  public void buddiesArrived(Nickname[] nicks) {
    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].buddiesArrived(nicks, Timeout);

    // refresh the buddy ui
    buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  /**
   * Update logged off buddies.
   *
   * @param nicks Array of Nickname objects that are now offline.
   */
  public void buddiesDeparted(Nickname[] nicks) {
    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].buddiesDeparted(nicks, Timeout);

    // refresh the buddy ui
    buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  /**
   * Get the names of all buddies on all buddy lists as a string array.
   */
  public String[] getBuddyList() {
    int tot = 0, i = 0, j = 0, k = 0;
    User[] buddies;

    // find size
    for (i = 0; i < buddyLists.length; i++)
      tot += buddyLists[i].size();

    String[] names = new String[tot];

    for (i = 0; i < buddyLists.length; i++) {
      buddies = buddyLists[i].getBuddies();

      // A group created empty has no buddies array; the j < tot bound keeps the copy within the
      // sized array.
      for (k = 0; (buddies != null) && (k < buddies.length) && (j < tot); k++)
        names[j++] = new String(buddies[k].name);
    }

    return names;
  }

  /**
   * Set the maximum number of buddies.
   *
   * @param max Maximum number of buddies.
   */
  public void setMaxBuddies(int max) {
    this.maxBuddies = max;
  }

  ///////////////CoreAPI and EventListener methods///////////////

  public void connect() {
  }

  public void disconnect() {
    // make all buddies offline
    markAllBuddiesOffline();

    // update buddy ui
    buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  // module enabled or disabled
  public void setEnabled(boolean enable) {
    enabled = enable;
  }

  public void service() {
  }

  // rate indicator updated
  public void updateRate() {
  }

  // evil level of some user changed
  public void updateUserEvil(String name, int change) {
    for (int i = 0; i < buddyLists.length; i++)
      buddyLists[i].updateBuddyEvil(name, change);

    // refresh the buddy ui
    buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  // got user info
  public void updateUserInfo(Nickname nickname) {
    String name = Nickname.normalize(nickname.nickname);

    // Buddy info is updated only when the nickname is the user's own, compared in normalized form.
    if ((name != null) && name.equals(Nickname.normalize(Oscar.nickname))) {
      // update my info
      for (int i = 0; i < buddyLists.length; i++)
        buddyLists[i].updateBuddyInfo(nickname);
    }

    // refresh the buddy ui
    buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();
  }

  // ItemChecker methods
  
  /**
   * Check if item is valid.
   */
  public boolean validItem(String name, boolean showWarning) {
    boolean bValid = true;

    if (Oscar.validateNickname(name) == null) {
      if (showWarning)
        ChoiceUI.newChoiceUI("Invalid Buddy Name", 
          "You entered \"" + name + "\" which is not a valid " +
          "name for a buddy. Make sure you use only letters, " +
          "numbers and spaces for buddy names and that each " +
          "name is at least 3 non-space characters in length.",
          Oscar.WARNING_SOUND);

      bValid = false;
    }

    return bValid;
  }

  // tool methods
  public String getDisplayName() {
    return BUDDY_NAME;
  }

  public String getName() {
    return BUDDY_NAME;
  }

  public int id() {
    return 1;
  }

  public int version() {
    return 1;
  }

  public String getModuleName() {
    return getName();
  }

  // SetupUIComponent methods
  public FolderInfo[] configure(SetupUI ui) {
    // The folder ids 0..2 here must match the cases in getPropertySheet.
    FolderInfo[] propertyPages = new FolderInfo[3];

    propertyPages[0] = new FolderInfo(this, 0, getDisplayName(), "List");
    propertyPages[1] = new FolderInfo(this, 1, getDisplayName(), "General");
    propertyPages[2] = new FolderInfo(this, 2, getDisplayName(), "Visual");

    return propertyPages;
  }

  public PropertySheet getPropertySheet(FolderInfo pi, SetupUI ui) {
    int id = pi.getFolderId();
    PropertySheet sheet = null;

    switch (id) {
      case 0:
        // Buddy list property page
        sheet = new BuddyListProps(this, ui);
        break;
      case 1:
        // General property page
        sheet = new BuddyGeneralProps(this, ui);
        break;
      case 2:
        // Visual property page
        sheet = new BuddyWindowProps(this, ui);
        break;
      // Unknown ids give a null sheet.
      default :
        // nothing
        break;
    }

    return sheet;
  }

  // get properties from the current bindings and place in export binding
  public void exportProperties(KeyBindings current, KeyBindings exp) {
    // put buddy lists to export
    Vector values = exp.getValues(BUDDY_LIST_KEY);
    if ((buddyLists.length > 0) && (values != null) && (values.size() > 0)) {
      // Sized from the requested names, not the matches. The matches fill it from the front, and
      // putBuddyListsToKeyBindings stops at the first empty slot.
      BuddyList[] bl = new BuddyList[values.size()];
      int k = 0;

      for (int i = 0; i < buddyLists.length; i++) {
        if (values.contains(buddyLists[i].name()))
          bl[k++] = buddyLists[i];
      }

      putBuddyListsToKeyBindings(
        bl, current.addKeyBindings(BUDDY_LIST_KEY));
    }

    // put buddy properties to export, if true
    String prefs = exp.getValue(BUDDY_PREFS_KEY);
    // Preferences are exported only when the export binding holds a true value for
    // BUDDY_PREFS_KEY; a missing entry skips them.
    if ((prefs == null) || !JUtil.isTrue(prefs) || (buddyListPrefs == null))
      return;

    KeyBindings op = current.addKeyBindings(BUDDY_PREFS_KEY);

    for (int i = 0; i < buddyListPrefs.size(); i++) {
      String key = buddyListPrefs.getKeyAt(i);
      String value = buddyListPrefs.getValue(key);

      if ((value != null) && (value.length() > 0))
        op.setValue(key, value);
    }
  }

  // (KeyBindings orig, KeyBindings saved, KeyBindings import)
  public void importProperties(KeyBindings orig, KeyBindings saved,
      KeyBindings imp, boolean overwriteBindings) {
    KeyBindings kb = null;

    // set original values from current
    kb = Oscar.config.getKeyBindings(BUDDY_LIST_KEY);
    // Current settings are copied to saved only when not overwriting.
    if (!overwriteBindings && (kb != null))
      saved.setValues(BUDDY_LIST_KEY, kb);

    kb = Oscar.config.getKeyBindings(BUDDY_PREFS_KEY);
    if (!overwriteBindings && (kb != null))
      saved.setValues(BUDDY_PREFS_KEY, kb);

    // import all buddy lists
    kb = orig.getKeyBindings(BUDDY_LIST_KEY);
    // A source with no buddy lists still has its preferences imported below.
    BuddyList[] bl = (kb == null) ? new BuddyList[0] : getBuddyListsFromKeyBindings(kb);

    // import specified buddy lists
    Vector values = imp.getKeyBindings(BUDDY_LIST_KEY);
    if ((bl.length > 0) && (values != null) && (values.size() > 0)) {
      // Same sizing as in exportProperties: a requested name that matches no list leaves an
      // empty slot at the end.
      BuddyList[] nbl = new BuddyList[values.size()];
      int k = 0;

      for (int i = 0; i < bl.length; i++) {
        if (values.contains(bl[i].name()))
          nbl[k++] = bl[i];
      }

      putBuddyListsToKeyBindings(
          nbl, saved.addKeyBindings(BUDDY_LIST_KEY));
    }

    // import buddy properties, if true
    String prefs = imp.getValue(BUDDY_PREFS_KEY);
    kb = orig.getKeyBindings(BUDDY_PREFS_KEY);

    // This reads as ((prefs != null) && !isTrue(prefs)) || (kb == null): a missing prefs entry
    // imports the preferences, unlike exportProperties, which skips them when prefs is null.
    if ((prefs != null) && !JUtil.isTrue(prefs) || (kb == null))
      return;

    for (int i = 0; i < kb.size(); i++) {
      String key = kb.getKeyAt(i);
      // addKeyBindings is called on every pass; the loop relies on it returning the same set each
      // time, so the values gather in one place.
      KeyBindings op = saved.addKeyBindings(BUDDY_PREFS_KEY);
      String value = kb.getValue(key);

      if ((value != null) && (value.length() > 0))
        op.setValue(key, value);
    }
  }

  // Service methods
  public boolean initiate(Vector params, KeyBindings config) {
    // get time of logon
    logonTime = new Date().getTime();

    // instantiate our UI class
    if (buddyUI == null) {
      buddyUI = new BuddyUI(this, tools);
      buddyUI.setBuddyAttribute(buddyAttribute);
    }

    // Lists are initialized before the first update, so the UI shows logon-time state.
    initializeBuddyLists();

    // refresh ui
    buddyUI.update();

    // clear buddy list changes
    clearBuddyListChanges();

    // set timer to timeout login status
    setLoginStatusAlarm();
    
    return true;
  }

  public void shutdown() {
    Log.log(MODULE, Log.INFO, "got shutdown.");
  }

  /**
   * Decide whether a user needs to be timed out.  Checks the last
   * logged in user time and if it is between the timeout value and twice
   * the timeout value, then the user status should be checked.
   *
   * @param user User to check for timeout.
   * @param logTime Current time.
   *
   * @return True if user needs to be timed out, false otherwise.
   */
  private boolean doTimeout(User user, long logTime) {
    boolean timeout = false;

    // Only status 0 or 1 can time out. The window is (Timeout, 2*Timeout]: with Timeout of 60000
    // ms, a buddy logged 90000 ms ago is flagged, one logged 130000 ms ago is not, so each buddy
    // is flagged on about one alarm only.
    if (((user.status == 1) || (user.status == 0)) &&
        ((logTime - user.logTime) > Timeout) &&
        ((logTime - user.logTime) <= (2 * Timeout)))
      timeout = true;

    return timeout;
  }

  /**
   * Set login status alarm at one-minute interval.
   */
  private void setLoginStatusAlarm() {
    // One-shot event; timeoutLoginStatus re-arms it after each firing, so dropping that call stops
    // the periodic check. The long Timeout is cast to int milliseconds.
    Timer.createEvent("System", this, LOGIN_STATUS_ALARM, null, (int)Timeout);
  }

  // Timer methods
  public void timerEvent(String timerName, int type, Object obj) {
    if (type == LOGIN_STATUS_ALARM)
      timeoutLoginStatus();
  }

  /**
   * Timeout login status if it been past set interval.
   */
  private void timeoutLoginStatus() {
    long logTime = new Date().getTime();

    // go through the buddy lists and mark buddies changed whose
    // login status has timed out
    for (int i = 0; i < buddyLists.length; i++) {
      User buds[] = buddyLists[i].getBuddies();
      if (buds != null) {
        for (int j = 0; j < buds.length; j++) {
          // Only the changed flag is set, so the update below redraws timed-out buddies.
          if (doTimeout(buds[j], logTime))
            buds[j].changed = true;
        }
      }
    }

    // do a real update
    buddyUI.update();

    // refresh the timer
    setLoginStatusAlarm();
  }
}
