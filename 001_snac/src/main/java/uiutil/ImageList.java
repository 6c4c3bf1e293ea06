/*
 * Puts a ScrollList in the centre of a BorderLayout panel and paints a three-pixel sunken border
 * around it. Nearly every public method forwards straight to the wrapped list. That includes the
 * listener methods, so item and mouse listeners are attached to the list rather than to this
 * panel, and they see the list's events and coordinates. The fixed insets keep the list inside the
 * border that paint draws.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.Vector;

public class ImageList extends Panel {
	private ScrollList list;

	/**
	 * ALIGNCOLUMN is the item index in each row that ItemRow starts at the alignment position
	 * shared by all rows of the list.
	 */
	public static final byte HGAP = 2, VGAP = 0, ALIGNCOLUMN = 2;
	public static int ICON_HEIGHT = 12;

	public ImageList() {
		list = new ScrollList();
		addList();
	}

	public ImageList(int nRows, int nColumns) {
		list = new ScrollList(nRows, nColumns);
		addList();
	}

	public ImageList(int nRowsVisible) {
		list = new ScrollList(nRowsVisible);
		addList();
	}

	// the methods below delegate to the wrapped ScrollList
	public void destroy() {
		// After destroy the list reference is null, so no other forwarding method may be called on
		// this panel afterwards.
		if (list != null)
			list.destroy();
		list = null;
	}

	public void setColors(Color bg, Color fg) {
		list.setColors(bg, fg);
	}

	public void setColors(int index, Color bg, Color fg) {
		list.setColors(index, bg, fg);
	}

	public void setColors(String name, Color bg, Color fg) {
		list.setColors(name, bg, fg);
	}

	public void setDimRow(int index, boolean state, Color fg) {
		list.setDimRow(index, state, fg);
	}

	public void setDimRow(String name, boolean state, Color fg) {
		list.setDimRow(name, state, fg);
	}

	public void setFont(Font font) {
		list.setFont(font);
	}

	/**
	 * When no index is given, -1 is passed. When there is no separate selected vector, the one
	 * vector serves as both the normal and the selected items.
	 */
	public void addItem(String name, Vector itemList, Vector selectedItemList) {
		list.addItem(name, itemList, selectedItemList, -1);
	}

	public void addItem(String name, Vector itemList) {
		list.addItem(name, itemList, itemList, -1);
	}

	public void addItem(String name, Vector itemList, int index) {
		list.addItem(name, itemList, itemList, index);
	}

	public void addItem(String name, Vector itemList, Vector selectedItemList, int index) {
		list.addItem(name, itemList, selectedItemList, index);
	}

	public void addItem(String name, String parent, Vector itemList, Vector selectedItemList) {
		list.addItem(name, parent, itemList, selectedItemList);
	}

	public void delItem() {
		list.delItem();
	}

	public void delItem(int index) {
		list.delItem(index);
	}

	public void delItem(String name) {
		list.delItem(name);
	}

	public void delItem(String name, String parent) {
		list.delItem(name, parent);
	}

	public void clear() {
		list.clear();
	}

	public void replaceItem(String name, Vector itemList, int index) {
		list.replaceItem(name, itemList, index);
	}

	public void replaceItem(String name, Vector itemList, Vector selectedItemList, int index) {
		list.replaceItem(name, itemList, selectedItemList, index);
	}

	public void deselect(int index) {
		list.deselect(index);
	}

	public void select(int index) {
		list.select(index);
	}

	public int count() {
		return list.count();
	}

	public Vector getSelectedItem(int index) {
		return list.getSelectedItem(index);
	}

	public Vector getSelectedItem(String name) {
		return list.getSelectedItem(name);
	}

	public Vector getItem(int index) {
		return list.getItem(index);
	}

	public Vector getItem(String name) {
		return list.getItem(name);
	}

	public Vector getItem(String name, String parent) {
		return list.getItem(name, parent);
	}

	public int getItemIndex(String name) {
		return list.getItemIndex(name);
	}

	public String getItemName(int index) {
		return list.getItemName(index);
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public String getSelectedName() {
		return list.getSelectedName();
	}

	public void makeVisible(int index) {
		list.makeVisible(index);
	}

	public void addItemListener(ItemListener il) {
		list.addItemListener(il);
	}

	public void removeItemListener(ItemListener il) {
		list.removeItemListener(il);
	}

	public Object[] getSelectedObjects() {
		return list.getSelectedObjects();
	}

	/**
	 * Listeners go to the list, so event coordinates are relative to the list, which sits 3 pixels
	 * in from this panel's corner.
	 */
	public void addMouseListener(MouseListener ml) {
		list.addMouseListener(ml);
	}

	public void removeMouseListener(MouseListener ml) {
		list.removeMouseListener(ml);
	}

	public void setVisible(String name, boolean visible) {
		list.setVisible(name, visible);
	}

	public void setVisible(int i, boolean visible) {
		list.setVisible(i, visible);
	}

	public void redrawItems() {
		list.redrawItems();
	}

	/**
	 * Each constructor calls this once the list exists, because the list is added as the centre
	 * component.
	 */
	public void addList() {
		setLayout(new BorderLayout());
		add("Center", list);
	}

	/**
	 * Matches the three-pixel border painted below, so the layout places the list inside it.
	 */
	public Insets getInsets() {
		return new Insets(3, 3, 3, 3);
	}

	public void paint(Graphics g) {
		// draw a sunken border around the list
		Dimension d = getSize();

		// The outer light grey lines run at 0 and at the full width and height, the last of these
		// one pixel past the visible edge. The inner pair at width-2 and height-2 lightens the
		// inside of the right and bottom edges.
		g.setColor(Color.lightGray);
		g.drawLine(0, 0, d.width, 0);
		g.drawLine(0, 0, 0, d.height);
		g.drawLine(0, d.height, d.width, d.height);
		g.drawLine(d.width, 0, d.width, d.height);
		g.drawLine(2, d.height - 2, d.width - 2, d.height - 2);
		g.drawLine(d.width - 2, 2, d.width - 2, d.height - 2);

		// Grey and then black lines, one and two pixels in along the top and left, darken that
		// side so the list looks recessed.
		g.setColor(Color.gray);
		g.drawLine(1, 1, d.width - 2, 1);
		g.drawLine(1, 1, 1, d.height - 2);

		g.setColor(Color.black);
		g.drawLine(2, 2, d.width - 3, 2);
		g.drawLine(2, 2, 2, d.height - 3);

		// White on the last visible column and row completes the outer bottom-right edge.
		g.setColor(Color.white);
		g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
		g.drawLine(1, d.height - 1, d.width - 1, d.height - 1);

		// The list is painted after the border, inside the insets.
		super.paint(g);
	}

	public boolean isWithinTuple(int x, int y) {
		return list.isWithinTuple(x, y);
	}
}
