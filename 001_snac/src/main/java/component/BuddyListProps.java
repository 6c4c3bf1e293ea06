/*
 * Runs the preferences sheet for editing buddy list groups. Edits are staged in parallel per-group
 * arrays, one slot per group, and go to the core only when save is called. The group drop-down
 * picks the slot shown in the shared list editor, so the editor's contents are copied back into
 * the current slot before the selection changes or a group dialog opens. Add, rename and delete
 * each open a dialog whose answer comes back through choiceMade with the dialog's ID. Deleted
 * groups stay in their slots, flagged, so other slot indexes never shift until save and reset
 * rebuild the arrays.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.ListEditor;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.Log;

// Class:   BuddyListProps
//
// Usage:   For use on the preferences panel to provide
//            control to editing buddy lists
//

class BuddyListProps extends PropertySheet
  implements ActionListener, ChoiceListener,
             ChangeListener, ItemListener
{
  private static final String MODULE = "BuddyListProps";

  /**
   * Placeholder entry kept in the drop-down while no groups exist; getListIndex treats it as no
   * selection.
   */
  private static final String BLANKS = "                          ";

  // Buddy List group ID's for use in action processing methods
  private static int DELETE_BUDDY_LIST_CHOICE = 0;
  private static int NEW_BUDDY_LIST_CHOICE    = 1;
  private static int RENAME_BUDDY_LIST_CHOICE = 2;

  // The core object
  private BuddyCore core;

  // The object that is notified when this object changes
  private ChangeListener changeListener;

  // The UI buttons
  private Button newListButton;
  private Button renameListButton;
  private Button deleteListButton;

  // The buddy list drop down choice menu
  private Choice listChoice;

  // A buddy list editor for adding new buddies to each buddy list
  private ListEditor listEditor;

  // Per-group edit state, kept until the changes are saved
  private Vector[] buddyNames;
  private Vector[] deletedBuddies;
  private Vector[] addedBuddies;
  /**
   * newListNames holds each slot's current name and oldListNames the name the core loaded it
   * under; a group added on this sheet gets its new name in both.
   */
  private String[] newListNames;
  private String[] oldListNames;
  /**
   * A deleted group keeps its slot with this flag set, and lookups by name skip flagged slots.
   */
  private boolean[] deletedLists;

  private boolean changed = false;
  /**
   * Slot of the group shown in the editor, or -1 when none is selected.
   */
  private int listIndex;

  public BuddyListProps(BuddyCore core, ChangeListener l)
  {
    this.core = core;
    this.changeListener = l;

    setBackground(Oscar.backgroundColor);
    setLayout(new BorderLayout());

    TransparentPanel panel;
    add("North", panel = new TransparentPanel());
    panel.setLayout( new BorderLayout(20,0) );

    TransparentPanel panel2;
    panel.add("North", panel2 = new TransparentPanel());
    panel2.add(new Label("Buddy List Group Name:"));
    panel2.add(listChoice = new Choice());
    listChoice.addItemListener(this);

    panel.add("South", panel2 = new TransparentPanel());
    panel2.add(newListButton = new Button("Add Group"));
    newListButton.addActionListener(this);
    panel2.add(renameListButton = new Button("Rename Group"));
    renameListButton.addActionListener(this);
    panel2.add(deleteListButton = new Button("Delete Group"));
    deleteListButton.addActionListener(this);

    add("Center", new HorizontalRule(5, 0));

    add("South", panel = new TransparentPanel());
    panel.add("West", new Spacer());
    panel.add("Center", listEditor =
      new ListEditor("Buddies In Group:", "Add Buddy", "Remove Buddy", this, core));
    panel.add("East", new Spacer());

    // This must come last because it fills listChoice and listEditor, which are created just
    // above.
    setValues();
  }

  /**
   * Each button first copies the editor's contents into the current slot, because the dialog's
   * answer can change listIndex and reload the editor.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();

    if (source.equals(deleteListButton))
    {
      updateListBuddies(listIndex);
      deleteListAction();
      return;
    }

    if (source.equals(renameListButton))
    {
      updateListBuddies(listIndex);
      renameListAction();
      return;
    }

    if (source.equals(newListButton))
    {
      updateListBuddies(listIndex);
      newListAction();
      return;
    }
  }

  public boolean changed()
  {
     // Flushes the editor first so pending additions or removals not yet copied into a slot still
     // count as changes.
     updateListBuddies(listIndex);
     return changed;
  }

  public void choiceMade(int id, int rsltCode, Object value)
  {
    // result code 0 is the confirming button
    if (rsltCode == 0)
    {
      if (id == DELETE_BUDDY_LIST_CHOICE)
      {
        deleteList();
        return;
      }

      if (id == NEW_BUDDY_LIST_CHOICE)
      {
        // For the add dialog the value is a Vector whose first element is the typed group name; a
        // null value means nothing was entered and the answer is ignored.
        Vector values = (Vector)value;

        if (values != null)
        {
          newList((String)values.elementAt(0));
          return;
        }
      }
      else if (id == RENAME_BUDDY_LIST_CHOICE)
      {
        // The rename dialog returns two fields, the old name and then the new name; any other
        // count is ignored.
        Vector values = (Vector)value;

        if (values != null && values.size() == 2)
        {
          renameList((String)values.elementAt(0), (String)values.elementAt(1));
          return;
        }
      }
    }
  }

  // Clones a Vector object.  If a null parameter object is passed,
  // a null object is returned by the method. 
  private Vector cloneOrNull(Vector v)
  {
    if (v != null)
      return (Vector)v.clone();
    return null;
  }

  public void deleteList()
  {
    // The slot stays in the arrays and is only flagged; the drop-down entry is removed by its
    // current name.
    deletedLists[listIndex] = true;
    listChoice.remove(newListNames[listIndex]);

    // Removing the last group puts the placeholder in, so getListIndex returns -1 and the editor
    // is cleared below.
    if (listChoice.getItemCount() == 0)
      setStateEmpty();

    listIndex = getListIndex();
    setListValues(listIndex);
    setChanged(true);
  }

  private void deleteListAction()
  {
    // With no group selected there is nothing to delete; otherwise the delete happens only after
    // the dialog is confirmed.
    if (listIndex == -1)
      return;

    ChoiceUI.newChoiceUI(
      this, DELETE_BUDDY_LIST_CHOICE, null,
      "Delete Buddy Group", "Are you sure you want to delete buddy group \"" +
      newListNames[listIndex] + "\"?", "Delete", "Cancel", null, null);
  }

  /**
   * Maps the drop-down's selected name to a slot by scanning for the first slot whose current name
   * matches and that is not deleted. For example, with names A, B, A and slot 0 deleted, selecting
   * A gives 2. If no such slot matches, the loop ends at oldListNames.length.
   */
  public int getListIndex()
  {
    int listIndex = -1;
    String selected = listChoice.getSelectedItem();

    if ((selected == null) || (selected == BLANKS))
      return listIndex;

    for (listIndex = 0; listIndex < oldListNames.length &&
          (newListNames[listIndex] == null || !selected.equals(newListNames[listIndex]) || deletedLists[listIndex] == true); listIndex++)
    {
    }

    return listIndex;
  }

  public boolean help()
  {
    String text =
      "This screen is where you go to create and modify your buddy list. " +
      "To create a new buddy list group, click on the \"Add New Group\" button. " +
      "This creates a window in which you enter the name of your new buddy group. " +
      "Once you've created a new group, it appears in the area labeled " +
      "\"Buddy List Group Name\". Now you can add buddies to your new buddy group by " +
      "using the \"Add Buddy\" button. " +
      "If you want to remove buddies, use the \"Remove Buddy\" button. " +
      "The \"Rename Group\" button enables you to rename your buddy groups and the " +
      "\"Delete Group\" button enables you to delete any of your buddy groups. " +
      "You may edit your buddy groups in this folder at any time. ";

    ChoiceUI.newChoiceUI("Buddy List Setup Help", text);
    return true;
  }

  // Sent when one Choice is selected from another.  If it is
  // arising from the buddy list choice menu, then the list editor
  // must be updated.
  public void itemStateChanged(ItemEvent event)
  {
    Object source = event.getSource();

    if (source == listChoice)
    {
      // If a pending addition in the editor is not a valid name, the switch is refused and the old
      // group is reselected so the entry can be corrected.
      if (addListIsGood())
      {
        // The old slot is saved before listIndex moves to the new selection.
        updateListBuddies(listIndex);
        listIndex = getListIndex();
        setListValues(listIndex);
      }
      else
      {
        // This selects by the current name of the slot, since choice positions shift once an
        // earlier group has been deleted.
        listChoice.select(newListNames[listIndex]);
        listEditor.requestFocus();
      }
    }
  }

  /**
   * Grows every parallel array by one and copies the existing slots in order. For example, with 3
   * slots len is 4 and the new group goes into slot 3.
   */
  private void newList(String name)
  {
    int len;

    if (buddyNames == null)
      len = 1;
    else
      len = buddyNames.length + 1;

    Vector[] newBuddyNames = new Vector[len];
    Vector[] newDeletedBuddies = new Vector[len];
    Vector[] newAddedBuddies = new Vector[len];
    String[] newNewListNames = new String[len];
    String[] newOldListNames = new String[len];
    boolean[] newDeletedLists = new boolean[len];
    int l1 = len - 1;

    for (int i = 0; i < l1; i++)
    {
      newBuddyNames[i] = buddyNames[i];
      newDeletedBuddies[i] = deletedBuddies[i];
      newAddedBuddies[i] = addedBuddies[i];
      newNewListNames[i] = newListNames[i];
      newOldListNames[i] = oldListNames[i];
      newDeletedLists[i] = deletedLists[i];
    }

    // An empty vector rather than null, so setListValues does not ask the core for buddies of a
    // group it has never stored.
    newBuddyNames[l1] = new Vector();
    newDeletedBuddies[l1] = null;
    newAddedBuddies[l1] = null;
    newNewListNames[l1] = name;
    newOldListNames[l1] = name;
    newDeletedLists[l1] = false;

    buddyNames = newBuddyNames;
    deletedBuddies = newDeletedBuddies;
    addedBuddies = newAddedBuddies;
    newListNames = newNewListNames;
    oldListNames = newOldListNames;
    deletedLists = newDeletedLists;

    // Removes the placeholder before the name is added, so the new group is the only entry when
    // the list was empty.
    setStateNonEmpty();
    listChoice.addItem(name);
    listChoice.select(name);
    listIndex = getListIndex();
    setListValues(listIndex);
    setChanged(true);
  }

  private void newListAction()
  {
    DataChoiceUI.newDataChoiceUI(
      this, NEW_BUDDY_LIST_CHOICE, null,
      "Enter a name for the new buddy group.", null, null,
      "Group Name:", null, "Create", "Cancel", null, null);
  }

  /**
   * Writes every slot's names, deleted flag and buddy, added and deleted lists to the log at DB1
   * level.
   */
  private void printLists()
  {
    if (newListNames == null)
      return;

    for (int i = 0; i < newListNames.length; i++)
    {
      Log.log(MODULE, Log.DB1, "oldListName: " + oldListNames[i]);
      Log.log(MODULE, Log.DB1, "newListName: " + newListNames[i]);
      Log.log(MODULE, Log.DB1, "    deleted: " + deletedLists[i]);

      Vector buddies = buddyNames[i];
      Vector deleted = deletedBuddies[i];
      Vector added = addedBuddies[i];

      StringBuffer sb = new StringBuffer("    buddies:");

      if (buddies != null)
      {
        for (int j = 0; j < buddies.size(); j++)
          sb.append(" ").append(buddies.elementAt(j));
      }

      Log.log(MODULE, Log.DB1, sb.toString());

      sb = new StringBuffer("      added:");

      if (added != null)
      {
        for (int j = 0; j < added.size(); j++)
           sb.append(" ").append(added.elementAt(j));
      }

      Log.log(MODULE, Log.DB1, sb.toString());

      sb = new StringBuffer("    deleted:");

      if (deleted != null)
      {
        for (int j = 0; j < deleted.size(); j++)
          sb.append(" ").append(deleted.elementAt(j));
      }

      Log.log(MODULE, Log.DB1, sb.toString());
    }
  }

  /**
   * Releases the components and staged arrays when the sheet is taken off screen, then lets the
   * superclass finish its own removal.
   */
  public void removeNotify()
  {
    removeAll();
    core = null;
    changeListener = null;
    newListButton = null;
    renameListButton = null;
    deleteListButton = null;
    listChoice = null;
    listEditor = null;

    if (buddyNames != null)
    {
      for (int i = 0; i < buddyNames.length; i++)
        buddyNames[i] = null;
      buddyNames = null;
    }

    if (deletedBuddies != null)
    {
      for (int i = 0; i < deletedBuddies.length; i++)
        deletedBuddies[i] = null;
      deletedBuddies = null;
    }

    if (addedBuddies != null)
    {
      for (int i = 0; i < addedBuddies.length; i++)
        addedBuddies[i] = null;
      addedBuddies = null;
    }

    if (newListNames != null)
    {
      for (int i = 0; i < newListNames.length; i++)
        newListNames[i] = null;
      newListNames = null;
    }

    if (oldListNames != null)
    {
      for (int i = 0; i < oldListNames.length; i++)
        oldListNames[i] = null;
      oldListNames = null;
    }

    deletedLists = null;
    setLayout(null);

    super.removeNotify();
  }

  private void renameList(String oldName, String newName)
  {
    int i;

    // The group is looked up by its current name first, skipping deleted slots, then by its saved
    // name, so a group renamed more than once is still found. If neither matches, only the choice
    // entry is renamed.
    for (i = 0; i < newListNames.length && (deletedLists[i] || !oldName.equals(newListNames[i])); i++);

    if (i == newListNames.length)
    {
      for (i = 0; i < oldListNames.length && !oldName.equals(oldListNames[i]); i++);
    }

    if (i < newListNames.length)
      newListNames[i] = newName;

    int index;

    // The drop-down entry is replaced at the selected position, so the visible rename applies to
    // the selected entry even when no slot matched the old name.
    listChoice.remove(index = listChoice.getSelectedIndex());
    listChoice.insert(newName, index);
    listChoice.select(newName);
    setChanged(true);
  }

  private void renameListAction()
  {
    // The old name is prefilled from the current selection, which is what renameList later
    // searches for.
    DataChoiceUI.newDataChoiceUI(
      this, RENAME_BUDDY_LIST_CHOICE, null,
      "Enter a new name for the buddy group.", "Old Name:", listChoice.getSelectedItem(),
      "New Name:", null, "Rename", "Cancel", null, null);
  }

  private void reset()
  {
    // Reloads the group names from the core, discarding all staged edits.
    oldListNames = core.getBuddyListNames();

    if (oldListNames == null || oldListNames.length <= 0)
    {
      buddyNames = null;
      deletedBuddies = null;
      addedBuddies = null;
      newListNames = null;
      deletedLists = null;
    }
    else
    {
      buddyNames = new Vector[oldListNames.length];
      deletedBuddies = new Vector[oldListNames.length];
      addedBuddies = new Vector[oldListNames.length];
      newListNames = new String[oldListNames.length];

      // Buddy vectors stay null here and are loaded from the core the first time each group is
      // shown; deleted flags all start false.
      for (int i = 0; i < oldListNames.length; i++)
        newListNames[i] = new String(oldListNames[i]);

      deletedLists = new boolean[oldListNames.length];
    }

    setChanged(false);
  }

  /**
   * True when there are no pending additions or every one passes the editor's validItem check; it
   * stops at the first invalid name.
   */
  private final boolean addListIsGood()
  {
    boolean ok = true;
    Vector v = listEditor.getAddList();

    if (v != null)
    {
      int len = v.size();

      for (int i = 0; i < len; i++)
      {
        String buddyName = (String)v.elementAt(i);

        if (listEditor.validItem(buddyName) == false)
        {
          ok = false;
          break;
        }
      }
    }

    return ok;
  }

  // Application of the changes made to the buddy list.
  public boolean save()
  {
    // An invalid pending addition blocks the save entirely, and nothing is sent to the core.
    if (!addListIsGood())
      return false;

    core.saveEditedBuddyLists(newListNames, oldListNames, deletedLists, addedBuddies, deletedBuddies);

    // Reset the state of the buddy list
    reset(); 
    // After the reload the drop-down still shows its names, so the selection is mapped back to a
    // slot in the fresh arrays.
    listIndex = getListIndex();
    setListValues(listIndex); 

    return true;
  }

  public void setChanged(boolean changed)
  {
    this.changed = changed;

    // Only a change is passed on to the listener; clearing the flag resets this sheet alone.
    if (changed)
      changeListener.setChanged(true);
  }

  public void setListValues(int listIndex)
  {
    listEditor.clear();

    if (listIndex != -1)
    {
      // The buddies are fetched by the slot's saved name, since that is the name the core holds
      // until the next save.
      if (buddyNames[listIndex] == null)
        buddyNames[listIndex] = core.getBuddyVector(oldListNames[listIndex]);

      listEditor.setValues(buddyNames[listIndex]);
      listEditor.setAddList(addedBuddies[listIndex]);
      listEditor.setDeleteList(deletedBuddies[listIndex]);
    }
    else
    {
      // With no selection the editor is emptied of values and of pending additions and removals.
      listEditor.setValues((String[])null);
      listEditor.setAddList(null);
      listEditor.setDeleteList(null);
    }
  }

  public void setStateEmpty()
  {
    listEditor.setEnabled(false);
    renameListButton.setEnabled(false);
    deleteListButton.setEnabled(false);

    // The placeholder is added only when the drop-down is empty, so repeated calls never add it
    // twice.
    if (listChoice.getItemCount() == 0)
      listChoice.addItem(BLANKS);
  }

  public void setStateNonEmpty()
  {
    listEditor.setEnabled(true);
    renameListButton.setEnabled(true);
    deleteListButton.setEnabled(true);

    // The placeholder is removed only when it is the sole entry.
    if (listChoice.getItemCount() == 1 && listChoice.getItem(0).equals(BLANKS))
      listChoice.remove(BLANKS);
  }

  public void setValues()
  {
    reset();

    if (oldListNames != null && oldListNames.length > 0)
    {
      setStateNonEmpty();

      for (int i = 0; i < oldListNames.length; i++)
        listChoice.addItem(oldListNames[i]);
      setListValues(listIndex);
    }
    else
    {
      setStateEmpty();
    }

    // Sets listIndex from whatever the drop-down now selects, or -1 when only the placeholder is
    // shown.
    listIndex = getListIndex();
  }

  private void updateListBuddies(int listIndex)
  {
    if (listIndex == -1)
      return;

    // The editor's vectors are cloned so that later edits in the editor do not change the stored
    // slot.
    buddyNames[listIndex] = cloneOrNull(listEditor.getListVector());
    addedBuddies[listIndex] = cloneOrNull(listEditor.getAddList());
    deletedBuddies[listIndex] = cloneOrNull(listEditor.getDeleteList());

    // Merely viewing a group does not mark the sheet changed; only non-empty addition or removal
    // lists do.
    if ((addedBuddies[listIndex] != null && addedBuddies[listIndex].size() > 0) ||
        (deletedBuddies[listIndex] != null && deletedBuddies[listIndex].size() > 0))
      setChanged(true);
  }
}

// END: BuddyListProps
