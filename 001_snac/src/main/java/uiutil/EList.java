/*
 * A scrollable AWT list of editable text rows, drawn into an offscreen image, with a vertical
 * Scrollbar on its east edge. Rows are ListItem objects held in rowList, and rowsHeight keeps
 * their total pixel height. adjustValues turns rowsHeight into the number of visible rows and the
 * scrollbar range. topIndex is set by the scrollbar or by makeVisible and picks the first row
 * painted. A mouse press toggles selection on the row under the pointer. Keys pressed on a
 * selected row put it in edit mode: arrow keys move the selection and Enter ends the edit.
 * mousePressed and keyPressed call the registered EListListener without a null check, so
 * registerListener must run before the user edits.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import util.ItemChecker;

public class EList extends Container implements MouseListener, KeyListener,
                                                AdjustmentListener,
                                                FocusListener
{
  /**
   * Pixel gap counted below each row when rowsHeight is summed.
   */
  public static final int INSET = 2;
  public static final byte VGAP = 2;

  private Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
  /**
   * ListItem rows in display order; a position in this Vector is the index used by every public
   * method.
   */
  private Vector rowList;

  /**
   * selectedRow and selectedIndex move together; null and -1 mean nothing is selected.
   */
  private ListItem selectedRow;
  private int selectedIndex = -1;
  /**
   * Offscreen buffer the size of the component; invalidate drops it so the next paint builds one
   * at the new size.
   */
  private Image image;  
  /**
   * Index of the first painted row; visible is how many rows fit, worked out in adjustValues.
   */
  private int topIndex;
  private int visible;
  /**
   * Running total of row heights plus INSET each, kept in step by addNotify, addItem, delItem and
   * clear.
   */
  private int rowsHeight;

  private Color foreground;
  private Color background;

  /**
   * Font line height, set in addNotify and zero before it.
   */
  private int rowHeight;
  /**
   * True while keystrokes are routed into selectedRow.
   */
  private boolean editMode;
  private boolean enabled = true;

  private EListListener listener;
  private ItemChecker itemChecker;

  /**
   * Colors from setColors, kept so setEnabled(true) can restore them after setEnabled(false)
   * swapped in grays.
   */
  private Color oforeground;
  private Color obackground;

  public EList ()
  {
    this (10);
  }

  /**
   * Registers this instance as its own key, mouse, focus and scrollbar listener, so all the event
   * methods below run here.
   */
  public EList (int size)
  {
    rowList = new Vector(10);
    setLayout(new BorderLayout());
    add ("East", vbar);
    this.foreground = Color.black;
    this.background = Color.white;
    oforeground = this.foreground;
    obackground = this.background;
    addKeyListener (this);
    super.addMouseListener (this);
    vbar.addAdjustmentListener (this);
    addFocusListener (this);
  }

  public void registerListener (EListListener listener)
  {
    this.listener = listener;
  }

  public void registerItemChecker (ItemChecker itemChecker)
  {
    this.itemChecker = itemChecker;
  }

  public void addNotify ()
  {
    // If no metrics are available the method returns before super.addNotify and rowHeight stays
    // zero.
    FontMetrics fontMetrics = getFontMetrics(getFont());
    if (fontMetrics == null)
      return;
    rowHeight = fontMetrics.getHeight();
    // Rows added before this point were counted with rowHeight zero (INSET only), so the total is
    // recomputed here from the real height.
    rowsHeight = (rowHeight + INSET) * rowList.size();
    super.addNotify ();
  }

  /**
   * After this, rowList is null; mousePressed, keyPressed and paint return early on that, but
   * other methods would throw NullPointerException.
   */
  public void destroy()
  {
    vbar = null;
    if (rowList != null) {
      for (int i = 0; i < rowList.size(); i++) {
        ((ListItem)rowList.elementAt(i)).destroy();
      }
      rowList.removeAllElements();
    }
    rowList = null;
    selectedRow = null;
    image = null;
    foreground = null;
    background = null;
    oforeground = null;
    obackground = null;
    listener = null;
  }

  public void removeNotify()
  {
    // A list removed from its parent is destroyed, so it cannot be added back and reused.
    destroy();
    super.removeNotify();
  }

  public void setEnabled(boolean enable)
  {
    enabled = enable;

    if (!enable) {
      foreground = Color.gray;
      background = Color.lightGray;
    } else {
      foreground = oforeground;
      background = obackground;
    }

    // Each row gets the gray or restored colors and the enabled flag, so rows added later also
    // match through addItem's use of enabled.
    for (int i = 0; i < rowList.size(); i++) {
      ListItem row = (ListItem)rowList.elementAt(i);
      row.setColors(foreground, background);
      row.setEnabled(enable);
    }
    vbar.setEnabled(enable);
    repaint();
    super.setEnabled(enable);
  }

  public void setColors (Color foreground, Color background)
  {
    ListItem row;
    this.foreground = foreground;
    this.background = background;
    oforeground = foreground;
    obackground = background;

    for (int i = 0; i < rowList.size(); i++) {
      row = (ListItem)rowList.elementAt (i);
      row.setColors (foreground, background);
    }
  }

  private void adjustValues()
  {
    Dimension d = this.getSize();
    int thumbSize;
    int items = rowList.size();
    int value = vbar.getValue();

    if (items == 0) {
      repaint();
      return;
    }

    // Visible rows are the component height divided by the average row height; for example, with
    // height 80 and 10 rows totalling 160 pixels, 80 / 160 * 10 gives 5.
    thumbSize = (int)((double)d.height / rowsHeight * items);

    visible = thumbSize;
    // When every row fits, scroll back to the top.
    if (visible >= items) {
      topIndex = 0;
    }

    int max;
    max = Math.max (0, items);

    // Keeps the current scroll value; the thumb spans the visible rows and the range covers 0 to
    // the row count.
    vbar.setValues (value, thumbSize, 0, max);
    repaint();
  }

  /**
   * A null row counts as valid, so checks pass when nothing is selected.
   */
  public boolean validItem(ListItem row)
  {
    boolean valid = true;

    if (row != null) {
      valid = (validItem(row.getItem()));
    }

    return valid;
  }

  /**
   * Without an ItemChecker every item is valid.
   */
  public boolean validItem(String item)
  {
    boolean valid = true;

    if (itemChecker != null) {
      if (!itemChecker.validItem(item, true)) {
        valid = false;
      }
    }

    return valid;
  }

  /********************************************************
   * EList - Exposed public methods.
   *******************************************************/
  public Dimension getPreferredSize()
  {
    Dimension d = new Dimension(100,80);
    d.width += vbar.getPreferredSize().width;
    return d;
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public void addItems (Vector items)
  {
    // Each element is cast to String, so a Vector holding anything else throws ClassCastException.
    int h = items.size();
    for (int i = 0; i < h; i++)
      addItem ((String)items.elementAt (i));
  }

  public Vector getItems ()
  {
    Vector v;
    String item;
    int h = rowList.size();
    v = new Vector(h);

    for (int i = 0; i < h; i++) {
      item = ((ListItem)rowList.elementAt (i)).getItem ();
      // Null and empty rows are skipped, so the result can be shorter than count() and its indexes
      // may not match the list's.
      if (item != null && item.length() > 0)
        v.addElement (item);
    }

    return v;
  }
    
  public String getItem (int index)
  {
    String item = null;

    if (index >= 0 && index < rowList.size()) {
      ListItem row = (ListItem)rowList.elementAt (index);
      item = row.getItem ();
    }

    return item;
  }

  public void addItem (String item)
  {
    addItem (item, -1);
  }

  public void addItem (String item, int position)
  {
    ListItem row = new ListItem (item, background, foreground);
    row.setEnabled(enabled);

    // A negative or out-of-range position appends; for example, addItem(item) passes -1 and lands
    // at the end.
    if (position >= 0 && position < rowList.size())
      rowList.insertElementAt(row, position);
    else
      rowList.addElement(row);

    rowsHeight += Math.min (rowHeight, row.height) + INSET;
    adjustValues();
  }

  public void invalidate ()
  {
    super.invalidate ();
    image = null;
    adjustValues();
  }

  public void clear ()
  {
    rowList.removeAllElements();
    selectedIndex = -1;
    selectedRow = null;
    topIndex = 0;
    rowsHeight = 0;
    adjustValues();
  }

  public int count()
  {
    return rowList.size();
  }

  public void delItem(int index)
  {
    // An out-of-range index throws IllegalArgumentException through assert_.
    assert_(index >= 0 && index < rowList.size());
    ListItem row = (ListItem)rowList.elementAt (index);
    rowList.removeElementAt (index);
    rowsHeight -= row.height + INSET;
    // Scrolls up one row on every delete, clamped at 0.
    topIndex--;
    if (topIndex < 0)
      topIndex = 0;

    // Keeps the selection on the same row; for example, with row 5 selected, deleting row 2 makes
    // it row 4.
    if (index < selectedIndex)
      selectedIndex--;
    else if (index == selectedIndex) {
      selectedIndex = -1;
      if (selectedRow != null)
        selectedRow.deselect();
      selectedRow = null;
    }

    if (row != null) {
      row.destroy();
      row = null;
    }
    adjustValues();
  }

  public void delItem()
  {
    if (!rowList.isEmpty())
      delItem(rowList.size() - 1);
  }

  public void deselect (int index)
  {
    assert_(index >= 0 && index < rowList.size());
    ListItem row = (ListItem)rowList.elementAt (index);
    row.deselect ();
    if (selectedIndex == index)
      selectedIndex = -1;
  }

  public int getSelectedIndex()
  {
    return selectedIndex; 
  }

  public String getSelectedItem()
  {
    String item = null;
         
    // selectedRow is only read when selectedIndex is at least 0.
    if (selectedIndex < 0)
      return item;
    else {
      item = selectedRow.getItem ();
      return item;
    }
  }

  public void replaceItem(String item, int index)
  {
    assert_(index >= 0 && index < rowList.size());
    ListItem row = (ListItem) rowList.elementAt (index);
    row.updateItem(item, background, foreground);
    repaint();
  }

  /**
   * Also takes keyboard focus, leaves edit mode without notifying the listener, and scrolls the
   * row into view.
   */
  public void select(int index)
  {
    assert_(index >= 0 && index < rowList.size());
    ListItem row = (ListItem)rowList.elementAt (index);

    if (row != null) {
      if (selectedRow != null)
        selectedRow.deselect();
      selectedRow = row;
      selectedRow.select();
      selectedIndex = index;
    }

    requestFocus();
    editMode = false;
    makeVisible(index);
  }

  public void makeVisible(int index)
  {
    int items = rowList.size();
    assert_(index >= 0 && index < items);

    // Scrolls the least needed: a row above the view becomes the top, and a row below becomes the
    // bottom. For example, with topIndex 0, visible 5 and index 7, topIndex becomes 3 and rows 3
    // to 7 show.
    if ((index) < topIndex) {
      topIndex = index;
    } else if (index >= (topIndex + visible)) {
      topIndex =  index - visible + 1;
      // Since index < items, this only happens when visible is zero or less.
      if (topIndex >= items)
        topIndex = 0;
    }
    vbar.setValues (topIndex, visible, 0, items);
    repaint();
  }

  /********************************************************
   * EList - Event processing.
   *******************************************************/
  public boolean isFocusTraversable()
  {
    return true;
  }

  public void focusGained(FocusEvent e)
  {
    requestFocus();
  }

  public void focusLost(FocusEvent e)
  {
  }

  public void mouseClicked(MouseEvent e){}

  /**
   * Hovering takes focus, so keys reach the list without a click.
   */
  public void mouseEntered(MouseEvent e)
  {
    requestFocus();
  }

  public void mouseExited(MouseEvent e){}
  public void mouseReleased(MouseEvent e){}

  public void mousePressed(MouseEvent e)
  {
    ListItem row;
    ListItem selected = null;
    int index = -1;
    int items;

    if (rowList == null)
      return;

    index = -1;
    items = rowList.size();
    // Only painted rows are hit-tested, and the first row whose within() accepts the point wins.
    for (int i = topIndex; i < (topIndex + visible) && i < items; i++) {
      row = (ListItem)(rowList.elementAt(i));
      if (row.within (e.getX(), e.getY()))
      {
        index = i;
        break;
      }
    }

    selected = (index >= 0 && index < items ? selected = (ListItem)rowList.elementAt (index) : null);
    
    // If the ItemChecker rejects the currently selected row, the click is ignored and the
    // selection stays there.
    if (selected != null && validItem(selectedRow))
    {
      if (editMode)
      {
        // The row being left gets a final entryChanged before the selection moves.
        listener.entryChanged(selectedIndex);
      }

      if (index != selectedIndex) {
        if (selectedRow != null)
          selectedRow.deselect();
        selectedRow = selected;
        selectedIndex = index;
      }
      // A click on the already selected row toggles it off, and the next check then clears
      // selectedIndex.
      selectedRow.toggle();

      if (!selectedRow.selected)
        selectedIndex = -1;

      repaint();
    }

    requestFocus();
    editMode = false;
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    // The scrollbar value is the index of the first painted row.
    topIndex = vbar.getValue();
    repaint ();
  }

  public void keyReleased (KeyEvent e) {}

  public void keyTyped (KeyEvent e) {}

  public void keyPressed(KeyEvent e)
  {
    int keyCode;

    // Keys do nothing unless a row is selected.
    if (rowList == null || selectedRow == null || selectedIndex < 0)
      return;

    int items = rowList.size();

    keyCode = e.getKeyCode();

    if (e.isActionKey())
    {
      if (selectedIndex >= 0) {
        // Left and Right enter edit mode without clearing the row, calling entryChanged first.
        if (keyCode == KeyEvent.VK_RIGHT ||
            keyCode == KeyEvent.VK_LEFT)
        {
          if (!editMode)
          {
            listener.entryChanged(selectedIndex);
            selectedRow.setEditMode(true);
            editMode = true;
          }
        }
        else if (keyCode == KeyEvent.VK_UP)
        {
          // Moving up or down is refused while the ItemChecker rejects the current row.
          if (!validItem(selectedRow))
          {
            return;
          }

          if (editMode)
          {
            listener.entryChanged(selectedIndex);
            selectedRow.setEditMode(false);
          }

          if ((selectedIndex - 1) >= 0)
            select(--selectedIndex);

          editMode = false;
          
          return;
        }
        else if (keyCode == KeyEvent.VK_DOWN)
        {
          if (!validItem(selectedRow))
          {
            return;
          }

          if (editMode)
          {
            listener.entryChanged(selectedIndex);
            selectedRow.setEditMode(false);
          }

          if ((selectedIndex + 1) < items)
            select(++selectedIndex);

          editMode = false;
          
          return;
        }
      }
      else
        return;
    }

    if (keyCode == KeyEvent.VK_ENTER)
    {
      if (editMode)
      {
        // Enter while editing commits: the row is checked, reported and deselected.
        if (!validItem(selectedRow))
        {
          return;
        }
        listener.entryChanged(selectedIndex);
        selectedRow.deselect();
        selectedIndex = -1;
        repaint();
        return;
      }
    }

    /*
     * If selected row and not already in edit mode
     * then send entry Changed and then clear the row.
     */
    if (!editMode)
    {
      editMode = true;
      listener.entryChanged(selectedIndex);
      selectedRow.clear();
    }

    // Enter only starts the edit; any other key, including action keys other than the four arrows,
    // goes to the row.
    if (keyCode != KeyEvent.VK_ENTER) {
      listener.entryChanged(selectedIndex);
      selectedRow.processKey (e);
    }
    repaint ();
  }

  /**
   * Skips AWT's default clear-then-paint, so the buffered image replaces the screen in one draw.
   */
  public void update(Graphics g)
  {
    paint (g);
  }

  public void paint(Graphics g)
  {
    Dimension d = getSize();
    int h, index;
    Graphics ig;
    ListItem row;

    if (rowList == null)
      return;

    h = rowList.size();

    if (image == null)
      image = createImage(d.width, d.height);

    ig = image.getGraphics();

    ig.setColor(background);
    ig.fillRect(0, 0, d.width, d.height);
     
    h = rowList.size();
    index = 0;
    // Rows are drawn into the buffer with a slot number that counts from 0 at topIndex, not with
    // their list index.
    for (int i=topIndex; i < (topIndex + visible) && i < h; i++) {
      row = (ListItem)rowList.elementAt(i);
      row.paint(ig, index++);
    }
     
    g.drawImage (image, 0, 0, null);
    ig.dispose();
  }


  /**
   * Throws IllegalArgumentException when the condition is false; used for index preconditions.
   */
  static void assert_ (boolean arg) throws IllegalArgumentException
  {
    if (!arg)
      throw new IllegalArgumentException("Assertion failed ");
  }
}
