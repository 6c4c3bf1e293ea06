/*
 * Privacy tool and module: stores permit and deny choices in the "Privacy" config section,
 * converts them to and from Permissions objects, and sends them to the server through BOSCore only
 * while connected. The constructor registers with Tools, migrates keys from the old "Main" section
 * once, and subscribes to BlockEvents on the system bus. setBlock reads the stored Permissions,
 * adds a blocked user to the deny list or removes them from the allow list, and saves through
 * setPermissions, which enforces the list limits, saves, sends and refreshes buddy lists. It also
 * supplies two setup folders and copies its keys on export and import.
 */
package component;

import java.util.Vector;

import main.BOSCore;
import main.Nickname;
import main.Oscar;
import main.PermissionAPI;
import main.Permissions;

import tool.BlockEvent;
import tool.BlockListener;

import uiutil.ChoiceUI;
import uiutil.PropertySheet;

import util.EventBus;
import util.JUtil;
import util.KeyBindings;
import util.Log;

public class Permission implements PermissionAPI, BlockListener
{
  public static final String NAME = "Privacy";
  private static final String MODULE = "Permission";

  /**
   * Both limits start at 20; setMaxPermitDeny can replace them at runtime.
   */
  private static int DEFAULT_MAX_PERMITS = 20;
  private static int DEFAULT_MAX_DENIES = 20;

  private int maxPermits;
  private int maxDenies;

  private BOSCore bos;
  private Tools tools;
  /**
   * Set by connect and cleared by disconnect; while false, sendPermissions and sendPrivacy do
   * nothing.
   */
  private boolean enabled = false;

  public Permission(BOSCore bos, Tools tools)
  {
    this.bos = bos;
    this.tools = tools;
    tools.register(getName(), this);

    maxPermits = DEFAULT_MAX_PERMITS;
    maxDenies = DEFAULT_MAX_DENIES;

    // backwards compatibility
    if (Oscar.config.getKeyBindings(NAME) == null)
    {
      // The Privacy section is created before Main is checked, so even when there is nothing to
      // migrate this block runs at most once.
      KeyBindings p = Oscar.config.addKeyBindings(NAME);

      KeyBindings m = Oscar.config.getKeyBindings("Main");
      if (m != null)
      {
        String permission = m.getValue("permission");
        // Missing mode is treated as deny. Deny with names becomes blockSome, deny with no names
        // allowAll, any other mode allowSome or blockAll. For example deny with names [a, b] gives
        // pref blockSome and blockList [a, b].
        if (permission == null)
          permission = "deny";
        Vector permissionNames = m.getValues("permissionNames");
        Vector permissionClasses = m.getValues("permissionClasses");
        if (permissionClasses == null)
        {
          permissionClasses = new Vector(4);
          permissionClasses.addElement("unregistered");
          permissionClasses.addElement("aol");
          permissionClasses.addElement("oscarPay");
          permissionClasses.addElement("oscarFree");
        }
        int nameCount = permissionNames == null ? 0 : permissionNames.size();

        if (permission.equalsIgnoreCase("deny"))
        {
          if (nameCount > 0) // block some
          {
            p.setValue("pref", "blockSome");
            p.setValues("blockList", permissionNames);
          }
          else // allow all
          {
            p.setValue("pref", "allowAll");
          }
        }
        else
        {
          if (nameCount > 0) // allow some
          {
            p.setValue("pref", "allowSome");
            p.setValues("allowList", permissionNames);
          }
          else // block all
          {
            p.setValue("pref", "blockAll");
          }
        }

        // The old class name "unregistered" is replaced by "trial", appended at the end, so
        // [unregistered, aol] becomes [aol, trial].
        if (permissionClasses.removeElement("unregistered"))
          permissionClasses.addElement("trial");
        p.setValues("allowClassList", permissionClasses);

        // The migrated keys are removed from Main, Main itself is deleted if left empty, and the
        // config is saved.
        m.deleteKey("permission");
        m.deleteKey("permissionNames");
        m.deleteKey("permissionClasses");
        m.deleteKey("stealth");
        if (m.size() == 0)
          Oscar.config.deleteKey("Main");
        Oscar.saveConfiguration();
      }
    }

    // The BlockEvent class is resolved once and cached in blockEventClass; later constructions
    // reuse it.
    EventBus.joinBus(EventBus.SYSTEM_BUS).addListenerFor(this, blockEventClass != null ? blockEventClass : (blockEventClass = classForName("tool.BlockEvent")));
  }

  public int getMaxPermits()
  {
    return maxPermits;
  }

  public int getMaxDenies()
  {
    return maxDenies;
  }

  // returns Permissions filled in from config
  public Permissions getPermissions()
  {
    KeyBindings p = Oscar.config.getKeyBindings(NAME);
    if (p == null)
      p = Oscar.config.addKeyBindings(NAME);

    boolean permit;
    Vector names;
    // pref maps to a mode and a list: blockAll is permit with no names, allowSome permit with
    // allowList, blockSome deny with blockList, and anything else, including a missing pref, is
    // allowAll, deny with no names. So permit mode with no names lets nobody through.
    String pref = p.getValue("pref");
    if (pref != null && pref.equalsIgnoreCase("blockAll"))
    {
      permit = true;
      names = null;
    }
    else if (pref != null && pref.equalsIgnoreCase("allowSome"))
    {
      permit = true;
      names = p.getValues("allowList");
    }
    else if (pref != null && pref.equalsIgnoreCase("blockSome"))
    {
      permit = false;
      names = p.getValues("blockList");
    }
    else // allowAll
    {
      permit = false;
      names = null;
    }


    // With no stored class list, all four classes are allowed.
    Vector permitClass = p.getValues("allowClassList");
    if (permitClass == null)
    {
      permitClass = new Vector(4);
      permitClass.addElement("trial");
      permitClass.addElement("aol");
      permitClass.addElement("oscarPay");
      permitClass.addElement("oscarFree");
    }

    // The fourth class flag is passed as true whatever the config holds.
    return new Permissions(permit, names,
      permitClass.contains("trial"),
      true,
      permitClass.contains("aol"),
      permitClass.contains("oscarPay"),
      permitClass.contains("oscarFree"));
  }

  public boolean getPublishIdleTime()
  {
    String publishIdleTime = Oscar.config.getValue(NAME + ".publishIdleTime");
    // Only the text "false", in any case, turns this off; an absent or other value publishes.
    if (publishIdleTime != null && publishIdleTime.equalsIgnoreCase("false"))
      return false;
    else
      return true;
  }

  public boolean getPublishMemberSince()
  {
    String s = Oscar.config.getValue(NAME + ".publishMemberSince");
    if (s != null && s.equalsIgnoreCase("false"))
      return false;
    else
      return true;
  }

  public void setMaxPermitDeny(int permit, int deny)
  {
    maxPermits = permit;
    maxDenies = deny;
  }

  public void sendPermissions(Permissions permissions)
  {
    // While disconnected the change is not sent, though setPermissions has already saved it.
    if (enabled)
      bos.setPermitDeny(permissions);
  }

  public void sendPrivacy()
  {
    if (enabled)
      bos.setPrivacy();
  }

  /**
   * Returns 0 on success, or how many names are over the limit, in which case nothing is saved or
   * sent; 23 allow names against a limit of 20 returns 3. Stored lists are clones of p.names.
   */
  public int setPermissions(Permissions p)
  {
    KeyBindings privacy = Oscar.config.getKeyBindingsOrAdd(NAME);

    if (p.isPermit)
    {
      if (p.names != null && p.names.size() != 0)
      {
        int old = p.names.size() - getMaxPermits();
        if (old > 0)
          return old;
        privacy.setValue("pref", "allowSome");
        privacy.setValues("allowList", (Vector)p.names.clone());
      }
      else
        privacy.setValue("pref", "blockAll");
    }
    else
    {
      if (p.names != null && p.names.size() != 0)
      {
        int old = p.names.size() - getMaxDenies();
        if (old > 0)
          return old;
        privacy.setValue("pref", "blockSome");
        privacy.setValues("blockList", (Vector)p.names.clone());
      }
      else
        privacy.setValue("pref", "allowAll");
    }

    // The class list is rebuilt from the flags: deleted, then one entry appended per true flag.
    privacy.deleteKey("allowClassList");

    if (p.permitDT)
      privacy.appendValue("allowClassList", "trial");

    if (p.permitAOLUser)
      privacy.appendValue("allowClassList", "aol");

    if (p.permitOscarPayUser)
      privacy.appendValue("allowClassList", "oscarPay");

    if (p.permitOscarFreeUser)
      privacy.appendValue("allowClassList", "oscarFree");

    // Saved first, then sent, then the buddy lists are refreshed with the same Permissions.
    Oscar.saveConfiguration();

    sendPermissions(p);

    // The Buddy List tool is cast to BuddyCore, so it must be one.
    BuddyCore blTool = (BuddyCore)tools.get("Buddy List");
    blTool.updateBuddyLists(p);

    return 0;
  }

//- ModuleAPI and Module methods
  public String getDisplayName()
  {
    return "Privacy";
  }

  public String getName()
  {
    return NAME;
  }

  public int id()
  {
    return 1;
  }

  public int version()
  {
    return 1;
  }

  public String getModuleName()
  {
    return getName();
  }

  /**
   * Both folders belong to the "Privacy" group; id 0 is Permit and id 1 Privacy, matching
   * getPropertySheet, which returns null for any other id.
   */
  public FolderInfo[] configure(SetupUI parent)
  {
    FolderInfo folders[] = new FolderInfo[2];
    folders[0] = new FolderInfo(this, 0, getDisplayName(), "Permit");
    folders[1] = new FolderInfo(this, 1, getDisplayName(), "Privacy");
    return folders;
  }

  public PropertySheet getPropertySheet(FolderInfo folder, SetupUI parent)
  {
    switch (folder.getFolderId())
    {
      case 0:
        return new PermitProps(tools, parent);
      case 1:
        return new PrivacyProps(tools, parent);
    } 
    return null;
  }

  /**
   * Runs only when exp has a Privacy value that is not false; an absent value skips export. It
   * copies pref, the three lists and the two publish flags that are present and non-empty, plus
   * the anonymous IM setting at the top level of config. A missing live Privacy section is created
   * empty first.
   */
  public void exportProperties(KeyBindings config, KeyBindings exp)
  {
    KeyBindings old = Oscar.config.getKeyBindings(NAME);

    String val = exp.getValue(NAME);
    if (val == null || JUtil.isFalse(val))
      return;

    if (old == null)
      old = Oscar.config.addKeyBindings(NAME);

    KeyBindings p = config.addKeyBindings(NAME);

    val = old.getValue("pref");
    if (val != null && val.length() > 0)
      p.setValue("pref", val);
    Vector vals = old.getValues("allowList");
    if (vals != null)
      p.setValues("allowList", vals);
    vals = old.getValues("blockList");
    if (vals != null)
      p.setValues("blockList", vals);
    vals = old.getValues("allowClassList");
    if (vals != null)
      p.setValues("allowClassList", vals);

    val = old.getValue("publishIdleTime");
    if (val != null && val.length() > 0)
      p.setValue("publishIdleTime", val);

    val = old.getValue("publishMemberSince");
    if (val != null && val.length() > 0)
      p.setValue("publishMemberSince", val);

    val = Oscar.config.getValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY);
    if (val != null && val.length() > 0)
      config.setValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY, val);
  }

  public void importProperties(KeyBindings config, KeyBindings onDisk, KeyBindings imp, boolean merge)
  {
    KeyBindings old = Oscar.config.getKeyBindings(NAME);
    // When not merging, the live Privacy section is copied into onDisk before the imported values
    // are laid over it.
    if (!merge && old != null)
      onDisk.setValues(NAME, old);


    KeyBindings p = config.getKeyBindings(NAME);

    // Unlike export, an absent flag here means import; only a value that is present and not true
    // stops it.
    String val = imp.getValue(NAME);
    if (val != null && !JUtil.isTrue(val))
      return;

    if (p == null)
      return;

    // Only keys present and non-empty in the imported section are written, so others keep whatever
    // onDisk already has.
    KeyBindings n = onDisk.addKeyBindings(NAME);

    val = p.getValue("pref");
    if (val != null && val.length() > 0)
      n.setValue("pref", val);
    Vector vals = p.getValues("allowList");
    if (vals != null)
      n.setValues("allowList", vals);
    vals = p.getValues("blockList");
    if (vals != null)
      n.setValues("blockList", vals);
    vals = p.getValues("allowClassList");
    if (vals != null)
      n.setValues("allowClassList", vals);

    val = p.getValue("publishIdleTime");
    if (val != null && val.length() > 0)
      n.setValue("publishIdleTime", val);

    val = p.getValue("publishMemberSince");
    if (val != null && val.length() > 0)
      n.setValue("publishMemberSince", val);

    val = config.getValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY);
    if (val != null && val.length() > 0)
      onDisk.setValue(IcbmCore.IM_KEY + "." + IcbmCore.ANONYMOUS_KEY, val);
  }

  public boolean initiate(Vector parms, KeyBindings memory)
  {
    return true;
  }

  public void shutdown()
  {
    Log.log(MODULE, Log.INFO, "Permission got shutdown.");
  }
//- end ModuleAPI methods

//- ToolAPI methods
  public void updateUserInfo(Nickname nn)
  {
  }

  public void updateUserEvil(String user, int evil)
  {
  }

  public void updateRate()
  {
  }

  public void setEnabled(boolean b)
  {
    enabled = b;
  }

  public void connect()
  {
    setEnabled(true);
  }

  public void disconnect()
  {
    setEnabled(false);
  }

  public void service()
  {
  }
//- end ToolAPI methods

// - BlockListener methods
  public void setBlock(BlockEvent e)
  {
    // In deny mode the user is added unless an entry already matches after Nickname.normalize, and
    // a null list becomes a new one; for example deny list [alice] plus carol gives [alice,
    // carol]. In permit mode every matching entry is removed, so [carol, dave] becomes [dave].
    // adding ends up meaning there is a change to save.
    String nick = e.getUser().nickname;


    boolean adding = true;
    Permissions permissions = getPermissions();
    if (!permissions.isPermit)
    {
      if (permissions.names != null)
      {
        for (int i = 0, x = permissions.names.size(); i < x; i++)
        {
          if (Nickname.normalize((String)permissions.names.elementAt(i)).equals(
              Nickname.normalize(nick)))
          {
            adding = false;
            break;
          }
        }
      }
      else
        permissions.names = new Vector();

      if (adding)
        permissions.names.addElement(nick);
    }
    else
    {
      if (permissions.names != null)
      {
        for (int i = 0, x = permissions.names.size(); i < x; i++)
        {
          if (Nickname.normalize((String)permissions.names.elementAt(i)).equals(
              Nickname.normalize(nick)))
          {
            permissions.names.removeElementAt(i);
            // After a removal the next element has shifted into index i, so i and the bound step
            // back to check it too.
            i--;
            x--;
          }
        }
      }
      else
        adding = false;
    }

    if (adding)
    {
      int old = setPermissions(permissions);
      // A nonzero result means a list is over its limit; in permit mode removing this user was not
      // enough to bring the allow list under it.
      if (old != 0)
      {
        if (permissions.isPermit)
        {
          ChoiceUI.newChoiceUI("Block Failed", new StringBuffer(
            "Your allow list is too large by ").append(old).append(" members ")
            .append("even if \"").append(nick).append("\" is removed. ")
            .append("You will need to remove members from your ")
            .append("allow list before you can block another member.").toString(),
            Oscar.WARNING_SOUND);
        }
        else
        {
          ChoiceUI.newChoiceUI("Block Failed", new StringBuffer(
            "You already reached the limit of ")
            .append(Oscar.permit.getMaxDenies())
            .append(" members on your deny list. ")
            .append("You will need to remove one before you can block ")
            .append("\"").append(nick).append("\".").toString(),
            Oscar.WARNING_SOUND);
        }
        
      }
    }
  }

  /**
   * Unblocking is not handled here; the call does nothing.
   */
  public void unsetBlock(BlockEvent e)
  {
  }
//- BlockListener methods end

  static Class blockEventClass;

  // looks up a class by name, failing with NoClassDefFoundError
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
