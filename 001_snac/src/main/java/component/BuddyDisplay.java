package component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import main.Nickname;
import main.Oscar;

import uiutil.ImageTree;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.TreeNode;

import util.JUtil;

// 1. Clicking on a user to send a message calls mainTool.icbmAction().
//
// 2. To keep the icons from not displaying, a minimum height is set
//
class BuddyDisplay extends ImageTree implements ItemListener,MouseListener
{
  /**
   * Every buddy display name starts with this single space. displayNameToNickname relies on it to
   * tell buddy rows from list rows, and updatedPopup strips exactly one leading character.
   */
  private final String displayPrefix = " ";
  private Image [] classIcons;
  private Image [] logIcons;

  // core variables:
  private BuddyCore core;

  // popup window for current user info
  private Window popupWindow;
  private MultiLineLabel popupLabel;
  private Point loc;

  /**
   * Row height. addNotify recomputes it as the larger of the mini icon size and the font height.
   */
  private int nodeHeight = 12;

  public BuddyDisplay(
    BuddyCore core,
    int width,
    Image [] classIcons,
    Image [] logIcons)
  {
    // The minimum height keeps mini icons from being clipped.
    this.setMinHeight(Oscar.images.MINI_ICON_SIZE);

    this.core     = core;
    this.classIcons = classIcons;
    this.logIcons = logIcons;

    super.addItemListener(this);
    super.addMouseListener(this);
  }

  //
  // Add a list to your buddy list display
  //
  public void addBuddyList(String listName,int online,int total)
  {
    // A list that already exists is left untouched, so its count is not refreshed here.
    // updateBuddyListCount does that.
    TreeNode node = get(listName);
    if (node == null) {
      String displayName = displayNameFromListName(listName,online,total);
      add(new TreeNode(listName,makeItem(displayName)));
    }
  }

  //
  // Adds a buddy to a list, creating the list if it is not displayed.
  // Returns false if the buddy is already in the list.
  //
  public boolean addBuddy(String listName,User user,int action)
  {
    // Buddy nodes are keyed by the normalized nickname, while the row text shows user.name as
    // given.
    boolean newNode = false;
    String nuserName = Nickname.normalize(user.name);
    TreeNode plist = get(listName);
    TreeNode puser = get(plist,nuserName);
    if (plist != null) {
      if (puser != null) {
        newNode = false;
      }
      else {
        newNode = true;
        String displayName = displayNameFromNickname(user.name,action);
        add(plist,new TreeNode(nuserName,
          makeItem(user,action,displayName,this),
          makeItemSelected(user,action,displayName,this)));
      }
    }
    else {
      newNode = true;

      // A list created here holds only this buddy, so its count starts at 1/1.
      String s = displayNameFromListName(listName,1,1);
      TreeNode newNode2 = new TreeNode(listName,makeItem(s));
      add(newNode2);

      String displayName = displayNameFromNickname(user.name,action);
      add(newNode2,
        new TreeNode(nuserName,
          makeItem(user,action,displayName,this),
          makeItemSelected(user,action,displayName,this)));
    }
    return newNode;
  }

  //
  // Find the display index of a buddy, or -1 if not found
  //
  public int displayed(int type,String userName)
  {
    TreeNode n = get(Nickname.normalize(userName));
    if (n == null) {
      return -1;
    }
    else {
      return getIndex(n);
    }
  }

  //
  // Delete a user from your buddy list
  //
  public boolean deleteBuddy(String listName,String userName)
  {
    // Reports success only when the node count actually dropped.
    int c = getCount();
    delete(listName,Nickname.normalize(userName));
    if (getCount() >= c) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Example: ("Friends", 3, 7) gives "Friends 3/7". itemStateChanged uses the '/' to recognize
   * list rows, and listNamesMatch strips everything after the last space.
   */
  private final String displayNameFromListName(String s,int i1,int i2)
  {
    StringBuffer s1 = new StringBuffer(String.valueOf(s)).append(" ").append(i1);
    s1.append("/").append(i2);
    return s1.toString();
  }

  private String displayNameFromNickname(String nickname,int action)
  {
    switch (action) {
      default:
        return new StringBuffer(displayPrefix).append(nickname).toString();
    }
  }

  // pre: this method is currently being used to retrieve display name correctly for
  //      a selected user with a status icon. This auxillary method is mainly used to
  //      1. double-clicking to starting a conversation, 2. retrieves user info on
  //      selected user/buddy.
  private String displayNameToNickname(String buddyName)
  {
    // Returns null unless the name starts with the display prefix. A trailing '*' is dropped. A
    // trailing ')' is dropped along with one more leading character. For example, " bob*" gives
    // "bob".
    String nickname = null;
    if (buddyName != null && buddyName.startsWith(displayPrefix)) {
      int length = buddyName.length();
      int start = displayPrefix.length();
      char endC = buddyName.charAt(length-1);
      if (endC == '*') {
        nickname = buddyName.substring(start,length-1);
      }
      else if (endC == ')') {
        start += 1;
        nickname = buddyName.substring(start,length-1);
      }
      else {
        nickname = buddyName.substring(displayPrefix.length());
      }
    }
    return nickname;
  }

  // return the selected buddy display name. To be used to retrieve user info for
  // which buddy is selected to start a info request or send conversation
  public String getSelectedNickname()
  {
    TreeNode n = getSelectedNode();
    if (n != null) {
      String s = (String)(n.getFirstString());
      if (s != null) {
        return displayNameToNickname(s);
      }
    }
    return null;
  }

  // compare the nicknames after parsing buddyName and normalizing.
  // Do the nickname from Oscar client foremost to be first parameter.
  public boolean buddyNamesMatch(String buddyName,String userNickname)
  {
    String nickname = displayNameToNickname(buddyName);
    boolean bNameEqual = false;
    if (nickname != null) {
      String normalizedName = Nickname.normalize(userNickname);
      nickname = Nickname.normalize(nickname);
      if (normalizedName.equals(nickname)) {
        bNameEqual = true;
      }
    }
    return bNameEqual;
  }

  // compares a list name with a list display name, ignoring the trailing count
  public boolean listNamesMatch(String listToken,String userSelectedList)
  {
    // Cuts at the last space, so "My Friends 2/5" matches "My Friends". listToken must contain a
    // space, otherwise substring is called with -1 and throws.
    int index = listToken.lastIndexOf(' ');
    return userSelectedList.equals(listToken.substring(0,index));
  }

  //
  // Deletes a buddy list
  //
  public boolean deleteBuddyList(String listName)
  {
    TreeNode g = get(listName);
    if (g != null) {
      delete(g);
      return true;
    }
    else {
      return false;
    }
  }

  private final Vector makeItem(String a)
  {
    Vector m = new Vector(1);
    m.addElement(a);
    return m;
  }

  private Vector makeItem(User user,int action,String displayName,Component comp)
  {
    Vector m = new Vector(5);
    switch (action) {
      // The action codes are -1 for logged off and 1 for newly online. Any other value draws the
      // normal class icon.
      case -1 : // logged off
        m.addElement(logIcons[1]);
        break;
      case 1 : // newly online
        m.addElement(logIcons[0]);
        break;
      default :
        if (core.getValue(BuddyCore.SHOW_CLASS,true)) {
          // Class icons are looked up at userClass+1, and index 0 is the icon used when classes
          // are hidden. The selected variants sit five slots further on.
          m.addElement(classIcons[user.userClass+1]);
        } else {
          m.addElement(classIcons[0]);
        }
        break;
    }
    m.addElement(displayName);
    // Rows for logged-off buddies show only the icon and the name.
    if (action != -1) {
      if (core.getValue(BuddyCore.SHOW_EVIL,false)) {
        m.addElement(Oscar.images.evilIcon(user.evil,comp,true));
      }
      if (core.getValue(BuddyCore.SHOW_IDLE_TIME,false)) {
        m.addElement(Oscar.images.idleIcon((int)user.idle,comp,true));
      }
      if (core.getValue(BuddyCore.SHOW_SIGNON_TIME,false)) {
        m.addElement(JUtil.shortDate(user.signon));
      }
    }
    return m;
  }

  private Vector makeItemSelected(User user,int action,String displayName,Component comp)
  {
    Vector m = new Vector(5);
    switch (action) {
      case -1 : // logged off
        // Only logged off has a distinct selected icon. Newly online falls through to the selected
        // class icon.
        m.addElement(logIcons[3]);
        break;
      default :
        if (core.getValue(BuddyCore.SHOW_CLASS,true)) {
          m.addElement(classIcons[user.userClass+5+1]);
        } else {
          m.addElement(classIcons[0]);
        }
        break;
    }
    m.addElement(displayName);
    if (action != -1) {
      if (core.getValue(BuddyCore.SHOW_EVIL,false)) {
        m.addElement(Oscar.images.evilIcon(user.evil,comp,false));
      }
      if (core.getValue(BuddyCore.SHOW_IDLE_TIME,false)) {
        m.addElement(Oscar.images.idleIcon((int)user.idle,comp,false));
      }
      if (core.getValue(BuddyCore.SHOW_SIGNON_TIME,false)) {
        m.addElement(JUtil.shortDate(user.signon));
      }
    }
    return m;
  }

  public void removeNotify()
  {
    classIcons = null;
    logIcons = null;

    core = null;
    if (popupWindow != null) {
      popupWindow.setVisible(false);
      popupWindow.dispose();
      popupWindow = null;
    }
    popupLabel = null;
    loc = null;

    super.removeNotify();
  }

  public void renameBuddyList(String oldBuddyListName,String newBuddyListName,
                              int online,int total)
  {
    // Establish new buddy list name
    if ((oldBuddyListName == null) || (newBuddyListName == null)) {
      return;
    }

    // Try to obtain node for this list
    TreeNode p = get(oldBuddyListName);
    if (p != null) {
      String displayName = displayNameFromListName(newBuddyListName,online,total);
      p.setName(newBuddyListName);
      p.setContents(makeItem(displayName));
      redrawItems();
    }
    return;
  }

  // Updates the display of a buddy in the given list and returns its items
  public Vector updateBuddy(String listName,User user,int action)
  {
    Vector m = null;

    String userName = Nickname.normalize(user.name);

    TreeNode p = get(listName);
    if (p == null) {
      return m;
    }

    TreeNode n = get(p,userName);
    if (n != null) {
      String displayName = displayNameFromNickname(user.name,action);
      n.setContents(makeItem(user,action,displayName,this),
                    makeItemSelected(user,action,displayName,this));
      // Rows for logged-off buddies are drawn dimmed.
      n.setDim(action == -1);
      m = n.getItems();
    }
    redrawItems();
    return m;
  }

  // Updates # of buddies in buddy list
  public void updateBuddyListCount(String listName,int online,int total)
  {
    TreeNode node = get(listName);
    String displayName = displayNameFromListName(listName,online,total);
    if (node != null) {
      node.setContents(makeItem(displayName));
      redrawItems();
      return;
    }
    else {
      add(new TreeNode(listName,makeItem(displayName)));
    }
    return;
  }

  public void addNotify()
  {
    super.addNotify();
    FontMetrics fontMetrics = getFontMetrics(getFont());
    if (fontMetrics != null) {
      nodeHeight = Math.max(Oscar.images.MINI_ICON_SIZE, fontMetrics.getHeight());
    }

    // The popup is built here, once the component is displayable, and removeNotify disposes of it.
    popupWindow = new Window(OFrame.defaultFrame);
    popupLabel = new MultiLineLabel("Initial Label");
    popupWindow.add("Center",popupLabel);
    popupWindow.setSize(100,100);
    popupWindow.pack();
    popupWindow.setBackground(Color.lightGray);
  }

  private boolean updatedPopup()
  {
    boolean b = true;
    String buddyName,scrTag;
    // The old label is removed first so that repeated calls do not stack labels in the window.
    popupWindow.remove(popupLabel);
    TreeNode node = getSelectedNode();
    String listName = (node != null) ? (String)node.getName() : null;
    User tmpBuddy=null;
    if (listName != null) {
      tmpBuddy = core.getBuddy(listName);
      if (tmpBuddy == null) {
        return false;
      }
    }
    else {
      return false;
    }
    // If user is in your buddy list, the user's property is accessed
    // and the information is displayed.
    buddyName = (String)node.getFirstString();
    String nickName;
    if (buddyName != null) {
      // Drops the one-character display prefix.
      nickName = buddyName.substring(1);
    }
    else {
      nickName = listName;
    }
    StringBuffer tmpBuffText = new StringBuffer();
    tmpBuffText.append(nickName).append("\n \n");
    if (tmpBuddy.userClass >= 0) {
      // The label index uses the same +1 offset as the class icons.
      scrTag = "User class:"+Oscar.images.CLASS_ICON_LABELS[tmpBuddy.userClass + 1]+"\n";
      tmpBuffText.append(scrTag);
    }
    if (tmpBuddy.evil >= 0) {
      scrTag = "Warnings:"+tmpBuddy.evil+"\n";
      tmpBuffText.append(scrTag);
    }
    String memSinceStr = tmpBuddy.getMemberSinceAsString();
    if (memSinceStr != null) {
      scrTag = "Member since:"+memSinceStr+"\n";
      tmpBuffText.append(scrTag);
    }
    // A status of 0 is treated as offline, so the signon time is shown as the last login.
    if (tmpBuddy.status == 0) {
      tmpBuffText.append("Last login:");
    }
    else {
      tmpBuffText.append("Online since:");
    }
    String tmpStr2 = JUtil.shortDate(tmpBuddy.signon);
    tmpBuffText.append(tmpStr2);
    if ((tmpBuddy.idle >= 0) && (tmpBuddy.status != 0)) {
      tmpBuffText.append("\n").append("Idle minutes:").append((int)tmpBuddy.idle);
    }
    popupLabel = new MultiLineLabel(tmpBuffText.toString(),':');
    popupLabel.setBorder(MultiLineLabel.BORDER_OUT);
    popupWindow.add("Center",popupLabel);
    Dimension d = popupLabel.getPreferredSize();
    popupWindow.setSize(d.width,d.height);
    return b;
  }

  //
  // Clicking a list node toggles its collapsed state; clicking a buddy
  // starts a message to that buddy.
  //
  public void itemStateChanged(ItemEvent e)
  {
    TreeNode node = (TreeNode)e.getItem();
    if (node != null) {
      String buddyName = (String)node.getFirstString();
      if (buddyName != null) {
        // list display names contain the "online/total" count
        if (buddyName.indexOf('/') > -1) {
          // The collapsed state flips on each click of a list row.
          setGroupCollapsed(node,!node.isCollapsed());
        }
        else {
          Oscar.mainTool.icbmAction(displayNameToNickname(buddyName));
        }
      }
    }
  }

  public void mouseClicked(MouseEvent ev)
  {
  }

  public void mouseEntered(MouseEvent ev)
  {
  }

  public void mouseExited(MouseEvent ev)
  {
  }

  //
  // for the selected user, show their info in a popup
  //
  public void mousePressed(MouseEvent ev)
  {
    int x = ev.getX();
    int y = ev.getY();

    int bitMask = ev.getModifiers();
    // The modifier test is an exact equality, so it matches only META_MASK with no other modifier
    // bits. AWT reports a right-button press that way.
    if ((bitMask == Event.META_MASK) && (contains(x,y))) {
      if (updatedPopup() == true) {
        updatedPopup();
        loc = getLocationOnScreen();
        popupWindow.setLocation(loc.x+x,loc.y+y);
        popupWindow.setVisible(true);
      }
    }
  }

  public void mouseReleased(MouseEvent ev)
  {
    // Any release hides the popup, whether or not it was shown.
    popupWindow.setVisible(false);
  }

  public void changeAttribute(Font newFont,Color newForeground,Color newBackground)
  {
    setFont(newFont);
    setColors(newForeground,newBackground);
  }
}
