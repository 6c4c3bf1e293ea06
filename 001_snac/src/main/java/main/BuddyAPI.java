package main;

/**
 * My stuff to this module
 * Comes from Core, goes to the network.
 */
public interface BuddyAPI
    extends UIAPI
{
    /**
     * Use this to push changes to the UI. "Buddies" is a list of
     * buddies whose state has changed.
     */
    public void buddiesArrived(Nickname[] buddies);
    /**
     * Counterpart of buddiesArrived for buddies whose state changed by leaving.
     */
    public void buddiesDeparted(Nickname[] buddies);

    /**
     * Returns the list as an array of names.
     */
    public String[] getBuddyList();
    public void setMaxBuddies(int maxBuddies);
}
