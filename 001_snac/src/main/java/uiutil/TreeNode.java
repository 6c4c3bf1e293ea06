package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A single row of a ScrollTree: a list of RowItems, each with a resting and a selected Item, plus
 * row state (level, selection, collapse, visibility). Plain String and Image elements go in;
 * getItems and getSelectedItems give them back.
 */
public class TreeNode {

  int 			height  = 10;
  int 			rowNumber;
  int			width   = 100;
  int			level;
  boolean		selected;
  boolean		collapsed;
  boolean		visible;
  boolean       dimmed; //draws the node in the dim foreground color

  String 		name;
  private Vector rowItemList;
  private ScrollTree sref;
  private int		alignPos;
  private ActionListener actionListener;

  //When a node is chosen, an action event is fired, in the same way java.awt.List does.

	//TreeNode with string or Images, etc, seperate resting and selected images
	public TreeNode(String iname, Vector restItems, Vector selectedItems) {
		name = iname;
		setContents(restItems, selectedItems);
		initVars();
	}

		//unnamed TreeNode, seperate resting and selected items
	public TreeNode(Vector restItems, Vector selectedItems) {
		setContents(restItems, selectedItems);
		initVars();
	}

  	//same Item will be used for non-selected and selected states
	public TreeNode(String iname, Vector rowItems) {
		name = iname;
		setContents(rowItems, rowItems);
		initVars();
	}
		//String TreeNode, no images
  	public TreeNode(String iname) {
		name = iname;
		Vector v = new Vector(1);
		v.addElement(iname);
		setContents(v, v);
		initVars();
	}

  	//Image TreeNode, no Strings
  	public TreeNode(Image image) {
		name = "image";

		Vector v = new Vector(1);
		v.addElement(image);
		setContents(v, v);
		initVars();
	}

	//mix of strings and images, same strings and images for selected and non-selected states
  	public TreeNode(Vector rowItems) {
	  this(rowItems, rowItems);
	}

	//Init its obj vars that are not dependent on params
	private final void initVars() {
		collapsed = false;
		selected  = false;
		visible   = true;
		level     = 0;
	}

	//replace current contents with new contents, same items for resting and selected states
	public void setContents(Vector inContents) {
		setContents(inContents, inContents);
	}

    //######################################
    //Replaces the current contents. Each element is a String or an Image;
    //the first Vector holds the resting items, the second the selected items.
    //######################################
    public void setContents(Vector inRestingContents, Vector inSelectedContents) {
		Item  restItem;
	 	Item  selectedItem;

	 	//clean up old list, if any.
	 	if (rowItemList != null) {
	 		int size = rowItemList.size();

			for (int i = 0; i < size; i++) {
				RowItem rowItem = (RowItem) rowItemList.elementAt(i);

	 			if (rowItem != null) {
	 				rowItem.destroy();
	 			}
		 	}

			rowItemList.removeAllElements();
		 }

		 // The selected Vector is indexed by the resting Vector's size, so it must be at least as
		 // long; a shorter one throws, and extra selected elements are ignored.
		 int size = inRestingContents.size();
		 rowItemList = new Vector(size);

		 for(int i = 0; i < size; i++) {
			Object currentRestData 	  = inRestingContents.elementAt(i);
			Object currentSelectedData = inSelectedContents.elementAt(i);

			//setup the Item
			if (currentRestData instanceof String) {
				restItem = new StringItem((String) currentRestData);
			} else {
				restItem = new ImageItem((Image) currentRestData);
			}

			if(currentSelectedData instanceof String) {
				selectedItem = new StringItem((String)currentSelectedData);
			} else {
		 		selectedItem = new ImageItem((Image)currentSelectedData);
			}

		 	//set up the RowItem
		 	RowItem rowItem = new RowItem(restItem, selectedItem);
			rowItemList.addElement(rowItem);

		 	rowItem.getHeight();
		 }
	}


	/**
	* Appends the specified action listener to receive action events from this node.
	* Action listener will receive an action event if this node is selected.
	* @see TreeNode#removeActionListener
	*/
	public void addActionListener(ActionListener l) {
		// AWTEventMulticaster chains listeners, so actionListener stays null until one is added
		// and returns to null when the last is removed.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	/**
	* Removes the specified action listener so it no longer receives action events from this node.
	* @see TreeNode#addActionListener
	*/
	public void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	//Invoked by ScrollTree when TreeNode selected
	void hasChosen() {
		if (actionListener != null) {
			// The action command is the node name, which may be null for nodes built without one.
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
		}
	}


     void setRef(ScrollTree sref) {
		this.sref = sref;
	}

	ScrollTree getRef() {
		return sref;
	}

	public String toString() {
		return  "\nName = " + name    +
				"\nlevel = "     + level    +
				"\nheight = "    + height   +
				"\nwidth = "     + width    +
				"\nrow = "       + rowNumber+
			    "\ncollapsed = " + collapsed+
				"\nselected = "  + selected +
				"\nvisible = "   + visible  ;
	}

	public Vector getItems() {
		int size = rowItemList.size();
		Vector vItems = new Vector(size);

		for (int i = 0; i < size; i++) {
			RowItem rowItem = (RowItem) rowItemList.elementAt(i);

			Item item = rowItem.getNormal();

			if (item.isString()) {
				vItems.addElement(item.getString());
			} else {
				vItems.addElement(item.getImage());
			}
		}

		return vItems;
	}

	public Vector getSelectedItems() {
		int size = rowItemList.size();
		Vector vItems = new Vector(size);

		for (int i = 0; i < size; i++) {
			RowItem rowItem = (RowItem) rowItemList.elementAt(i);
			Item item = rowItem.getClicked();

			if (item.isString()) {
				vItems.addElement(item.getString());
			} else {
				vItems.addElement(item.getImage());
			}
		}

		return vItems;
	}

    public void setDim(boolean dimmIt) { dimmed = dimmIt;}

    public boolean isDim() {return dimmed;}

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }

    /**
     * Last column position this node used for its third item, set during paint.
     */
    int getAlignPos() { return alignPos; }

    public String getFirstString() {
		for(int i = 0; i < rowItemList.size(); i++) {
			Item item = ((RowItem)rowItemList.elementAt(i)).getNormal();

			if (item instanceof StringItem) {
				return item.getString();
			}
		}

		return null;
	}

    public void setCollapsed(boolean collapsed) { this.collapsed = collapsed; }
	public boolean isCollapsed() { return collapsed; }

    void setLevel(int level) { this.level = level; }
	int getLevel() { return level; }

	 void setVisible(boolean visible) { this.visible = visible; }
   	boolean isVisible() { return visible; }

    void setSelected(boolean selected) { this.selected = selected; }
	public boolean isSelected() { return selected; }

    void setHeight(int height) {this.height = height;}
    int getHeight(){return height;}

 	int getRowNumber() {return rowNumber;}

   	int getWidth() {return width;}
	void setWidth(int width) {this.width = width;}

	void toggle() {
		if (selected) {
			deselect();
		} else {
			select();
		}
	}

	void deselect() { selected = false; }

	void select() {selected = true; }

	/**
	* Wipes out state and frees references
	*/
    public void destroy() {
		//clean up old list, if any.
	 	if (rowItemList != null) {
	 		int size = rowItemList.size();

			for (int i = 0; i < size; i++) {
				RowItem rowItem = (RowItem)rowItemList.elementAt(i);

	 			if (rowItem != null) {
	 				rowItem.destroy();
	 			}
		 	}

            rowItemList.removeAllElements();
		 }
		 // After destroy, rowItemList is null, so paint, getItems, getSelectedItems and
		 // getFirstString throw NullPointerException.
		 rowItemList = null;
		 sref = null;

		 actionListener = null;
	}


    //Returns true if yEvt falls within this TreeNode's row; xEvt is not checked
	boolean isWithin(int xEvt, int yEvt) {
		// Relies on rowNumber set by the last paint call; an unpainted node is treated as row 0.
		if (yEvt < rowNumber * height || yEvt > (rowNumber + 1) * height) {
			return false;
		} else {
			return true;
		}
	}


	//@Param rowNumber TreeNode is at rowNumber  0, 1, 2, 3 etc.
   public void paint(java.awt.Graphics g, int rowNumber) {
	     if (g == null || !visible) return;

	     this.rowNumber = rowNumber;
		 // Each level indents by 7 pixels, so level 3 starts at x 21.
		 int xPos  = level * 7;
		 int yPos  = rowNumber * height;

		 Color currentFg =  dimmed ? ScrollTree.fgDimColor : ScrollTree.foreground;

		 //selected rows are filled with the foreground color
		 if (selected) {
		 	g.setColor(currentFg);
		 } else {
			g.setColor(ScrollTree.background);
		 }

		 //Clear the TreeNode space
		 g.fillRect(0, yPos, width, height);

		 //draw the "+" marker of a collapsed node
		 if (collapsed) {
		 	if (selected) {
				g.setColor(ScrollTree.background);
			} else {
				g.setColor(currentFg);
			}
	      FontMetrics localFontMetrics = g.getFontMetrics();
		      // Baseline at (height + ascent - descent) / 2 centers the glyph vertically; with
		      // height 20, ascent 12 and descent 4 it lands at yPos + 14.
		      int b = localFontMetrics.getAscent() - localFontMetrics.getDescent();
		      g.drawString("+",xPos, yPos + (height + b) / 2);
	      xPos+= localFontMetrics.stringWidth("+");
		 }

		// Locks the item list, which is a Vector and so also locked by its own methods, so the
		// items cannot change while they are drawn.
		synchronized (rowItemList) {
			int size = rowItemList.size();
			for (int i = 0; i < size; i++) {
				switch (i) {
                   // Without a ScrollTree reference there is no break, so case 2 falls through to
                   // default and the item is drawn inline.
                   case 2:
					//the third item is aligned to a column shared by the whole tree
					if (sref != null) {
						alignPos = sref.getAlignPos();

					  	// The shared column only grows: a deeper row pushes it right for every
					  	// later row, so rows painted earlier may use a smaller position until
					  	// repainted.
					  	if (alignPos < xPos + 2) {
						 	sref.setAlignPos(alignPos = xPos + 2);
						}

						// drawIt returns the next free x, which the following item starts from
						// with a 2 pixel gap.
						xPos = ((RowItem) rowItemList.elementAt(i)).drawIt(null, g, alignPos, yPos, height, currentFg, ScrollTree.background, selected);
						break;
					}

					default :
					   xPos = ((RowItem) rowItemList.elementAt(i)).drawIt(null, g, xPos + 2, yPos, height, currentFg, ScrollTree.background, selected);
					   break;
				}
			}
		}
	}

 }
