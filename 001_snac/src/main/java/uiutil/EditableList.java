/*
 * Puts one EList inside a Container with a 3-pixel inset and draws a beveled border around it.
 * Each list operation is forwarded to that inner EList. addList places the list in the center of a
 * BorderLayout, so it fills the area inside getInsets. After destroy the inner reference is null,
 * and any forwarding method then throws NullPointerException.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import util.ItemChecker;

public class EditableList extends Container
{
  private EList list;

  public EditableList()
  {
    list = new EList();
    addList ();
  }

  public EditableList(int size)
  {
    list = new EList(size);
    addList ();
  }

  /**
   * Also destroys the inner list's rows; this wrapper cannot be used afterwards.
   */
  public void destroy ()
  {
    if (list != null)
      list.destroy ();
    list = null;
  }

  public void registerListener(EListListener listener)
  {
    list.registerListener(listener);
  }

  public void registerItemChecker (ItemChecker itemChecker)
  {
    list.registerItemChecker(itemChecker);
  }

  public void setColors(Color fore, Color back)
  {
    list.setColors(fore, back);
  }

  public void setEnabled(boolean enable)
  {
    // The inner list grays its rows and scrollbar; the wrapper's own flag is set as well.
    list.setEnabled(enable);
    super.setEnabled(enable);
  }

  /**
   * Focus requests go to the inner list, which handles keys.
   */
  public void requestFocus()
  {
    list.requestFocus();
  }

  public void addItem(String a)
  {
    list.addItem(a, -1);
  }

  public void addItem(String a, int index)
  {
    list.addItem(a, index);
  }

  public void addItems(Vector items)
  {
    list.addItems(items);
  }

  public void delItem()
  {
    list.delItem();
  }

  public void delItem(int index)
  {
    list.delItem(index);
  }

  public void clear()
  {
    list.clear();
  }

  public void replaceItem(String a, int index)
  {
    list.replaceItem(a, index);
  }

  public void deselect(int index)
  {
    list.deselect(index);
  }

  public void select(int index)
  {
    list.select(index);
  }

  public int count()
  {
    return list.count();
  }

  /**
   * Same result as count().
   */
  public int getItemCount()
  {
    return list.count();
  }

  public String getSelectedItem()
  {
    return list.getSelectedItem();
  }

  public String getItem(int index)
  {
    return list.getItem(index);
  }

  public int getSelectedIndex()
  {
    return list.getSelectedIndex();
  }

  public Vector getItems()
  {
    return list.getItems();
  }

  public boolean validItem(String item)
  {
    return list.validItem(item);
  }

  public void addList()
  {
    setLayout(new BorderLayout());
    add("Center", list);
  }

  public Insets getInsets()
  {
    // Three pixels on each side keep the list off the three border lines paint draws at offsets 0
    // to 2.
    return new Insets(3,3,3,3);
    
  }

  public void paint(Graphics g)
  {
    Dimension d = this.getSize();
    g.setColor(Color.lightGray);

    // grey border lines
    g.drawLine(0, 0, d.width, 0);
    g.drawLine(0, 0, 0, d.height);
    g.drawLine(0, d.height, d.width, d.height);
    g.drawLine(d.width, 0, d.width, d.height);

    // light gray bevel lines
    g.drawLine(2, d.height - 2, d.width - 2, d.height - 2);
    g.drawLine(d.width - 2, 2, d.width - 2, d.height - 2);

    // gray border line
    g.setColor(Color.gray);
    g.drawLine(1, 1, d.width - 2, 1);
    g.drawLine(1, 1, 1, d.height - 2);

    // black inside line
    g.setColor(Color.black);
    g.drawLine(2, 2, d.width - 3, 2);
    g.drawLine(2, 2, 2, d.height - 3);

    // white bevel lighting
    g.setColor(Color.white);
    g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
    g.drawLine(1, d.height - 1, d.width - 1, d.height - 1);

    // Draws the EList child after the border, inside the insets.
    super.paint(g);
  }
}
