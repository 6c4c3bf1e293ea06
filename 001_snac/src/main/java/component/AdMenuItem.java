package component;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Ad;
import main.AdListener;
import main.Oscar;

import util.Log;

/**
 * This Class is the menuitem which responds to AdCore requests for
 * display and hyperlink requests.
 */
class AdMenuItem
    extends MenuItem
    implements AdListener,
               ActionListener
{
    OscarMenu menu;
    int spot, type;
    Ad ad;

    /**
     * Constructor
     * @param menu the OscarMenu containing the AdMenuItem
     * @param spot the spot id associated with the AdMenuItem
     * @param type the spot type associated with the AdMenuItem
     */
    AdMenuItem(OscarMenu menu, int spot, int type) {
        super();

        this.menu = menu;
        this.spot = spot;
        this.type = type;

        // Without an ad core the spot is never registered, so displayAd is never called and the
        // item is never inserted into the menu.
        if (Oscar.adCore != null) {
            Oscar.adCore.registerSpot(spot, type);
            Oscar.adCore.spotAvailable(spot, this);
        }

        addActionListener(this);
    }

    /**
     * AdListener interface. This is called by the AdCore when there
     * is an ad to be displayed. We just update the text of this component
     * @param ad the Ad available to display.
     */
    public void displayAd(int s, Ad ad) {
        Log.log("displayAd " + s + " " + ad);

        if (ad.text != null) {
            setLabel(ad.text);
        }
        else {
            setLabel(new String(ad.data));
        }

        // A null ad means this item has not been placed in the menu yet; later ads only relabel
        // it, so it is inserted once.
        if (this.ad == null) {
            menu.insert(this, menu.findPos(this));
        }

        this.ad = ad;
    }

    /**
     * GUI event. Calls the AdCore when a link should be taken
     * @param event the ActionEvent associated with a click on the menuitem
     */
    public void actionPerformed(ActionEvent event) {
        // Assumes displayAd has already set ad, which holds once the item is in the menu.
        Oscar.adCore.adClicked(ad, ad.url);
    }
}
