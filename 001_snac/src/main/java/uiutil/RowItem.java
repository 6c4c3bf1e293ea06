package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

// Manages an 'Item' pair, a normal and a clicked one, for use in a table
// view.
public class RowItem {
    /** Provide a default concrete class */
    protected Item normal;

    /** Provide a default 'selected' class */
    protected Item clicked;

    /** Default constructor - leaves the items unset */
    public RowItem() {

    }

    /** Constructor with values */
    public RowItem(Item normal, Item clicked) {
        this.normal = normal;
        this.clicked = clicked;
    }

    /** Destroys the Items */
    public void destroy() {

        // Each item is nulled after destroy, so a second destroy() call does nothing.
        if (normal != null) {
            normal.destroy();
            normal = null;
        }

        if (clicked != null) {
            clicked.destroy();
            clicked = null;
        }
    }

    /** Mutator for the normal Item */
    public void setNormal(Item normal) {
        this.normal = normal;
    }

    /** Mutator for the clicked Item */
    public void setClicked(Item clicked) {
        this.clicked = clicked;
    }

    /** Sets the Items */
    public void setItems(Item normal, Item clicked) {
        // The setters do not destroy the items they replace; callers own the old items.
        this.normal = normal;
        this.clicked = clicked;
    }

    /** Get the items height - max of the two */
    public int getHeight() {
        // Both items must be set here and in toString. Unlike drawIt and destroy, neither checks
        // for null.
        return Math.max(normal.getHeight(), clicked.getHeight());
    }

    /** Returns the Normal Item */
    public Item getNormal() {
        return normal;
    }

    /** Returns the Clicked Item */
    public Item getClicked() {
        return clicked;
    }

    /** Show this item as a string */
    public String toString() {
        return "normal: " + normal.toString() +
                " clicked: " +
                clicked.toString();
    }

    /**
     * Draws the normal or clicked item based on the boolean argument
     * isClicked, with the matching color, and returns that item's result.
     * Returns 0 if the item to draw is not set.
     */
    public int drawIt(Component context,
                      Graphics g,
                      int x,
                      int y,
                      int width,
                      Color normalColor,
                      Color clickedColor,
                      boolean isClicked) {

        // Call the normal or clicked item
        if (isClicked) {
            // If the chosen item is unset, control falls through to return 0. The other item is
            // never drawn in its place.
            if (clicked != null) {
                return clicked.drawIt(context, g, x, y, width, clickedColor);
            }

        } else {
            if (normal != null) {
                return normal.drawIt(context, g, x, y, width, normalColor);
            }
        }
        return 0;
    }
}
