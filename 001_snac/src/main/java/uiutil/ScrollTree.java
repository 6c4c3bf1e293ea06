package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * <p>A scrollable component that displays a multilevel tree of <code>TreeNode</code> rows.
 * Nodes can be expanded, collapsed and selected with the mouse or the keyboard, and an
 * item listener is notified when a leaf node is chosen.</p>
 */
public class ScrollTree extends Container implements ItemSelectable, MouseListener, KeyListener, AdjustmentListener, FocusListener {
    // --- global constants ---
    
    /**
     * <font color=red>public</font> GUI internal call. 
     */
    public final static byte HGAP = 2;  // horizontal gap

    /**
     * <font color=red>public</font> GUI internal call. 
     */
    public final static byte VGAP = 0; // vertical gap

    /**
     * <font color=red>public</font> GUI internal call - not to be used. 
     */
    final public static String cmark = "+";

    // -- internal variables --
    
    /**
     * <font color=red>private</font> vertical scrollbar.
     */
    private Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);

    /**
     * <font color=red>private</font> page size used for scrolling.
     */
    private final int PAGE_SIZE = 7;

    /**
     * <font color=red>private</font> image variable used for doublebuffering.
     */
    private Image image;

    /**
     * <font color=red>private</font> top visible item.
     */
    private int topIndex;

    /**
     * <font color=red>private</font> total pixel height of all tree items.
     */
    private int rowsHeight;

    /**
     * <font color=red>private</font> number of visible items.
     */
    private int visible;

    /**
     * <font color=red>private</font> current selected node. <code>-1</code> means none is
     * selected.<code>0.. N-1</code> other selection.
     */
    private int selectedIndex = -1;
    /**
     * <font color=red>private</font> current selected node object.
     */
    private TreeNode selectedNode;

    // -- visible properties --

    /**
     * <font color=red>public</font> foreground color of tree items.
     */
    public static Color foreground = Color.black;

    /**
     * <font color=red>public</font> background color of tree items.
     */
    public static Color background = Color.white;

    /**
     * <font color=red>public</font> foreground dim color of tree items which has
     * its dim property set.
     */
    public static Color fgDimColor = Color.lightGray;

    /**
     * The font used to draw the nodes.
     */
    Font font;

    /**
     * The minimum height of a row.
     */
    private int MIN_HEIGHT = 12;

    /**
     * The current height of a row. Initially set to the value of <code>MIN_HEIGHT</code>.
     */
    private int rowHeight = MIN_HEIGHT;

    // ------ public methods -------
    /**
     * Initializes the component by adding <code>KeyListener</code>,
     * <code>MouseListener</code>, <code>AdjustmentListener</code> and
     * <code>FocusListener</code> to it.
     */
    public ScrollTree() {
        setLayout(new BorderLayout());
        add("East", vbar);
        addKeyListener(this);
        super.addMouseListener(this);
        vbar.addAdjustmentListener(this);
        addFocusListener(this);
    }

    private Vector nodeList = new Vector(10);

    /**
     * <font color=red>public</font> alignment column constant.
     */
    public static final int ALIGNCOLUMN = 2;

    /**
     * Adds a toplevel tree node to the tree. The added node will be set
     * to the last place and should have the correct level.
     * @param tno the node to be added
     */
    public void add(TreeNode tno) {		
        nodeList.addElement(tno);
        finalizeAdd(tno);
    }

    /**
     * Adds a toplevel tree node on a specific index position into
     * the tree. The index corresponds to the top level node index of the
     * component. 
     * @param tno the node to be added on the top level
     * @param index the index of the top level tree node
     */
    public void add(TreeNode tno, int index) {
        // Index must lie inside the whole node list, not just among top level nodes, or the call
        // is ignored.
        if (index < 0 || index >= nodeList.size())
            return;

        if (index != 0) {
            int count = 0;
            int uindex = 0;

            // Counting starts at 1 because position 0 is always top level node zero; count reaches
            // index at the list position of the index-th top level node, and the new node goes
            // right before it.
            for (int i = 1; i < nodeList.size(); i++) {
                TreeNode aktTn = (TreeNode) nodeList.elementAt(i);

                if (aktTn.getLevel() == 0) // is toplevel node?
                    count++; // increase counter
                if (count == index) {
                    uindex = i;
                    break;
                }
            }
            // If fewer top level nodes exist than index, the node is appended at the end.
            if (count == index)
                nodeList.insertElementAt(tno, uindex);
            else
                nodeList.addElement(tno);
        } else {
            nodeList.insertElementAt(tno, 0);
        }
        finalizeAdd(tno);
    }

    /**
     * Adds a subnode to an existing node in the tree. It automatically
     * will be added to the last position and set to correct level.
     * @param parent the parent node object for the insertion.
     * @param tno the node to add
     */
    public void add(TreeNode parent, TreeNode tno) {
        // The insertion index is just past the parent's last descendant, so the new child becomes
        // the last child.
        int index = getInsertionIndex(parent);

        if (index < 0) return;

        // ----  adding the node ---
        if (index < nodeList.size()) 
            nodeList.insertElementAt(tno, index);
        else
            nodeList.addElement(tno);

        tno.setLevel(parent.getLevel() + 1); // set level to the appropriate level
        // A child under a collapsed or hidden parent starts hidden, so that it is not painted
        // before its parent is expanded.
        if (parent.isCollapsed() || !parent.isVisible())
            tno.setVisible(false);
        finalizeAdd(tno);
    }

    /**
     * Adds a subnode to an existing node in the tree. A specific
     * index lets one insert on a specific position under a node.
     * @param parent the parent node object for the insertion.
     * @param tno the node to add
     * @param index the index position under this node.
     */
    public void add(TreeNode parent, TreeNode tno, int index) {
        int i = nodeList.indexOf(parent);
        // pos counts list entries after the parent, not children, so it only hits the index-th
        // child while the children before it have no subnodes of their own.
        int pos = i + index +1;
        // -- check for valid insert index --
        if (i < 0 || pos >= nodeList.size())
            return;
        int level = parent.getLevel();
        TreeNode ntno = (TreeNode) nodeList.elementAt(pos);

        // -- only insert on lower levels --
        if (ntno == null || ntno.getLevel() != level +1)
            return;

        if (index < nodeList.size())
            nodeList.insertElementAt(tno, pos);
        else
            nodeList.addElement(tno);

        tno.setLevel(level+1);
        if (parent.isCollapsed())
            tno.setVisible(false);
        finalizeAdd(tno);
    }

    /**
     * Helper function which sets all rows to the same height. It will be called after
     * adding a node to the tree.
     * @param tno the added node (used to get the current dimensions).
     */
    private final void finalizeAdd(TreeNode tno) {
        // The result of Math.max is discarded, so rowHeight keeps its value and every node is set
        // to the current rowHeight, not to the new node's height.
        Math.max(rowHeight, tno.getHeight());
        final int numNodes = nodeList.size();
        for (int i = 0; i < numNodes; i++) {
            ((TreeNode) nodeList.elementAt(i)).setHeight(rowHeight);
        }
        tno.setWidth(getSize().width);
        // rowsHeight counts every node in the list, visible or not, at the uniform rowHeight;
        // adjustValues relies on this total to derive the visible row count.
        rowsHeight = numNodes * rowHeight;
        // The node keeps a back reference to this tree, which replace later copies across to the
        // new node.
        tno.setRef(this); // set a reference to this class
        adjustValues();
    }

    /**
     * Remove a node from this tree, if it is exists. This method includes
     * the deletion of its subnodes.
     * @param tno the node to be removed from this tree.
     * @see #delete(int)
     * @see #delete(String)
     */
    public void delete(TreeNode tno) {
        int nremoved = deleteSubtree(tno);
        if (nremoved > 0)
            finalizeDelete(tno, nremoved);
    }

    /**
     * Removes all nodes from the tree with the given name, together with
     * their subnodes.
     * @param name the name of the nodes to remove.
     * @see #delete(TreeNode)
     * @see #delete(int)
     */
    public void delete(String name) {
        for (int i = 0; i < nodeList.size(); i++) {
            TreeNode tno = (TreeNode) nodeList.elementAt(i);
            String n = tno.getName();
            if (n != null && n.equals(name)) {
                delete(tno);
                // Deleting shifts the next node into position i, so the loop steps back to examine
                // it again.
                i--; // the following node has moved into this position
            }
        }
    }

    /**
     * Removes the node on the given index position of the internal node
     * list, together with its subnodes.
     * @param index the index of the node in the node list.
     * @see #delete(String)
     * @see #delete(TreeNode)
     */
    public void delete(int index) {
        if (index >= 0 && index < nodeList.size()) {
            TreeNode tno = (TreeNode) nodeList.elementAt(index);
            int nremoved = deleteSubtree(tno);
            if (nremoved > 0)
                finalizeDelete(tno, nremoved);
        }
    }

    /**
     * Removes a subnode on a specific index from a node in the tree.
     * @param node the parent node of the subnode to be removed.
     * @param index the index of the subnode to be removed.
     */
    public void delete(TreeNode node, int index) {
        int pos = nodeList.indexOf(node);

        if (pos < 0) return;

        int level = node.getLevel() + 1; // next sublevel
        int found = -1;
        int toRemove = 0;

        // found counts only direct children (level + 1), so deeper descendants are skipped when
        // matching index.
        for (int i = pos + 1; i < nodeList.size(); i++) {
            TreeNode aktTn = (TreeNode) nodeList.elementAt(i);

            if (aktTn.getLevel() == level) { // check for matching sublevel
                found++; // increase counter
                if (found == index) {
                    toRemove = i;
                    break;
                }
            }
        }
        // When the parent has fewer children than index + 1, nothing is removed.
        if (found == index) {
            TreeNode tno = (TreeNode) nodeList.elementAt(toRemove);
            int nremoved = deleteSubtree(tno);
            if (nremoved > 0)
                finalizeDelete(tno, nremoved);
        }
    }

    /**
     * Removes a subnode from a parent node found by name. For single nodes use
     * <code>delete(String)</code> or for indexed subnodes use <code>delete(TreeNode, int)</code>.
     * This <code>delete(String, String)</code> method is using the name parameter
     * instead of the node object.
     * @param topLevelName the name of the parent node of the subnodes.
     * @param subLevelName the subnode name of the subnodes to be searched.
     */
    public void delete(String topLevelName, String subLevelName) {
        TreeNode top = null;
        TreeNode sub = null;
        int maxCount = (nodeList == null) ? 0 : nodeList.size();
        int pos = 0;
        // -- search first level --
        int i;

        for (i = 0; i < maxCount; i++) {
            top = (TreeNode) nodeList.elementAt(i);
            String n = top.getName();
            if (n != null && n.equals(topLevelName)) { // got it
                pos = i;
                break;
            }
        }

    	// If the top name is not found, level stays 0 and the search starts at position 1 over top
    	// level nodes.
    	int level = 0;
    	if (i < maxCount && top != null)
    		level = top.getLevel() + 1;
        
        int j;
        // -- search sublevel --
        for (j = pos +1; j < maxCount; j++) {
            sub = (TreeNode) nodeList.elementAt(j);
            String n = sub.getName();
            if (n != null && sub.getLevel() == level && n.equals(subLevelName))
                break;
            else if (sub.getLevel() < level) { // parent node not that high
                sub = null;
                break;
            }
        }
        if (j < maxCount && sub != null) {
            int nremoved = deleteSubtree(sub);
            finalizeDelete(sub, nremoved);
        }
    }

    /**
     * For a fast delete of one complete tree. It only deletes the
     * passed node and its subnodes but will not adjust the stuff for
     * other top level nodes.
     * @param tno the node to be deleted.
     * @return the number of deleted nodes.
     */
    private synchronized int deleteSubtree(TreeNode tno) {
        // The list is flat and ordered depth first, so a node's descendants are the run of deeper
        // nodes right after it.
        int index = nodeList.indexOf(tno);
        if (index < 0) return 0;

        int n = 1;
        final int level = tno.getLevel();

        // After the node is removed its first descendant moves into the same index, so index stays
        // fixed while the deeper nodes are removed one by one.
        nodeList.removeElement(tno);
        while (!nodeList.isEmpty() && index < nodeList.size()) {
            TreeNode nn = (TreeNode) nodeList.elementAt(index);
            if (nn.getLevel() > level) {
                n++;
                nodeList.removeElement(nn);
            }
            else
                break;
        }
        // The count includes the node itself, so it is at least 1 whenever the node was found.
        return n;
    }

    /**
     * Removes all nodes from the internal list. To add nodes to the
     * tree use <code>add(TreeNode)</code> method.
     */
    public synchronized void deleteAll() {
        nodeList.removeAllElements();
        selectedIndex = -1;
        selectedNode = null;
        rowsHeight = 0;
        adjustValues();
    }

    /**
     * Helper method for deleting a node from the list.
     * @param tno the node to be removed.
     * @param n the number of displayed rows to correct the <code>rowsHeight</code>
     * variable.
     */
    private final void finalizeDelete(TreeNode tno, int n) {
        // The selection is looked up again, since removed nodes above it shift its index and a
        // removed subtree may contain it.
        if (selectedNode != null)
            selectedIndex = nodeList.indexOf(selectedNode);
        if (selectedIndex < 0) {// we have to delete the selected node
            selectedNode = null;
            selectedIndex = -1;
        }

        // rowsHeight stays equal to list size times rowHeight, matching finalizeAdd.
        rowsHeight -= n * rowHeight;
        adjustValues();
    }

    /**
     * Replaces a node. It copies all important state variables to
     * the new node for a correct display.
     * @param nold the existing old node to be replaced.
     * @param nnew the new node to display instead.
     */
    public void replace(TreeNode nold, TreeNode nnew) {
        int pos = nodeList.indexOf(nold);
        if (pos < 0) return;

        // State is copied before the swap so the new node takes over level, collapse, visibility,
        // selection and tree reference and the flat list ordering stays valid.
        copyStateVars(nold, nnew);
        nodeList.setElementAt(nnew, pos); // replace old node by a new node
        repaint();
    }

    /**
     * Replaces the node on a specific index of the node list. It copies all important
     * state variables from the old node to that one which replaces it for
     * correct display.
     * @param nnew the new node to display instead the old node.
     * @param index the index of the node to be removed and replaced.
     */
    public void replace(TreeNode nnew, int index) {
        if (index < 0 || index >= nodeList.size())
            return;

        TreeNode ntno = (TreeNode) nodeList.elementAt(index);
        copyStateVars(ntno, nnew);
        nodeList.setElementAt(nnew, index);
        repaint();
    }

    /**
     * Replaces a subnode of a node. It copies all important
     * state variables from the old node to that one which replaces it for
     * correct display.
     * @param nold the parent node of the subnode to be replaced.
     * @param nnew the new node to display instead the old node.
     * @param level the index of the subnode under the parent node.
     */
    public void replace(TreeNode nold, TreeNode nnew, int level) {
        int pos = nodeList.indexOf(nold);

        if (pos < 0) return;

        int superLevel = nold.getLevel() +1;
        int lev = -1;
        int index = 0;
        TreeNode ntno = null;

        // ---  search for the subnode with the given index ----
        for (int i = pos + 1; i < nodeList.size(); i++) {
            ntno = (TreeNode) nodeList.elementAt(i);

            if (ntno.getLevel() == superLevel ) {
                lev++; // increase counter
                if (lev == level) {
                    index = i; // save index
                    break;
                }
            }
        }
        // Nothing is replaced if the parent has fewer children, but a repaint still happens.
        if (lev == level) {
            copyStateVars(ntno, nnew);
            nodeList.setElementAt(nnew, index);
        }
        repaint(); // force redrawing
    }

    /**
     * Helper method to copy all important state variables to
     * a new node. Used in a replace operation.
     * @see #replace(TreeNode, TreeNode)
     * @see #replace(TreeNode, int)
     * @see #replace(TreeNode, TreeNode, int)
     * @param source the source node.
     * @param dest the destination node.
     */
    private final void copyStateVars(TreeNode source, TreeNode dest) {
        // Level and ref are copied as well, since the list's subtree layout depends on each node's
        // level.
        dest.setCollapsed(source.isCollapsed());
        dest.setSelected(source.isSelected());
        dest.setVisible(source.isVisible());
        dest.setDim(source.isDim());
        dest.setLevel(source.getLevel());
        dest.setRef(source.getRef());
    }

    /**
     * Get's the recently selected node from the last interaction with
     * this tree.
     * @return the node that is selected or <code>null</code> if not selected.
     */
    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * Searches for a node with a given name. If more than one
     * with the same name exist, the first occurance will be returned.
     * To get all nodes containing the searched name see <code>getNodes()</code>
     * method.
     * @param name the name of the node to search for.
     * @see #getNodes(String)
     */
    public TreeNode get(String name) {
        TreeNode tno = null;
        int maxCount = nodeList.size();

        // --- search for the name ---
        int j;
        for (j = 0; j < maxCount; j++) {
            tno = (TreeNode) nodeList.elementAt(j);
            String n = tno.getName();

            if (n != null && n.equals(name))
                break;
        }
        if (j < maxCount)
            return tno;
        else
            return null;
    }

    /**
     * Searches for nodes with a given name and returns a vector of these nodes.
     * Can be used if a lot of nodes are equal.
     * @param name the name of these nodes. 
     * @return a vector with the found nodes, or <code>null</code> if none was found.
     * @see #get(String)
     */
    public Vector getNodes(String name) {
        TreeNode tno = null;
        Vector v = new Vector(1);

        for (int j = 0; j < nodeList.size(); j++) {
            tno = (TreeNode) nodeList.elementAt(j);
            String n = tno.getName();

            if (n != null && n.equals(name))
                v.addElement(tno);
        }
        if (v.size() > 0)
            return v;
        else
            return null;
    }

    /**
     * Searches a subnode for its name and returns it.
     * @param node the parent node where the searched node is child of.
     * @param name the name of the child node.
     * @see #get(String)
     */
    public TreeNode get(TreeNode node, String name) {
        if (node == null) // no parent node, top level
            return get(name);

        TreeNode tno = null;
        int pos = nodeList.indexOf(node);

        if (pos < 0) return null;

        int level = node.getLevel() + 1; // next sublevel
        int j;

        // Only a run of direct children right after the parent is searched; the first node at
        // another level ends the search, so children after a deeper subtree are not reached.
        for (j = pos + 1; j < nodeList.size(); j++) {
            tno = (TreeNode) nodeList.elementAt(j);

            if (tno.getLevel() != level) break;

            String n = tno.getName();
            if (n != null && n.equals(name))
                return tno;
        }
        return null;
    }

    /**
     * Gets the node on a specific index position of the internal
     * node list.
     * @param index the index of the node.
     * @return the node.
     */
    public TreeNode get(int index) {
        return (TreeNode) nodeList.elementAt(index);
    }

    /**
     * Get the index of an existing node in the tree.
     * @param node the node to search for.
     * @return the index of the existing node.
     */
    public int getIndex(TreeNode node) {
        return nodeList.indexOf(node);
    }

    /**
     * Get's the subnode on a specific index from its parent node.
     * @param parent the parent node for it to query the child.
     * @param index the index of that child to retrieve.
     * @return the tree node searched for. <code>null</code> if the index is
     * out of range.
     */
    public TreeNode get(TreeNode parent, int index) {
        int pos = nodeList.indexOf(parent);

        if (pos < 0) return null;

        int level = parent.getLevel() + 1; // next sublevel
        int found = -1;
        int toRemove = 0;

        for (int i = pos + 1; i < nodeList.size(); i++) {
            TreeNode aktTn = (TreeNode) nodeList.elementAt(i);

            if (aktTn.getLevel() == level) { // check for matching sublevel
                found++; // increase counter
                if (found == index) {
                    toRemove = i;
                    break;
                }
            }
        }
        if (found == index)
            return (TreeNode) nodeList.elementAt(toRemove);
        else
            return null;
    }

    /**
     * Returns the count of all important nodes - on top level and
     * subnodes.
     * @return the count of nodes.
     */
    public int getCount() {
        return nodeList.size();
    }

    /**
     * Get's all original child rows of a specific parent node. The vector
     * contains only the rows. There is no visibility check.
     * @param parent the parent node.
     * @return a vector containing all rows of its children.
     */
    public Vector getAllChildren(TreeNode parent) {
        Vector v = new Vector(3);

        int pos = nodeList.indexOf(parent);
        int level = parent.getLevel();

        for (int i = pos + 1; i < nodeList.size(); i++) {
            TreeNode ntno = (TreeNode) nodeList.elementAt(i);

            // Collects every descendant at any depth, stopping at the first node at or above the
            // parent's level.
            if (ntno.getLevel() <= level) break; // we have all sublevels

            v.addElement(ntno);
        }
        return v;
    }

    /**
     * <font color=red>public</font> internal call. This is called from <code>removeNotify()</code>
     * and should relase references only.
     */
    public void destroy() {
        // Besides this tree's own references, this clears the static colors shared by every
        // ScrollTree, so colors must be set again before another tree paints.
        vbar = null;
        if (nodeList != null) {
            for (int i = 0; i < nodeList.size(); i++)
                ((TreeNode) nodeList.elementAt(i)).destroy();
            nodeList.removeAllElements();
            nodeList = null;
        }
        image = null;
        foreground = null;
        background = null;
        fgDimColor = null;
        font = null;
        mouseListener = null;
        itemListener = null;
    }

    /**
     * <font color=red>public</font> internal call, which adjusts rowHeight to the correct
     * <code>FontMetrics</code> values.
     */
    public void addNotify() {
        super.addNotify();
        Graphics g = getGraphics();
        if (g != null) {
            FontMetrics fm = g.getFontMetrics();
            // Rows are never lower than MIN_HEIGHT even for small fonts.
            rowHeight = Math.max(MIN_HEIGHT, fm.getHeight());
        }
    }

    /**
     * <font color=red>public</font> internal put into public. Every <code>removeNotify</code>
     * call should do this.
     */
    public void removeNotify() {
        destroy();
        super.removeNotify();
    }

    private MouseListener mouseListener;

    /**
     * <font color=red>public</font> calling the listener.
     */
    public void addMouseListener(MouseListener l) {
        // The multicaster lets any number of listeners share the one field; add with a null
        // current value returns the listener itself.
        mouseListener = AWTEventMulticaster.add(mouseListener, l);
    }

    /**
     * <font color=red>public</font> calling the listener.
     */
    public void removeMouseListener(MouseListener l) {
        mouseListener = AWTEventMulticaster.remove(mouseListener, l);
    }

    private ItemListener itemListener;

    /**
     * Add or define an item listener to the tree. This listener gets
     * fired if the user double clicks on a leaf node or press SPACE or RETURN
     * on that leaf node.
     * @see #selectedNode
     * @see #selectedIndex
     */
    public void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    /**
     * Removes the item listener.
     * @see #addItemListener
     */
    public void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }

    /**
     * <font color=red>public</font> method which returns an array holding the selected node.
     */
    public Object[] getSelectedObjects() {
        // The array always has one slot, holding null when nothing is selected.
        Object[] objs = new Object[1];
        objs[0] = selectedNode;
        return objs;
    }

    /**
     * Change the colors of the treenodes and update
     * the screen, if changed.
     * @param foreground the new foreground color.
     * @param background the new background color. 
     */
    public void setColors(Color foreground, Color background) {
        // The colors are static, so this changes every ScrollTree.
        ScrollTree.foreground = foreground;
        ScrollTree.background = background;
        repaint();
    }

    /**
     * Change the Font used to draw on the ScrollTree and adjust the row height
     * to it.
     * @param font tells exactly which font should be used to set
     */
    public void setFont(final Font font) {
        super.setFont(font);
        this.font = font;
        Graphics g = getGraphics();
        if (g != null) {
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            // Font metrics need a graphics context; before the component is displayed g is null
            // and row heights stay as they were.
            rowHeight = Math.max(MIN_HEIGHT, fm.getHeight());

            if (nodeList != null && nodeList.size() > 0) {
                synchronized(nodeList) {
                    int n = nodeList.size();
                    for (int i = 0; i < n; i++)
                        ((TreeNode) nodeList.elementAt(i)).setHeight(rowHeight);

                    rowsHeight = rowHeight * n;
                    adjustValues();
                }
            }
        }
        // Reset so the alignment column is found again from the nodes under the new font.
        largestAlignPos = 0;
    }

    /**
     * maximum for all children which is needed for alignment of text in *one* line.
     */
    private int largestAlignPos;

    /**
     * <font color=red>private</font> recomputes the largest alignment position of all nodes.
     */
    private void updateAlignPos() {
        largestAlignPos = 0;
        int alignPos = 0;
        for (int i = 0; i < nodeList.size(); i++) {
            TreeNode node = ((TreeNode) nodeList.elementAt(i));
            alignPos = node.getAlignPos();
            if (largestAlignPos < alignPos)
                largestAlignPos = alignPos;
        }
        repaint();
    }

    /**
     * Raises the largest align position for this tree if the given one is larger.
     * @param pos the new position
     */
    void setAlignPos(int pos) {
        // Only raises the column; lowering it needs updateAlignPos to scan all nodes.
        if (pos > largestAlignPos) {
            largestAlignPos = pos;
            repaint();
        }
    }

    /**
     * Returns the current alignment position of the current tree.
     * @return the largest position currently used of all nodes that are displayed 
     * (includes all line content).
     */
    int getAlignPos() {
        return largestAlignPos;
    }

    /**
     * <font color=red>public</font> setting the
     *  minimum node height - this is the height for each node in the list.
     */
    public void setMinHeight(int height) {
        // Takes effect only on the next font metrics pass in addNotify or setFont; rowHeight is
        // not changed here.
        MIN_HEIGHT = height;
    }

    /**
     * <font color=red>public</font> get the minimum node height - this is the height for
     * each node in the list.
     */
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    /**
     * <font color=red>public</font> expands or collapses the group of items belonging
     * to this node or subnodes.
     */
    public void setGroupCollapsed(TreeNode tno, boolean visible) {
        // The visible parameter is really the collapsed flag: true collapses the group and hides
        // its descendants.
        if (tno == null) return;

        int n = nodeList.size();
        TreeNode ntno;
        // -- set collapsed state of that node --
        tno.setCollapsed(visible);
        int pos = nodeList.indexOf(tno);

        // -- same modification - visible flag for all --
        final int level = tno.getLevel();
        for (int i = pos + 1; i < n; i++) {
            ntno = (TreeNode) nodeList.elementAt(i);

            if (ntno.getLevel() <= level) break; // we have all sublevels

            // -- look for collapsed nodes whose children we must skip --
            ntno.setVisible(!visible);
            // When expanding, the children of a still collapsed subnode are skipped, so they stay
            // hidden; the subnode itself is shown.
            if (!visible) {
                if (ntno.isCollapsed()) {
                    // grab last index and check collapsed state
                    i++;
                    int leveln = ntno.getLevel();
                    for (; i < n; i++) {
                        ntno = (TreeNode) nodeList.elementAt(i);
                        if (ntno.getLevel() <= leveln)
                            break;
                    }
                    // The inner loop stops on the first node past the skipped children; stepping
                    // back lets the outer i++ land on it.
                    i--; // the outer loop continues with the node after the skipped children
                }
            }
        }
        adjustValues();
    }

    /**
     * <font color=red>private</font> checks if the treeItem is parent node of a subnode.
     */
    private final boolean hasChildren(TreeNode tno) {
        if (tno == null) return false;

        // indexOf returns -1 for an unknown node, which makes pos 0, so pos < 0 never holds; the
        // check that does matter is the range test against the list size.
        int pos = nodeList.indexOf(tno) + 1;

        if (pos < 0 || pos >= nodeList.size()) return false;

        TreeNode ntno = (TreeNode) nodeList.elementAt(pos);

        // A node has children exactly when the very next entry is one level deeper.
        if (ntno.getLevel() != tno.getLevel() + 1)
            return false;
        else
            return true;
    }

    /**
     * Gets the index of the first visible item in the nodelist which has isVisible() flag
     * set to <code>true</code>.
     * @return the index of the first visible node, or <code>0</code> if none is visible.
     */
    private final int firstVisibleNodeIndex() {
        int n = nodeList.size();

        for (int i = 0; i < n; i++) {
            if (((TreeNode) nodeList.elementAt(i)).isVisible())
                return i;
        }
        return 0;
    }

    /**
     * Gets the count of visible rows currently visible.
     * @return the count of visible rows.
     */
    private final int getNumberOfVisibleNodes() {
        int n = 0;

        for (int i = 0; i < nodeList.size(); i++)
            if (((TreeNode) nodeList.elementAt(i)).isVisible())
                n++;
        return n;
    }

    /**
     * Counts the number of invisble rows given by parameter.
     * @param since the start count index.
     * @param until the end count index.
     * @return the count of invisible rows. 
     */
    private final int getNumberOfInvisibleNodes(int since, int until) {
        final int size = nodeList.size();
        int n = 0;

        // Both ends are exclusive: only nodes strictly between since and until are counted.
        for (int i = since + 1; i < until; i++) {
            if (!((TreeNode) nodeList.elementAt(i)).isVisible())
                n++;
        }
        return n;
    }

    /**
     * Returns the insertion index for nodes given as paramter.
     * @param parent the parent node to scan for the last subnode.
     * @return the insertion index number for this node.
     */
    private int getInsertionIndex(TreeNode parent) {
        int pos = nodeList.indexOf(parent);

        if (pos < 0) return -1;

        int level = parent.getLevel();
        int ind = pos + 1;

        for (ind = pos+1; ind < nodeList.size(); ind++) {
            if (((TreeNode) nodeList.elementAt(ind)).getLevel() <= level)
                break;
        }
        return ind;
    }

    /**
     * Summary: Makes the specified node visible on the screen. No check of visibility
     * of that tree item is done, that means, if the node is invisible there is
     * no effect to the display.
     * <p><b>Parameters:</b></p>
     * <UL><DD><CODE>index</CODE> -
     * the zero-based index to make visible. The value of <code>index</code>
     * must be between <code>0</code> and the number of items in the list minus
     * <code>1</code>.</UL>
     * @param index tell which line (the <code>index</code>th) should be visible
     */
    public void makeVisible(final int index) {
        int n = nodeList.size();
        assert_(index >= 0 && index < nodeList.size());

        // Hidden nodes between the top and the target take no rows, so they are taken off when
        // testing whether index lies below the view.
        int invisible = getNumberOfInvisibleNodes(topIndex, index);

        if (index < topIndex)
            topIndex = index;
        else if (index - invisible >= topIndex + visible) {
            topIndex = index - visible + 1;

            // If this places the top past the list end, the view resets to the first node.
            if (topIndex >= n) // clip
                topIndex = 0;
        }

        // The scrollbar maximum is the number of visible nodes.
        vbar.setValues(topIndex, visible, 0, getNumberOfVisibleNodes());
        repaint();
    }

    /**
     * Selects the node on a specific index point and deselects the previously
     * selected one.
     * @param index the node index to select.
     */
    public void select(final int index) {
            
        // Throws IllegalArgumentException for an index outside the list.
        assert_(index >=0 && index < nodeList.size());

        TreeNode tno = (TreeNode) nodeList.elementAt(index);
        if (tno != null) {
            if (selectedNode != null)
                selectedNode.deselect();			
            selectedNode = tno; // set selected node to current pos
            selectedNode.select();
            selectedIndex = index;
        }			
    }

    /**
     * <font color=red>private</font> internal call for deleting nodes or adding.
     */
    private void adjustValues() {
        Dimension d = getSize();
        int n = nodeList.size();
        int v = getNumberOfVisibleNodes();
        int lastTopIndex = vbar.getValue();

        if (n == 0) return;

        // --- adjust visible painting items ---
        visible = (int) ((double) d.height / rowsHeight * n);

        int max = Math.max(0, v);

        // When every visible node fits on screen, scrolling is pointless and the view snaps to the
        // first visible node.
        if (visible >= max)
            topIndex = firstVisibleNodeIndex();

        // --- update largest alignment position ---
        updateAlignPos();
        // --- update scrollbar values ---
        vbar.setValues(lastTopIndex,visible, 0, max);

        repaint();
    }

    /**
     * <font color=red>public</font> overridden methods.
     */
    public Dimension getPreferredSize() {
        Dimension d = new Dimension(100,80);
        d.width += vbar.getPreferredSize().width;
        return d;
    }

    /**
     * <font color=red>public</font> returns the minimum preferred size of this element.
     * <code>getPreferredSize()</code> will be called internally.
     * @return preferred size
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    /**
     * <font color=red>public</font> notifies this component that is has been changed.
     */
    public void invalidate() {
        super.invalidate();
        // Dropping the buffer makes paint build a new one at the new size and reset node widths.
        image = null;
        adjustValues();
    }

    // --- Implementation of key listener methods --------------------------
    /**
     * <font color=red>public</font> this will be called if a key is pressed.
     */
    public void keyPressed(KeyEvent e) {	
        int selectNext = -1;
        int keyCode = e.getKeyCode();
        int i;

        if (e.isActionKey()) { // check if action key pressed
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_UP) {
                // With no selection the arrow keys scroll the view through the scrollbar instead
                // of moving a selection.
                if (selectedIndex < 0) { // -- select vbar --
                    vbar.setValue(Math.max(0, vbar.getValue()-1));
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, AdjustmentEvent.UNIT_DECREMENT, vbar.getValue()));
                    return;
                }
                // Moves to the nearest visible node above, skipping hidden ones; at the top
                // nothing changes.
                for (i = selectedIndex; i > 0; i--) {
                    if (((TreeNode) nodeList.elementAt(i-1)).isVisible()) { // check for visibility of next node
                        selectNext = i-1; // select next node
                        break;
                    }
                }
                if (selectNext >= 0) {
                    selectedIndex = selectNext;
                    select(selectedIndex);
                    makeVisible(selectedIndex);
                }
            }
            else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_DOWN) {
                if (selectedIndex < 0) { // -- select vbar --
                    // The scrollbar itself keeps its value below maximum minus visible amount, so
                    // the clamp here is only an upper bound.
                    vbar.setValue(Math.min(vbar.getMaximum(), vbar.getValue()+1));
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, AdjustmentEvent.UNIT_INCREMENT, vbar.getValue()));
                    return;
                }
                for (i = selectedIndex; i+1 < nodeList.size(); i++) {
                    if (((TreeNode) nodeList.elementAt(i+1)).isVisible()) { // check for visibility of next node
                        selectNext = i+1; // select next node
                        break;
                    }
                }
                if (selectNext >= 0) {
                    selectedIndex = selectNext;
                    select(selectedIndex);
                    makeVisible(selectedIndex);
                }
            }
            else if (keyCode == KeyEvent.VK_PAGE_UP) {
                if (selectedIndex < 0) {
                    vbar.setValue(Math.max(0, vbar.getValue() - PAGE_SIZE));
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, AdjustmentEvent.BLOCK_DECREMENT, vbar.getValue()));
                    return;
                }
                int count = 0;
                // selectNext starts at the current index, so the test below always holds and the
                // selection stays put when nothing visible lies above.
                selectNext = selectedIndex; // stays on the current node if no other is visible
                // Walks up until PAGE_SIZE visible nodes have been passed or the list start is
                // reached.
                for (i = selectedIndex; i > 0 && count < PAGE_SIZE; i--) {
                    if (((TreeNode) nodeList.elementAt(i-1)).isVisible()) {
                        count++; // increase visible counter
                        selectNext = i-1; // select this node
                    }
                }
                if (selectNext >= 0) {
                    selectedIndex = selectNext;
                    select(selectedIndex);
                    makeVisible(selectedIndex);
                }
            }
            else if (keyCode == KeyEvent.VK_PAGE_DOWN) {
                if (selectedIndex < 0) {
                    vbar.setValue(Math.min(vbar.getMaximum(), vbar.getValue() + PAGE_SIZE));
                    // Page down with no selection sends a UNIT_INCREMENT event though it moves
                    // PAGE_SIZE; the handler only reads the scrollbar value, so the type has no
                    // effect.
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, AdjustmentEvent.UNIT_INCREMENT, vbar.getValue()));
                    return;
                }
                int count = 0;
                selectNext = selectedIndex; // stays on the current node if no other is visible
                for (i = selectedIndex; i+1 < nodeList.size() && count < PAGE_SIZE; i++) {
                    if (((TreeNode) nodeList.elementAt(i+1)).isVisible()) {
                        count++; // increase visible counter
                        selectNext = i+1; // select this node
                    }
                }
                if (selectNext >= 0) {
                    selectedIndex = selectNext;
                    select(selectedIndex);
                    makeVisible(selectedIndex);
                }
            }
            else if (keyCode == KeyEvent.VK_HOME) {
                if (selectedIndex < 0) {
                    vbar.setValue(0);
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, 0));
                    return;
                }
                for (i = 0; i < nodeList.size(); i++) {
                    if (((TreeNode) nodeList.elementAt(i)).isVisible()) {
                        select(i); // select first node
                        selectedIndex = i;
                        makeVisible(selectedIndex);
                        break;
                    }
                }
            }
            else if (keyCode == KeyEvent.VK_END) {
                if (selectedIndex < 0) {
                    vbar.setValue(vbar.getMaximum());
                    adjustmentValueChanged(new AdjustmentEvent(vbar, 0, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, vbar.getMaximum()));
                    return;
                }
                // The loop stops before index 0, so a lone visible node at position 0 is never
                // chosen by END.
                for (i = nodeList.size()-1; i > 0; i--) {
                    if (((TreeNode) nodeList.elementAt(i)).isVisible()) {
                        select(i); // select last node
                        selectedIndex = i;
                        makeVisible(selectedIndex);
                        break;
                    }
                }
            }
        }
        else { // check if consuming key pressed
            if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
                if (selectedIndex < 0 || selectedNode == null) return;
                // Space or Enter on a parent toggles its group; on a leaf it notifies item
                // listeners and then the node.
                if (hasChildren(selectedNode)) { // also a parent node
                    setGroupCollapsed(selectedNode, !selectedNode.isCollapsed());
                }
                else if (itemListener != null) {
                    itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedNode, ItemEvent.SELECTED));

                    if (selectedNode != null)
                        selectedNode.hasChosen();
                }
            }
        }
    }

    /**
     * <font color=red>public</font> implementation (not used).
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * <font color=red>public</font> implementation (not used).
     */
    public void keyTyped(KeyEvent e) {
    }

    // --- Implementation of mouse listener methods --------------------------
    /**
     * <font color=red>public</font> implementation (not used).
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * <font color=red>public</font> implementation (not used).
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * <font color=red>public</font> implementation (not used).
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * <font color=red>public</font> implementation for mouse pressed.
     */
    public void mousePressed(MouseEvent evt) {
        int found = -1;
        int count = 0;
        final int n = nodeList.size();

        // --- check if mouse pressed over an item --
        for (int i = topIndex; count < visible; i++) {
            if (i >= n)
                break;

            TreeNode tno = (TreeNode) nodeList.elementAt(i);

            if (tno.isVisible()) {
                if (tno.isWithin(evt.getX(), evt.getY())) {
                    found = i;
                    break;
                }
                else 
                    count++;
            }
        }

        // A press outside any row just takes the focus and leaves the selection alone.
        if (found < 0 || found >= n) {
            requestFocus();
            return;
        }

        if (found != selectedIndex) { // only treatment if another item is selected
            if (selectedNode != null)
                selectedNode.deselect(); // deselect the last one

            selectedNode = (TreeNode) nodeList.elementAt(found); // set selected node to current pos
            selectedIndex = found;
        }
        // A double click forces selection, so the toggle below it does not apply; a single click
        // toggles, while a right button press always selects.
        if (evt.getClickCount() > 1) { // double click pressed
            selectedNode.select(); // force selection
            if (hasChildren(selectedNode))
                setGroupCollapsed(selectedNode, !selectedNode.isCollapsed());
            else {

                if (itemListener != null) {
                    itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedNode, ItemEvent.SELECTED));
                    if (selectedNode != null)
                        selectedNode.hasChosen();
                }
            }
        }
        else {
            if (evt.getModifiers() == InputEvent.BUTTON3_MASK)
                selectedNode.select();
            else
                selectedNode.toggle(); // toggle the selection
        }

        // After a toggle that deselected the node, the selection is cleared entirely.
        if (!selectedNode.selected) {
            selectedIndex = -1;
            selectedNode = null;
        }
        repaint();

        // Only right button presses go to outside mouse listeners, as for a context menu, and only
        // after the selection has been updated.
        if (evt.getModifiers() == InputEvent.BUTTON3_MASK && mouseListener != null) 
            mouseListener.mousePressed(evt);
        
        requestFocus();
    }

    /**
     * <font color=red>public</font> implementation for mouse released.
     */
    public void mouseReleased(MouseEvent evt) {
        if (mouseListener != null)
            mouseListener.mouseReleased(evt);
    }
    
    /**
     * <font color=red>public</font> we can focus traverse to this component.
     */
    public boolean isFocusTraversable() {
        return true;
    }

    // --- Implementation of focus listener methods --------------------------
    /**
     * <font color=red>public</font> requests focus to this component if needed.
     */
    public void focusGained(FocusEvent evt) {
        requestFocus();
    }

    /**
     * <font color=red>public</font> implementation (not used).
     */
    public void focusLost(FocusEvent evt) {

    }

    // --- Implementation of adjustment listener methods ------------------
    /**
     * <font color=red>public</font> implementation
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The scrollbar counts only visible nodes, so its value is mapped to the list index of
        // that visible node.
        topIndex = nodeIndexOfVisibleRow(vbar.getValue());
        repaint();
    }

    /**
     * <font color=red>private</font> gets the list index of the visible node on a given row.
     * @param row the zero-based count of visible nodes before it.
     * @return the list index, or <code>0</code> if there is no such node.
     */
    private final int nodeIndexOfVisibleRow(int row) {
        int n = nodeList.size();
        for (int i = 0; i < n; i++) {
            if (((TreeNode) nodeList.elementAt(i)).isVisible() && row-- == 0)
                return i;
        }
        return 0;
    }

    /**
     * Redraws the tree and uses the offscreen image for double buffering.
     */
    public void redrawItems() {
        repaint();
    }

    /**
     * <font color=red>public</font> tests whether a point specified by x and y is contained
     * in the interior of the <code>ScrollTree</code>.
     */
    public boolean contains(int x, int y) {
        Dimension d = getSize();

        // Edge points, x or y equal to 0 or to the size, lie outside.
        if (x > 0 && x < d.width && y > 0 && y < d.height)
            return true;
        else
            return false;
    }

    /**
     * <font color=red>public</font> doublebuffered <code>paint()</code> implementation.
     */
    public void update(Graphics g) {
        // Skipping the default clear avoids flicker; paint fills the whole buffer itself.
        paint(g);
    }

    /**
     * <font color=red>public</font> doublebuffered <code>paint()</code> implementation
     * (offscreen buffer).
     */
    public void paint(Graphics g) {
        Dimension d = getSize();
        int i, count, row, n = nodeList.size();
        TreeNode ntno;

        // The buffer is built once per size; invalidate clears it on resize, and the node widths
        // are refreshed along with it.
        if (image == null) {
            image = createImage(d.width, d.height);

            // ---adjust the correct width value ---
            for (i = 0; i < n; i++) {
                ((TreeNode) nodeList.elementAt(i)).setWidth(d.width);
            }
        }

        Graphics g2 = image.getGraphics();
        g2.setColor(background);
        if (font != null) {
            g2.setFont(font);
        }
        g2.fillRect(0, 0, d.width, d.height);
        // Locks on the list, as setFont does, so a font change cannot alter row heights halfway
        // through a paint.
        synchronized(nodeList) {
            count = nodeList.size();
            row = 0;
            // Only visible nodes take a row, so the list index i runs ahead of the row counter
            // whenever collapsed nodes lie between; painting stops after visible rows or at the
            // end of the list.
            for (i = topIndex; row < visible && i < count; i++) {
                ntno = (TreeNode) nodeList.elementAt(i);
                if (ntno.isVisible()) {
                    ntno.paint(g2, row++);
                }
            }
        } // sync
        // The whole frame is drawn offscreen first and then copied in one step.
        g.drawImage(image, 0, 0, this);
        g2.dispose();
    }

    // ---- Utility Functions ------ 

    /**
     * Utility routine
     * @param cond asserted condition
     */
    static void assert_(boolean cond) throws IllegalArgumentException {
        if (!cond) {
            throw new IllegalArgumentException("Assertion failed ");
        }		
    }
}
