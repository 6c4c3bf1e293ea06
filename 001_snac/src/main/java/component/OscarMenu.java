package component;

import java.awt.Menu;
import java.awt.MenuItem;
import java.util.Vector;

/**
 * Menu that knows about AdMenuItems that are not placed in the menu itself.
 */

public class OscarMenu extends Menu {

	/**
	 * Real items and ad slots in insertion order. addAd records a slot here but does not add it to
	 * the AWT menu.
	 */
	Vector menuItems = new Vector();

	public OscarMenu(String label) {
		super(label);
	}

	// add a real menu item
	public synchronized MenuItem add(MenuItem item) {
		// AdMenuItems are tracked only through addAd.
		if ( !(item instanceof AdMenuItem)) {
			menuItems.addElement(item);
		}

		return super.add(item);
	}

	// add a spot for an ad
	public synchronized void addAd(int id, int seconds) {
		menuItems.addElement( new AdMenuItem(this, id, seconds));
	}

	/**
	 * Counts real items, and only the filled ad slots, that come before ami. For [A, filled ad,
	 * empty ad, B, ami] it returns 3. An ami that is not in the list gives the total count.
	 */
	int findPos(AdMenuItem ami) {
		int numItems = menuItems.size();

		int i;
		int pos = 0;


		for (i = 0; i <  numItems; i++) {
			MenuItem item = (MenuItem)menuItems.elementAt(i);

			if (ami == item) {
				return pos;
			}

			// otherwise check if item is ad item
			if (item instanceof AdMenuItem) {
				// if assigned to an ad, need to increment counter for position
				// due to separators
				if (((AdMenuItem)item).ad != null) {
					pos++;
				}

				continue;
			}  else {
				// not ad item, assume non separator for now
				pos++;
			}
		}

		return pos;
	}
}
