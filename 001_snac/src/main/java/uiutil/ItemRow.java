/*
 * One row of a ScrollList: a name, the RowItems drawn across it, its colours, and selected and
 * visible flags. updateRowItems replaces the items and takes the tallest one as the row height.
 * paint fills the row, draws the items from left to right and records the row number that within
 * uses for hit testing. within therefore matches only after the row has been painted at its
 * current position.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

public class ItemRow {
	private ScrollList slref;
	private boolean visible = true;
	private boolean isDim = false;

	int size;
	int rowNumber, width;
	private String name;
	boolean selected;
	private int height, VG = 0;
	private int imageAlignPos;
	/**
	 * paint and the list getters reuse this slot, so it holds whichever item they visited last.
	 */
	private RowItem rowItem;

	private Vector rowItemList;
	private Color background, foreground;

	public ItemRow() {
		rowItemList = null;
	}

	public ItemRow(String name, Vector itemList, Color bg, Color fg) {
		updateRowItems(name, itemList, bg, fg);

		imageAlignPos = 0;
	}

	public void destroy() {
		if (rowItemList != null) {
			for (int i = 0; i < rowItemList.size(); i++) {
				RowItem rowItem = (RowItem) rowItemList.elementAt(i);
				rowItem.destroy();
			}
			rowItemList.removeAllElements();
		}
		rowItemList = null;
		name = null;

		if (rowItem != null)
			rowItem.destroy();
		rowItem = null;
		background = null;
		foreground = null;
		slref = null;
	}

	public void setSLRef(ScrollList sl) {
		slref = sl;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Items already held are destroyed before the new ones are copied in. Every element of
	 * itemVector must be a RowItem.
	 */
	public void updateRowItems(String name, Vector itemVector, Color bg, Color fg) {

		// destroy the previous items
		if (rowItemList != null) {
			size = rowItemList.size();

			for (int i = 0; i < size; i++) {
				RowItem rowItem = (RowItem) rowItemList.elementAt(i);
				if (rowItem != null)
					rowItem.destroy();
			}

			rowItemList.removeAllElements();
		}

		size = itemVector.size();

		this.name = name;

		rowItemList = new Vector(size);
		height = 0;
		int temp;

		// the row height is the tallest item's height
		for (int i = 0; i < size; i++) {
			RowItem rowItem = (RowItem) itemVector.elementAt(i);
			rowItemList.addElement(rowItem);

			temp = rowItem.getHeight();
			if (temp > height)
				height = temp;
		}
		// VG is 0, so the row is exactly as tall as its tallest item: items 12 and 16 high give
		// 16.
		height += VG;

		setColors(fg, bg);
	}

	public int getHeight() {
		return height;
	}

	public void updateHeight(int h) {
		height = h;
	}

	public String getName() {
		return name;
	}

	public void setWidth(int w) {
		width = w;
	}

	/**
	 * While the row is dimmed, only the background changes. The dim foreground stays until the
	 * four-argument form clears the flag.
	 */
	void setColors(Color fg, Color bg) {
		background = bg;
		if (isDim)
			return;
		foreground = fg;
	}

	void setColors(Color fg, Color bg, Color dim_fg, boolean dim) {
		isDim = dim;
		if (isDim)
			foreground = dim_fg;
		else
			foreground = fg;
		background = bg;
	}

	/**
	 * Each entry is the item's String if it holds text, otherwise its Image.
	 */
	public Vector getNormalList() {
		int size = rowItemList.size();
		Vector newItemVector = new Vector(size);
		for (int i = 0; i < size; i++) {
			rowItem = (RowItem) rowItemList.elementAt(i);
			Item item = rowItem.getNormal();
			if (item.isString())
				newItemVector.addElement(item.getString());
			else
				newItemVector.addElement(item.getImage());
		}

		return newItemVector;
	}

	public Vector getSelectedList() {
		int size = rowItemList.size();
		Vector newItemVector = new Vector(size);

		for (int i = 0; i < size; i++) {
			rowItem = (RowItem) rowItemList.elementAt(i);
			Item item = rowItem.getClicked();
			if (item.isString())
				newItemVector.addElement(item.getString());
			else
				newItemVector.addElement(item.getImage());
		}
		return newItemVector;
	}

	public void paint(Component c, Graphics g, int rowNumber) {

		if (g == null)
			return;

		// display nothing if not visible
		if (!visible)
			return;

		// Fill the appropriate row.
		int x = 2;
		int y = rowNumber * height;
		this.rowNumber = rowNumber;
		// A selected row uses the foreground colour as its fill.
		if (selected)
			g.setColor(foreground);
		else
			g.setColor(background);

		g.fillRect(0, y, width, height);

		// draw the items
		synchronized (rowItemList) {
			size = rowItemList.size();

			for (int i = 0; i < size; i++) {
				// Items are 2 pixels apart. drawIt returns the x where the next item starts.
				x += 2;
				rowItem = (RowItem) rowItemList.elementAt(i);

				// the align column starts at the position shared by all rows
				if (i == ImageList.ALIGNCOLUMN) {
					imageAlignPos = slref.getAlignPos();

					// If this row has already passed the shared position, it reports its own x
					// through setAlignPos. For example, a shared position of 40 and an x of 52
					// give 52.
					if (imageAlignPos < x) {
						imageAlignPos = x;
						slref.setAlignPos(name, x);
					}

					x = rowItem.drawIt(c, g, imageAlignPos, y, height, foreground, background, selected);
				} else
					x = rowItem.drawIt(c, g, x, y, height, foreground, background, selected);
			}
		}

	}

	public boolean within(int x, int y) {

		// return stating not visible
		if (!visible)
			return false;

		// extra variable added as a remedy for clicks on an item
		// which is barely within the image row
		int h = height + VG;
		// With VG at 0 both spans equal height, so row 2 of 16-pixel rows matches y from 32 to 48
		// inclusive, and a y on a boundary matches both neighbouring rows.
		int v = h + VG;

		// Return if point within the image.
		if (y >= rowNumber * h && y <= (rowNumber + 1) * v)

			return true;
		else
			return false;
	}

	public void toggle() {
		if (selected)
			deselect();
		else
			select();
	}

	public void deselect() {
		selected = false;
	}

	public void select() {
		selected = true;
	}
}
