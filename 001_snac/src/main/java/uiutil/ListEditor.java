/*
 * Wraps an EditableList with an optional title label and add and delete buttons, and tracks how
 * the user's edits differ from a baseline set of values. setValues stores the caller's vector as
 * the original list and loads it into the list. Button presses and entry callbacks set
 * listHasChanged and notify the optional ChangeListener. getAddList and getDeleteList then run
 * calculateChangeLists, which diffs the current items against the originals only when that flag is
 * set. removeNotify drops the list, buttons and vectors, so most methods would throw
 * NullPointerException afterwards.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import util.ItemChecker;

public class ListEditor extends Container implements EListListener, ActionListener 	
{
	/**
	 * Indices into the lists array: original values, current items, items added since the
	 * baseline, and baseline items removed.
	 */
	static public int	ORIGLIST = 0;
	static public int	CURLIST = 1;
	static public int	ADDLIST = 2;
	static public int	DELETELIST = 3;

	private ChangeListener	changeListener;
	private EditableList		list;
	private String 			title;
	private Button			addButton;
	private Button			deleteButton;
	/**
	 * Placeholder text that the add button inserts. It is static, so setEntryText changes it for
	 * every ListEditor, and getItems filters it out when removeDefault is set.
	 */
	static public String initialEntryText = "*New Buddy*";
	/**
	 * Four slots indexed by the constants above. They start null and are filled by setValues,
	 * setAddList, setDeleteList or calculateChangeLists.
	 */
	private Vector			lists[];
	/**
	 * Set by every add, delete or entry edit, and cleared only at the end of calculateChangeLists,
	 * so later queries reuse the last computed diff until another edit happens.
	 */
	private boolean			listHasChanged;
	private Label			titleLabel;
    private boolean         removeDefault = false;

	public ListEditor()
	{
		this("List Editor", "Add", "Delete", null, null);
	}

	/**
	 * listener and checker may be null; the checker goes to the EditableList and backs validItem.
	 * A null title means no label is created.
	 */
	public ListEditor(String title, String addText, String deleteText, ChangeListener listener, ItemChecker checker)
	{
		super();
		
		//	Local initializers.
		changeListener = listener;
		this.title = title;
		list = new EditableList();
		list.registerListener( this );
		list.registerItemChecker(checker);
		lists = new Vector[4];
		
		//	Layout.
		setLayout( new BorderLayout() );
		// titleLabel stays null without a title, which is why setEnabled tests title before
		// recoloring the label.
		if (title != null) add("North", titleLabel = new Label(title));
		add("Center", list);
		
		Container p;
		
		add("South", p = new Panel());
		
		p.add(addButton = new Button(addText));
		addButton.addActionListener(this);
		p.add(deleteButton = new Button(deleteText));
		deleteButton.addActionListener(this);
	}

	public void setButtonLabel(String addText, String deleteText)
	{
		addButton.setLabel(addText);
		deleteButton.setLabel(deleteText);
	}

	public void setEntryText(String s)
	{
		initialEntryText = s;
	}

	/**
	 * Clears the slots and then the array, after destroying the list, before the native peer goes
	 * away.
	 */
	public void removeNotify()
	{
		if (list != null)
		{
			list.destroy();
			list = null;
		}

		addButton = null;
		deleteButton = null;
		changeListener = null;

		for (int i=0; i<lists.length; i++)
			if (lists[i] != null)
				lists[i] = null;
		lists = null;

		super.removeNotify();
	}

	//	Callback handlers.
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == addButton)
		{
			addItem();
		}
		else if (source == deleteButton)
		{
			delItem();
		}
	}

	/**
	 * Delegates to the EditableList's item checker; addItem uses it to veto inserting next to an
	 * invalid selected entry.
	 */
	public boolean validItem(String item)
	{
		return list.validItem(item);
	}

	/**
	 * With a row selected, the selected text must pass validItem or the call returns with nothing
	 * changed; otherwise the placeholder is passed with index n and selected. With no selection it
	 * is appended: a list of 3 items gets the new entry selected at index 3.
	 */
	public void addItem()
	{
		int n;


		n = list.getSelectedIndex();
		if (n >= 0)
		{
			String item;
			item = list.getItem(n);
			if (validItem(item) == false)
				return;
			list.addItem( initialEntryText, n );
			list.select(n);
		}
		else
		{
			list.addItem( initialEntryText );
			n = list.count()-1;
			list.select(n);
		}

		if (changeListener != null)
			changeListener.setChanged(true);
			
		listHasChanged = true;

	}

	/**
	 * EListListener callback from the EditableList after an entry is edited; a negative index
	 * means no entry and is ignored.
	 */
	public void entryChanged(int n) 
	{
		if (n < 0) return;
		if (changeListener != null)
			changeListener.setChanged(true);
			
		listHasChanged = true;

	}

	/**
	 * Removes the selected row, or calls the no-argument delItem when none is selected; the editor
	 * is marked changed in either case.
	 */
	public void delItem ()
	{
		int n;

		n = list.getSelectedIndex();
		if (n >= 0)
			list.delItem(n);
		else
			list.delItem();

		if (changeListener != null)
			changeListener.setChanged(true);
		
		listHasChanged = true;
	}

	/**
	 * Debug dump to standard output that also forces the change lists to be recomputed.
	 */
	private void showItems()
	{
		Vector l;

		calculateChangeLists();
		l = list.getItems();
		if (l != null)
			System.out.println("Current list.. " + l );

		if (lists[ADDLIST] != null)
			System.out.println("Add list <<< " + lists[ADDLIST] );

		if (lists[DELETELIST] != null)
			System.out.println("Delete list >>> " + lists[DELETELIST] );
	}

	/**
	 * Empties each vector in place, including any vector the caller handed to setValues,
	 * setAddList or setDeleteList, since those are stored by reference; listHasChanged is left as
	 * it was.
	 */
	public void clear()
	{
		if (list != null)
			list.clear();

		for (int i=0; i<lists.length; i++)
			if (lists[i] != null)
				lists[i].removeAllElements();
	}

	/**
	 * The caller's vector becomes the baseline itself. A null baseline becomes an empty vector, so
	 * every current item later counts as added. Existing list contents are not cleared first.
	 */
	public void setValues(Vector l)
	{
		lists[ORIGLIST] = l;
		if (lists[ORIGLIST] != null)
		{
			list.addItems( lists[ORIGLIST] );
		}
		else
		{
			lists[ORIGLIST] = new Vector();
		}
	}

	/**
	 * A null array returns early and keeps any earlier baseline; otherwise the strings are copied
	 * into a new baseline vector.
	 */
	public void setValues(String l[])
	{
		int i;

		if (l == null)
			return;

		lists[ORIGLIST] = new Vector(l.length);
		for (i=0; i<l.length; i++)
		{
			lists[ORIGLIST].addElement(l[i]);
		}

		list.addItems(lists[ORIGLIST]);
	}

	/**
	 * Example: originals [a,b,c], current [b,c,d]. Each original is removed from the current
	 * vector: a is missing, so it goes to the delete list, while b and c go to the current list.
	 * The leftover [d] becomes the add list and is appended, giving current [b,c,d]. removeElement
	 * drops only one match, so a duplicate that appears once in the originals stays in the add
	 * list.
	 */
	private void calculateChangeLists()
	{
		String s;
		int i, len;
		Vector l;

		// NOTE: listHasChanged is initially false.
		if (listHasChanged == false)
			return;

		// Comes from getItems, so placeholder entries are excluded when removeDefault is set.
		l = getItems();
		if (l == null)
			return;

		lists[CURLIST] = new Vector(l.size());
		lists[DELETELIST] = new Vector(10);

		//
		//	Original items no longer in the list go to the delete list.
		//
		len = (lists[ORIGLIST] == null) ? 0 : lists[ORIGLIST].size();
		for (i=0; i<len; i++)
		{
			s = (String)lists[ORIGLIST].elementAt(i);
			if (l.removeElement(s) == false)
				lists[DELETELIST].addElement(s);
			else
				lists[CURLIST].addElement(s);
		}

		//
		//	Anything left over goes to the add list.
		//
		lists[ADDLIST] = l;

		// The leftover vector itself is the add list; its items follow the kept originals in the
		// current list.
		len = l.size();
		for (i=0; i<len; i++)
			lists[CURLIST].addElement( l.elementAt(i) );

		// Cleared so later calls return these cached lists until the next edit.
		listHasChanged = false;
	}

	/**
	 * Ignores listHasChanged and compares membership directly. A missing original or any leftover
	 * item returns true, so a reordering alone returns false, while originals [a] against current
	 * [a,a] returns true.
	 */
	public boolean hasChanged()
	{
		int i;
		Vector l;
		int len;

		l = getItems();

		len = (lists[ORIGLIST] == null) ? 0 : lists[ORIGLIST].size();
		for (i=0; i<len; i++)
			if (l.removeElement((String)lists[ORIGLIST].elementAt(i)) == false)
				return true;

		if (l.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Enables or disables the buttons and list together, and greys the title label when disabled.
	 */
	public void setEnabled( boolean b )
	{
		addButton.setEnabled(b);
		deleteButton.setEnabled(b);
		list.setEnabled(b);

		if (title != null)
		{
			if (b == true)
				titleLabel.setForeground(Color.black);
			else
				titleLabel.setForeground(Color.gray);
		}

		// Focus is requested on the list whether enabling or disabling.
		list.requestFocus();
	}

	/**
	 * A null argument is replaced by an empty vector. calculateChangeLists overwrites this slot
	 * after the next edit.
	 */
	public void setAddList(Vector l)
	{
		lists[ADDLIST] = (l == null) ? new Vector() : l;
	}
	public void setDeleteList(Vector l)	
	{
		lists[DELETELIST] = (l == null) ? new Vector() : l;
	}

	/**
	 * With removeDefault off, the EditableList's vector is returned as is; with it on, a new
	 * vector without placeholder entries is built.
	 */
	private final Vector getItems()
	{
        Vector l = list.getItems();
        if (l == null || removeDefault == false) return l;

        Vector removeDefaultEntries = null;
        int n = l.size();
        String str;

        removeDefaultEntries = new Vector(l.size());
        for (int i = 0; i < n; i++)
        {
            str = (String) l.elementAt(i);
            if (str.equals(initialEntryText) == false)
                removeDefaultEntries.addElement(str);
        }

        return removeDefaultEntries;
    
	}
    public void setRemoveDefaultEntries( boolean b )
    {
        removeDefault = b;
    }
    /**
     * Counts placeholders in the unfiltered items, regardless of removeDefault.
     */
    public int getDefaultEntryCount()
    {
        int i, len, count = 0;
        String s;
        Vector v = list.getItems();
        if (v == null) return 0;

        for (i=0, len=v.size(); i<len; i++ )
        {
            if ((s = (String)v.elementAt(i)).equals( initialEntryText ) )
                count++;
        }

        return count;
    }

	public Vector getListVector()
	{
		return getItems();
	}

	/**
	 * Returns null rather than an empty array when there are no items.
	 */
	public String[] getList()
	{
		Vector l;
		int len;
		String nl[];
		int i;

		nl = null;
		l = getItems();
		if ((len = l.size()) <= 0) return nl;

		nl = new String[len];
		for (i=0; i<len; i++)
			nl[i] = (String)l.elementAt(i);

		return nl;
	}

	/**
	 * Returns null if no edit has happened and setAddList was never called, because
	 * calculateChangeLists returns before filling the slot while listHasChanged is false.
	 */
	public Vector getAddList()
	{
		calculateChangeLists();
		return lists[ADDLIST];
	}

	public Vector getDeleteList()
	{
		calculateChangeLists();
		return lists[DELETELIST];
	}
}
