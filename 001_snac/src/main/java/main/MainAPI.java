/*
 * Extends UIAPI with a setter for the local user's evil level and one for top-of-the-world text.
 */
package main;

public interface MainAPI extends UIAPI {
public void setLocalUserEvil(int evilness, Nickname by);
public void setTopOfTheWorld(String words);
}
