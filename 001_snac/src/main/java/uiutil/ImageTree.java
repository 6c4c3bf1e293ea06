/*
 * Puts a ScrollTree in a lightweight container with the same three-pixel sunken border that
 * ImageList draws around its list. Nearly every public method forwards to the tree unchanged, so
 * node storage, selection, collapsing and listeners all live in the ScrollTree. The tree field is
 * set by its initializer, which runs before the constructor body, so addTree always finds it
 * non-null.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.Vector;

public class ImageTree extends Container {

	public ImageTree() {
		addTree();
	}

	// the actual tree
	private ScrollTree tree = new ScrollTree();

	// tree methods
	// (these all just call the corresponding ScrollTree methods)
	public void setColors(Color bg, Color fg) {
		tree.setColors(bg, fg);
	}

	public void setFont(Font font) {
		tree.setFont(font);
	}

	/**
	 * These overloads take TreeNode values and pass them to the tree. The tree itself joins this
	 * container through the inherited add(String, Component) in addTree.
	 */
	public void add(TreeNode node) {
		tree.add(node);
	}

	public void add(TreeNode node, int i) {
		tree.add(node, i);
	}

	public void add(TreeNode node, TreeNode parent) {
		tree.add(node, parent);
	}

	public void add(TreeNode node, TreeNode parent, int i) {
		tree.add(node, parent, i);
	}

	public void delete(TreeNode node) {
		tree.delete(node);
	}

	public void delete(String name) {
		tree.delete(name);
	}

	public void delete(int i) {
		tree.delete(i);
	}

	public void delete(TreeNode parent, int i) {
		tree.delete(parent, i);
	}

	public void delete(String name, String parentName) {
		tree.delete(name, parentName);
	}

	public void deleteAll() {
		tree.deleteAll();
	}

	public void replace(TreeNode oldnode, TreeNode newnode) {
		tree.replace(oldnode, newnode);
	}

	public void replace(TreeNode parent, int i) {
		tree.replace(parent, i);
	}

	public void replace(TreeNode parent, TreeNode oldnode, int i) {
		tree.replace(parent, oldnode, i);
	}

	public void setMinHeight(int mh) {
		tree.setMinHeight(mh);
	}

	public int getMinHeight() {
		return tree.getMinHeight();
	}

	public TreeNode getSelectedNode() {
		return tree.getSelectedNode();
	}

	public TreeNode get(TreeNode parent, String name) {
		return tree.get(parent, name);
	}

	public Vector getNodes(String name) {
		return tree.getNodes(name);
	}

	public TreeNode get(String name) {
		return tree.get(name);
	}

	public TreeNode get(int i) {
		return tree.get(i);
	}

	public TreeNode get(TreeNode parent, int i) {
		return tree.get(parent, i);
	}

	public int getIndex(TreeNode node) {
		return tree.getIndex(node);
	}

	public int getCount() {
		return tree.getCount();
	}

	public Vector getAllChildren(TreeNode parent) {
		return tree.getAllChildren(parent);
	}

	public void addItemListener(ItemListener il) {
		tree.addItemListener(il);
	}

	public void removeItemListener(ItemListener il) {
		tree.removeItemListener(il);
	}

	public void addMouseListener(MouseListener ml) {
		tree.addMouseListener(ml);
	}

	public void removeMouseListener(MouseListener ml) {
		tree.removeMouseListener(ml);
	}

	public void setGroupCollapsed(TreeNode parent, boolean collapsed) {
		tree.setGroupCollapsed(parent, collapsed);
	}

	public void redrawItems() {
		tree.redrawItems();
	}

	/**
	 * Passes x and y as given to the tree's own contains, so the answer follows the tree's
	 * coordinate space.
	 */
	public boolean contains(int x, int y) {
		return tree.contains(x, y);
	}

	/**
	 * Only the tree is torn down. It stays attached to this container.
	 */
	public void destroy() {
		tree.destroy();
	}

	public void addTree() {
		setLayout(new BorderLayout());
		add("Center", tree);
	}

	/**
	 * Keeps the tree inside the three-pixel border drawn by paint.
	 */
	public Insets getInsets() {
		return new Insets(3, 3, 3, 3);
	}

	/**
	 * Repaint requests go straight to paint.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	// paint the window
	public void paint(Graphics g) {

		// draw a sunken border around the tree
		Dimension d = getSize();

		// Same layered border as ImageList. Light grey covers the outermost lines and the inner
		// bottom-right lines, grey and black run one and two pixels in along the top and left, and
		// white covers the last visible row and column.
		g.setColor(Color.lightGray);
		g.drawLine(0, 0, d.width, 0);
		g.drawLine(0, 0, 0, d.height);
		g.drawLine(0, d.height, d.width, d.height);
		g.drawLine(d.width, 0, d.width, d.height);
		g.drawLine(2, d.height - 2, d.width - 2, d.height - 2);
		g.drawLine(d.width - 2, 2, d.width - 2, d.height - 2);

		g.setColor(Color.gray);
		g.drawLine(1, 1, d.width - 2, 1);
		g.drawLine(1, 1, 1, d.height - 2);

		g.setColor(Color.black);
		g.drawLine(2, 2, d.width - 3, 2);
		g.drawLine(2, 2, 2, d.height - 3);

		g.setColor(Color.white);
		g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
		g.drawLine(1, d.height - 1, d.width - 1, d.height - 1);

		// Container.paint then draws the lightweight tree inside the border.
		super.paint(g);
	}
}
