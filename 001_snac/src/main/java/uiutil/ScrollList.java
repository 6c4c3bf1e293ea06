/*
 * A scrolling AWT panel shows a list of named rows, with a vertical scrollbar on its east side.
 * Each row is built from pairs of string or image items: one shown normally and one shown when
 * selected. Adding, removing or re-fonting rows updates the total pixel height rowsHeight and
 * calls adjustValues, which recomputes how many rows fit, the scrollbar range and topIndex. paint
 * then draws the shown rows from topIndex into an offscreen image. Mouse presses and arrow, Home
 * and End keys move the single selection kept in selectedRow and selectedIndex. Double-clicks and
 * Space or Enter send ItemEvents to item listeners, while right-button presses and all releases
 * are passed on to the registered mouse listeners.
 */
package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The panel is its own key, mouse and scrollbar listener; the constructor registers it for all
 * three.
 */
public class ScrollList extends Panel implements ItemSelectable, MouseListener, KeyListener, AdjustmentListener {

    private static final int MINH    = 15; // min height of a row
    public  static final int INSET   =  2; // spacing

    private Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
    private Vector    rowList;
    private ItemRow selectedRow;
    /**
     * -1 means no selection; delItem shifts it so it keeps pointing at the same row.
     */
    private int       selectedIndex = -1;
    /**
     * Offscreen buffer, created lazily by paint at the current size and dropped by invalidate so
     * the next paint builds one at the new size.
     */
    private Image     image;

    /**
     * topIndex is the rowList index where painting starts, visible is how many rows fit in the
     * panel height, and rowsHeight is the sum of all row heights.
     */
    private int       topIndex, visible, rowsHeight;
    private Color     foreground, background;
    /**
     * Largest value stored in ht, returned by getAlignPos; setFont resets it to 0.
     */
    private int       largestImageAlignPos;
    /**
     * Maps a row name to its alignment position as an Integer; setFont clears it.
     */
    private Hashtable ht = new Hashtable(15);
    Font font;
    
    /**
     * Never below ImageList.ICON_HEIGHT; addNotify and setFont recompute it from font metrics, and
     * new StringItems take it as their height.
     */
    private int rowHeight = ImageList.ICON_HEIGHT;

    private ItemListener   itemListener;
    private MouseListener  mouseListener; // receives right-button presses and releases

    /**
     * Destroys every row before emptying the vector, then nulls the references; removeNotify runs
     * it when the panel leaves its container.
     */
    public void destroy() {
        vbar = null;
        if (rowList != null) {
            for(int i = 0; i < rowList.size(); i++)
                ((ItemRow)rowList.elementAt(i)).destroy();
                
            rowList.removeAllElements();
        }    
        rowList = null;
        selectedRow = null;
        image = null;
        foreground = null;
        background = null;
        font = null;
        if(ht != null) {
            ht.clear();
            ht = null;
        }
        itemListener = null;
        mouseListener = null;
    }
    
    public void removeNotify() {
        destroy();
        super.removeNotify();
    }

    public ScrollList() {
        this(20, MINH);
    }

    /**
     * Uses a BorderLayout so the scrollbar takes the east edge and the rest of the panel is the
     * area that paint fills.
     */
    public ScrollList(int rows, int lineHeight) {
        rowList = new Vector(10);
        setLayout(new BorderLayout());
        add(BorderLayout.EAST, vbar);
        foreground = Color.black;
        background = Color.white;
        addKeyListener(this);
        // super is called because this class overrides addMouseListener to collect outside
        // listeners in its own chain; the override would not register the panel for AWT mouse
        // events.
        super.addMouseListener(this);
        vbar.addAdjustmentListener(this);
    }

    public ScrollList(int rows) {
    	this(rows, MINH);
    }

    /**
     * Graphics exist only once the peer is made, so this is the first point where the font can be
     * measured; if getGraphics returns null, rowHeight keeps its old value.
     */
    public void addNotify() {
        super.addNotify();
        Graphics g = getGraphics();
        if (g != null) { 
            if (font != null)
                g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            // If the font height is larger than ImageList.ICON_HEIGHT, rows grow to fit the text;
            // otherwise the icon height sets the row height.
            rowHeight = Math.max(ImageList.ICON_HEIGHT, fm.getHeight());
        }
    }


    /**
     * Listeners added here get no AWT events directly; mousePressed calls them only for plain
     * right-button presses, and mouseReleased calls them for every release.
     */
    public void addMouseListener(MouseListener l) {
        mouseListener = AWTEventMulticaster.add(mouseListener, l);
    }

    public void removeMouseListener(MouseListener l) {
        mouseListener = AWTEventMulticaster.remove(mouseListener, l);
    }

    /**
     * The chain is notified on a double-click and on Space or Enter.
     */
    public void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    public void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }


    public Object [] getSelectedObjects() {
        return null;
    }

    /*
     * Sets a pair of colors. The default colors are black on white.
     */
    public void setColors(Color f, Color b) {
        // Stores the colors as defaults for rows added later and pushes them to every existing
        // row.
        foreground = f;
        background = b;
        for (int i=0; i<rowList.size(); i++) {
            ItemRow row = (ItemRow)rowList.elementAt(i);
            row.setColors(f, b);
        }
        repaint();
    }

    /*
     * set color for one row identified by its index.
     */
    public void setColors(int index, Color foreground, Color background) {
        // An out-of-range index is ignored here, whereas the methods that call assert_ throw
        // instead.
        if (index < 0 || index >= rowList.size())
            return;
        ItemRow itemRow = (ItemRow)rowList.elementAt(index);
        itemRow.setColors(foreground, background);
	    repaint();
    }

    /**
     * Applies the colors to every row with this name; if no row matches, nothing changes.
     */
    public void setColors(String name, Color foreground, Color background) {
        Vector v = getItemIndices(name);
        for (int i=0; i<v.size(); i++) {
            int index = ((Integer)v.elementAt(i)).intValue();
            setColors(index, foreground, background);
        }
    }

    /*
     * set dimming for one row identified by its index.
     */
    public void setDimRow(int index, boolean flag, Color c) {
        if (index < 0 || index >= rowList.size())
            return;
        ItemRow itemRow = (ItemRow)rowList.elementAt(index);
        // Passes the list-wide foreground and background together with c and flag to the row's
        // four-argument setColors.
        itemRow.setColors(foreground, background, c, flag);
	    repaint();
    }

    public void setDimRow(String name, boolean flag, Color c) {
        Vector v = getItemIndices(name);
        for (int i=0; i<v.size(); i++) {
            int index = ((Integer)v.elementAt(i)).intValue();
            setDimRow(index, flag, c);
        }
    }

    /**
     * Clears the stored alignment positions and resets largestImageAlignPos to 0, so they must be
     * set again after a font change. When graphics are available, it also resets every row to the
     * new rowHeight.
     */
    public void setFont(Font f) {

        font = f;
        if(ht != null) {
        
		    ht.clear();
		    
        }
        Graphics g = getGraphics();

        if (g != null) {
            g.setFont(f);
            
            FontMetrics fm = g.getFontMetrics();
            rowHeight = Math.max(ImageList.ICON_HEIGHT, fm.getHeight());
             
            if (rowList != null && rowList.size() > 0) {
                // Same lock that paint holds while walking rowList, so a paint does not see rows
                // while their heights are being changed.
                synchronized (rowList) {
		    int numRows = rowList.size();
		    
		    for(int i = 0; i < numRows; i++) 
			((ItemRow)rowList.elementAt(i)).updateHeight(rowHeight);
		    
		    // Every row now has rowHeight, so the total is a plain product: for example, 4 rows at
		    // 20 pixels give rowsHeight 80.
		    rowsHeight = rowHeight * numRows;
		    adjustValues();
		}
            }	
        }
        largestImageAlignPos = 0;
    }

    public int getAlignPos() {
        return largestImageAlignPos;
    }

    /**
     * Replaces any earlier position for this name, but only ever raises the maximum. For example,
     * with stored 10 and 30, setting the 30 entry to 5 leaves the maximum at 30 until
     * updateAlignPos rescans and finds 10.
     */
    public void setAlignPos (String name, int pos) {
        ht.put(name, new Integer(pos));
        if (pos > largestImageAlignPos) {
            largestImageAlignPos = pos;
                
            repaint();
        }
    }
    
    /**
     * Rescans every stored position to find the maximum; adjustValues calls this on each
     * recompute.
     */
    public void updateAlignPos () {
        largestImageAlignPos = 0;
        
        int pos = 0;
        Enumeration enum_ = ht.elements();
        
        while (enum_.hasMoreElements()) {
            pos = ((Integer)enum_.nextElement()).intValue();
            
            if (pos > largestImageAlignPos)
                largestImageAlignPos = pos;
        }
        
        repaint();
    }

    /**
     * Returns the number of visible rows
     */
    private final int getNumberOfVisibleRows() {
        int cnt = 0;
		
        for (int i=0, size=rowList.size(); i<size; i++)
            if ((((ItemRow)rowList.elementAt(i)).isVisible()))
                cnt++;

        return cnt;
    }

    /**
     * Returns 0 when the list is empty or no row is visible.
     */
    private final int firstVisibleRowIndex() {
        for (int i=0, size=rowList.size(); i<size; i++) {
            if ((((ItemRow)rowList.elementAt(i)).isVisible()))
                return i;
        }
        return 0;
    }

    /**
     * Recomputes the scroll state after any change to the rows or the size. It keeps the
     * scrollbar's current value and only moves topIndex when every shown row fits.
     */
    private void adjustValues() { 
        Dimension r = getSize();
        int rowLen  = rowList.size();
        int nVisible= getNumberOfVisibleRows();
        int curVal  = vbar.getValue();

        // Empty list: zero everything and return before the ratio below divides by rowsHeight.
        if (rowLen == 0) {
            topIndex = 0;
            visible = 0;
            vbar.setValues(0, 0, 0, 0);
            repaint();
            return;
        }

        // Assumes rows of average height rowsHeight/rowLen: for example, 10 rows totalling 200
        // pixels in a 100-pixel panel give visible 5.
        visible = (int) (rowLen * ((double)r.height/rowsHeight));
        int maxVal = Math.max(0, nVisible);

        // When all shown rows fit, topIndex snaps to the first visible row so that none is left
        // scrolled off the top.
        if (visible >= maxVal)
            topIndex = firstVisibleRowIndex();

        updateAlignPos();

        // Arguments are value, visible amount, minimum and maximum; AWT keeps the value within 0
        // to maximum minus visible, so with 8 shown rows and visible 5 the value is at most 3.
        vbar.setValues(curVal, visible, 0, maxVal);
        repaint();
    }
    
    /**
     * Recomputes the scroll values and repaints; the setVisible methods change rows without doing
     * this.
     */
    public void redrawItems() {
        adjustValues();
        repaint();
    }

    /**
     * The size does not depend on the rows: it is 100 by 80 plus the scrollbar's preferred width.
     */
    public Dimension getPreferredSize() {
        Dimension dim = new Dimension(100, 80);// fixed
        dim.width += vbar.getPreferredSize().width;
        return dim;
    }

    public Dimension getMinimumSize() {
        return getPreferredSize(); // fixed
    }

    /**
     * Add new item, shown the same whether selected or not.
     */
    public void addItem(String name, Vector nsel) {
        addItem(name, nsel, nsel, -1);
    }

    public void addItem(String name, Vector nsel, Vector sel) {
        addItem(name, nsel, sel, -1);
    }

    public void addItem(String name, Vector nsel, int afterIndex) {
        addItem(name, nsel, nsel, afterIndex);
    }

    /**
     * Add new item at the position of the item named afterName. If there is
     * no such item the new item goes to the end of the list.
     */
    public void addItem(String name, String afterName, Vector nsel, Vector sel) {
        addItem(name, nsel, sel, getItemIndex(afterName));
    }

    /**
     * nsel and sel are parallel: element i of each forms one pair, so sel needs at least as many
     * elements as nsel, or elementAt throws. A String becomes a StringItem of rowHeight; any other
     * element is cast to Image, so other types throw ClassCastException.
     */
    public void addItem(String name, Vector nsel, Vector sel, int afterIndex) {
        Item it1 = null, it2 = null;
        ItemRow itemRow;
        Object o1, o2;
	  
        int nItems = nsel.size();
        Vector vec = new Vector(nItems);
        
        for(int i = 0; i < nItems; i++) {
            o1 = nsel.elementAt(i);
            o2 = sel.elementAt(i);

            if (o1 instanceof String)
                it1 = new StringItem((String)o1, rowHeight);
            else
                it1 = new ImageItem((Image)o1);
		
            if (o2 instanceof String)
                it2 = new StringItem((String)o2, rowHeight);
            else
                it2 = new ImageItem((Image)o2);

	    	// Each RowItem holds the normal item first and the selected item second.
	    	vec.addElement(new RowItem(it1, it2));

        }

        // The row takes the list's current default colors; the constructor takes background before
        // foreground.
        itemRow = new ItemRow(name, vec, background, foreground);
        
        itemRow.setWidth(getSize().width);
        itemRow.setSLRef(this);

        // insert at afterIndex only when it is really within the bounds.
        if (afterIndex >= 0 && afterIndex < rowList.size())
            rowList.insertElementAt(itemRow, afterIndex);
        else
            rowList.addElement(itemRow);

        // rowsHeight is the sum of each row's own reported height; delItem subtracts the same
        // amount.
        rowsHeight += itemRow.getHeight();
        adjustValues();
    }

    /**
     * Drops the buffer so the next paint creates one at the new size, then recomputes how many
     * rows fit.
     */
    public void invalidate() {
        super.invalidate();
        image = null;
        adjustValues();
    }

    /**
     * Cleanup the Vector also.
     */
    public void clear() {
        // With the list empty, adjustValues takes its empty branch and zeroes topIndex, visible
        // and the scrollbar.
        rowList.removeAllElements();
        selectedIndex = -1;
        rowsHeight = 0;
        adjustValues();
    }

    /**
     * Returns number of elements in the list. Note that this number 
     * might include elements that are not shown, but they are in the list.
     */
    public int count() {
        return rowList.size();
    }

    /**
     * Throws IllegalArgumentException for a bad index, including the -1 that delItem(String)
     * passes for an unknown name.
     */
    public void delItem(int index) { // delete item
        assert_(index >= 0 && index < rowList.size());

        ItemRow row = (ItemRow)rowList.elementAt(index);
        rowList.removeElementAt(index);
        rowsHeight -= row.getHeight();
        
        // if it was selected fix index
        if (index < selectedIndex)
            selectedIndex--;
        else if(index == selectedIndex) {
            selectedIndex = -1;
            
            if(selectedRow != null)
                selectedRow.deselect();
        }
	    
        // The row is destroyed only after its height has been subtracted, because getHeight is
        // needed first.
        if(row != null) {
            row.destroy();
            row = null;
        }
        
        adjustValues();
    }

    /**
     * On an empty list this reports through ErrorMgr.diag instead of throwing.
     */
    public void delItem() { // delete last item
        if (!rowList.isEmpty())
            delItem(rowList.size() - 1);
        else
            ErrorMgr.diag("ScrollList:", "There's no element left to delete.");
    }

    public void delItem(String name) {
        delItem(getItemIndex(name));
    }

    /**
     * Delete the first item named name after the item named afterName. If
     * no such item follows, the item named afterName is deleted.
     */
    public void delItem(String name, String afterName) {
        // Returns without deleting anything when afterName is absent. With rows A, B, A, C, the
        // call delItem("A", "B") searches from index 2 and deletes that row.
        ItemRow row;
        int to = getItemIndex(afterName); 
        if (to < 0)
            return;

        int from = to, idx;

        for (int i=to+1; i < rowList.size(); i++) {
            row = (ItemRow)rowList.elementAt(i);
            if (name.equals(row.getName())) {
                idx = rowList.indexOf(row);
                from = idx;
                break;
            }
        }
        delItem(from);
    }

    /**
     * Clears selectedIndex only if it pointed at this row; selectedRow keeps its reference.
     */
    public void deselect(int index) {
        assert_(index >= 0 && index < rowList.size());
        ((ItemRow)rowList.elementAt(index)).deselect();
        if (selectedIndex == index)
            selectedIndex = -1;
    }

    /**
     * Get an item in the list given its index. Before that check that
     * the index is within the bounds of the list.
     */
    public Vector getItem(int index) {
        assert_(index >= 0 && index < rowList.size());
        // Returns the row's normal-state list; getSelectedItem returns its selected-state list.
        return ((ItemRow)rowList.elementAt(index)).getNormalList();
    }

    public Vector getSelectedItem(int index) {
        assert_(index >= 0 && index < rowList.size());
        return ((ItemRow)rowList.elementAt(index)).getSelectedList();
    }

    public Vector getItem(String name) {
        return getItem(getItemIndex(name));
    }

    /**
     * Get the first item named name after the item named afterName. If no
     * such item follows, the item named afterName is returned.
     */
    public Vector getItem(String name, String afterName) {
        // Uses the same search as delItem(String, String), but returns null when afterName is
        // absent.
        ItemRow row;
        int to = getItemIndex(afterName); 
        if (to < 0)
            return null;

        int from = to, idx;

        for (int i=to+1; i < rowList.size(); i++) {
            row = (ItemRow)rowList.elementAt(i);
            if (name.equals(row.getName())) {
                idx = rowList.indexOf(row);
                from = idx;
                break;
            }
        }
        return getItem(from);
    }

    public Vector getSelectedItem(String name) {
        return getSelectedItem(getItemIndex(name));
    }

    /**
     * Returns the index of the first row whose name equals name, or -1 if none does; a null name
     * throws NullPointerException.
     */
    public int getItemIndex(String name) {
        ItemRow row;
        int idx = -1;
        for (int i=0; i < rowList.size(); i++) {
            row = (ItemRow)rowList.elementAt(i);
            if (name.equals(row.getName())) {
                idx = rowList.indexOf(row);
                break;
            }
        }
        return idx;
    }

    /**
     * Collects every matching index in ascending order as Integer objects; the vector is empty
     * when nothing matches.
     */
    public Vector getItemIndices (String name) {
        ItemRow row;
        Vector v = new Vector(5);
        int len = rowList.size();
        for (int i=0; i < len; i++) {
            row = (ItemRow)rowList.elementAt(i);
            if (name.equals(row.getName())) {
                int idx = rowList.indexOf(row);
                v.addElement(new Integer(idx));
            }
        }
        return v;
    }

    public String getItemName(int index) {
        assert_(index >= 0 && index < rowList.size());
        return ((ItemRow)rowList.elementAt(index)).getName();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedName() {
        // When an index is set, this reads the name from selectedRow.
        return (selectedIndex >= 0) ? selectedRow.getName() : null;
    }

    /**
     * Returns number of hidden rows strictly between <begIndex>
     * and <endIndex>.
     * <p>@param int <begIndex>
     * <p>@param int <endIndex>
     */
    private final int getNumberOfInvisibleRows (int begIndex, int endIndex) {
        int cnt = 0;
        for (int i=begIndex+1, size=rowList.size(); i<endIndex; i++)
            if (!(((ItemRow)rowList.elementAt(i)).isVisible()))
                cnt++;

        return cnt;
    }

    /** Makes the given item visible.
     */
    public void makeVisible(int index) {
        int len = rowList.size();
        assert_(index >= 0 && index < rowList.size());
        int hidden = getNumberOfInvisibleRows(topIndex, index);

        if (index < topIndex)
            topIndex = index;
        else if ((index - hidden) >= (topIndex+visible)) {
            topIndex = index-visible+1;
            if (topIndex >= len)
                topIndex = 0;
        }
        
        // Puts the scrollbar at topIndex, with the count of visible rows as maximum.
        vbar.setValues(topIndex, visible, 0, getNumberOfVisibleRows());
        repaint();
    }
    
    public void replaceItem(String name, Vector nsel, int index) {
        replaceItem(name, nsel, nsel, index);
    }
    
    /**
     * Builds the item pairs the same way as addItem, but updates the existing row in place;
     * rowsHeight and the scroll values stay as they were.
     */
    public void replaceItem(String name, Vector nsel, Vector sel, int index) {
        assert_(index >= 0 && index < rowList.size());

        Item it1 = null, it2 = null;
        ItemRow itemRow;
        Object o1, o2;

        int nItems = nsel.size();
        Vector vec = new Vector(nItems);

        for(int i = 0; i < nItems;  i++) {
            o1 = nsel.elementAt(i);
            o2 = sel.elementAt(i);

            if (o1 instanceof String)
                it1 = new StringItem((String)o1, rowHeight);
            else
                it1 = new ImageItem((Image)o1);

            if (o2 instanceof String)
                it2 = new StringItem((String)o2, rowHeight);
            else
                it2 = new ImageItem((Image)o2);

            vec.addElement(new RowItem(it1, it2));
        }
    
        itemRow = (ItemRow)rowList.elementAt(index);
        itemRow.updateRowItems(name, vec, background, foreground);
        
        repaint();		
    }
    /**
     * Sets visibility of the first row named <name>. If setVisible is true,
     * sets the visibility to true(default), else set to false.
     * <p> @param String name of row
     * <p> @param boolean visibility true(default)/false
     */
    public void setVisible(String name, boolean setVisible) {
        int i, len;
        ItemRow curRow;
        for(i = 0, len = rowList.size(); i < len; i++) {
            curRow = (ItemRow)rowList.elementAt(i);
            if (curRow.getName().equals(name)) {
                curRow.setVisible(setVisible);
                return;
            }
        }
    }    

    /**
     * Sets visibility of row identified by <index>. If setVisible is true,
     * sets the visibility to true(default), else set to false.
     * <p> @param int index of row
     * <p> @param boolean visibility true(default)/false
     */
    public void setVisible(int index, boolean setVisible) {
        assert_(index >= 0 && index < rowList.size());
        // The local variable shadows the field, so the current selection is left unchanged.
        ItemRow selectedRow = (ItemRow) rowList.elementAt(index);
        selectedRow.setVisible(setVisible);
    }
    /**
     * Selects the row identified by <selIndex> and makes it the current
     * selection.
     * <p> @param int index of selected row
     */
    public void select(int selIndex) {
        assert_(selIndex >= 0 && selIndex < rowList.size());

        ItemRow row = (ItemRow)rowList.elementAt(selIndex);
        if (row != null) {
            selectedRow = (ItemRow)row;
            selectedRow.select();
            selectedIndex = selIndex;
        }

    }

    /**
     * The test depends only on y: any point at or above the bottom of the last row counts.
     */
    public boolean isWithinTuple(int x, int y) {
        if (y > rowsHeight)
            return false;
        return true;
    }

    /*************************************************
     ***************  Events  *************************
     *************************************************/

    public void keyPressed(KeyEvent ev) {
        int newIndex = -1;
        ItemEvent evnt = null;

        int k = ev.getKeyCode();
        
        if (ev.isActionKey()) {
            // basic navigation
            if (k == KeyEvent.VK_LEFT || k == KeyEvent.VK_UP) {
                // without a selection just scroll
                if (selectedIndex < 0) {
                    vbar.setValue(Math.max(0, vbar.getValue()-1));
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, 
							       AdjustmentEvent.UNIT_DECREMENT, 
							       vbar.getValue()));
                } else {
                    // Walks upward past hidden rows to the nearest visible one; for example, with
                    // row 4 selected and rows 3 and 2 hidden, row 1 is selected. At index 0 the
                    // selection stays where it is.
                    int newInd = selectedIndex;
                    boolean vis = false;
                    while (!vis) {
                        if (newInd > 0) {
                            newInd--;
                            vis = ((ItemRow)rowList.elementAt(newInd)).isVisible();
                            if(vis) { 
                                selectedRow.deselect();
                                selectedIndex = newInd;
                                select(selectedIndex);
                                makeVisible(selectedIndex);
                            }
                        } //if
                        else
                            break;
                    } //while
                }
            } else if (k == KeyEvent.VK_RIGHT || k == KeyEvent.VK_DOWN) {
                // without a selection just scroll
                if (selectedIndex < 0) {
                    vbar.setValue(Math.min(vbar.getMaximum(), vbar.getValue()+1));
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0,
								AdjustmentEvent.UNIT_INCREMENT, 
								vbar.getValue()));
                } else {
                    // Walks downward past hidden rows; if no visible row follows, the selection
                    // stays where it is.
                    int newInd = selectedIndex;
                    boolean vis = false;
				
                    while(!vis) { 
                        if ((newInd+1) < rowList.size()) {
                            newInd++;
                            vis = ((ItemRow)rowList.elementAt(newInd)).isVisible();
					
					
                            if (vis) {
                                selectedRow.deselect();
                                selectedIndex = newInd;
                                select(selectedIndex);
                                makeVisible(selectedIndex);
                            }
                        } // if
                        else
                            break;
                    }	
                }
            } else if (k == KeyEvent.VK_HOME) { // home, select first visible item
                // With a selection, Home selects the lowest-index visible row and scrolls to it.
                if (selectedIndex < 0) {
                    vbar.setValue(0);
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, 
						AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, 0));
                } else {
                    int rlen = rowList.size();
                    ItemRow ir = null;
                    for(int i = 0; i < rlen; i++) {
                        ir = (ItemRow)rowList.elementAt(i);
                        if(ir != null && ir.isVisible()) {
                            selectedRow.deselect();
                            selectedIndex = i;
                            select(selectedIndex);
                            makeVisible(selectedIndex);
                            break;
                        } //if
                    } //for
                } //else
            } // END HOME KEY

             else if(k == KeyEvent.VK_END) { // End, select last visible item
                 if (selectedIndex < 0) {
                     // Setting the maximum lets AWT clamp the value to maximum minus visible,
                     // which shows the last page.
                     vbar.setValue(vbar.getMaximum());
                     adjustmentValueChanged(new AdjustmentEvent(vbar, 0, 
  						AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, vbar.getMaximum()));
                 } else {
                     ItemRow ir = null;
                     int rlen = rowList.size();
                     for(int i = rlen-1; i > 0; i--) {
                         ir = (ItemRow)rowList.elementAt(i);
                         if(ir != null && ir.isVisible()) {
                             selectedRow.deselect();
                             selectedIndex = i;
                             select(selectedIndex);				
                             makeVisible(selectedIndex);
                             break;
                         } // if
                     } // for
                 } // else
             } // END END KEY 

        } else if (k == KeyEvent.VK_SPACE || k == KeyEvent.VK_ENTER) {
            // notify item selection
            if (itemListener != null) {
                // The item is selectedRow, which is null until some row has been selected.
                evnt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, 
					selectedRow, ItemEvent.SELECTED);
                itemListener.itemStateChanged(evnt);
            }
        }
    }

    public void keyReleased(KeyEvent ev) {

    }
    public void keyTyped(KeyEvent ev) {
    }

    public void mouseClicked(MouseEvent ev) {
    }
    public void mouseEntered(MouseEvent ev) {
    }
    public void mouseExited(MouseEvent ev) {
    }

    /**
     * Walks from topIndex, counting only shown rows up to visible, and hit-tests each one with
     * within. A new row replaces the old selection. A double-click selects and notifies, a plain
     * right-button press selects, and other clicks toggle.
     */
    public void mousePressed(MouseEvent pev) {
        int newSel = -1;

        // checks each shown row for a matching coordinate to its bbox. If
        // there is one and it is not the same as the previous then it
        // deselects the old one. A double click notifies the item listeners.
        int i = 0, j = topIndex, len = rowList.size();
        while(i < visible && j < len) {
            ItemRow row = (ItemRow)rowList.elementAt(j);
            if (row.isVisible()) {
                if ((row.within(pev.getX(), pev.getY()))) {
                    newSel = j;
                    break;
                } else
                    i++;
            }
            j++;
        }

        if (newSel >= 0 && newSel < len) {
            if(newSel != selectedIndex) {
                if (selectedRow != null)
                    selectedRow.deselect();

                selectedRow = (ItemRow)rowList.elementAt(newSel);

                selectedIndex = newSel;
            }
			
            if((pev.getClickCount()) > 1) {
                selectedRow.select();
				
                if(itemListener != null)
                    itemListener.itemStateChanged(new ItemEvent(this, 
							ItemEvent.ITEM_STATE_CHANGED, selectedRow,
                  						ItemEvent.SELECTED));
            } else {
                // Equality with BUTTON3_MASK holds only for the right button with no modifier keys
                // held.
                if (pev.getModifiers() == InputEvent.BUTTON3_MASK)
                    selectedRow.select();
                else 
                    selectedRow.toggle();
            }

            // When the press leaves the row unselected, for example after a toggle, selectedIndex
            // goes to -1 while selectedRow keeps the row.
            if (!selectedRow.selected)
                selectedIndex = -1;

            repaint();

            if (pev.getModifiers() == InputEvent.BUTTON3_MASK) {
                if (mouseListener != null)
                    mouseListener.mousePressed(pev);
            }
        }
	    
        // Takes focus on every press so that later key presses reach keyPressed.
        requestFocus();
    }

    /**
     * Every release is passed on, whatever the button, unlike presses.
     */
    public void mouseReleased(MouseEvent ev) {
        if (mouseListener != null)
            mouseListener.mouseReleased(ev);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // topIndex follows the scrollbar value directly, so scrolling only needs a repaint.
        topIndex = vbar.getValue();
        repaint();
    }

    /**
     * paint fills the whole buffer, so skipping the default background clear avoids flicker.
     */
    public void update(Graphics g) { // paint without clearing first
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        int     rlen   = rowList.size(); 
        int     top    = topIndex, nvis = 0;

        // When the buffer is made, each visible row takes the panel width.
        if (image == null) {
            image = createImage(size.width, size.height);
            
            // calculate initial width
            for (int i=0; i < rlen; i++) {
                ItemRow curRow = (ItemRow) rowList.elementAt(i);
                if (curRow.isVisible())
                    curRow.setWidth(size.width);
            }
        }
        
        Graphics gc = image.getGraphics();
        gc.setColor(background);
        
        if(font != null)
            gc.setFont(font);
        
        // Fills the whole buffer with the background so that rows drawn earlier do not remain.
        gc.fillRect(0, 0, size.width, size.height);
        
        synchronized (rowList) { 
            int rows = rowList.size();
            // Paints up to visible shown rows from topIndex; nvis gives each row its slot on
            // screen, so hidden rows leave no gap.
            while (nvis < visible && top < rows) {
                ItemRow row = (ItemRow)rowList.elementAt(top);
                if (row.isVisible())
                    row.paint(this, gc, nvis++);
                top++;
            }
        }
        
        // The buffer is copied in one step, which keeps partly drawn rows off the screen.
        g.drawImage(image, 0, 0, this);
        gc.dispose();
    }

    /**
     * Index checks in the public methods go through this, so bad indices raise
     * IllegalArgumentException.
     */
    static void assert_(boolean result) throws IllegalArgumentException {
        if (result == false)
            throw new IllegalArgumentException("Assertion failed ");
    }
}
