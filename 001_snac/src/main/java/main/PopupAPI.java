package main;

/**
 * This class can show graphical popups.
 */
public interface PopupAPI extends UIAPI {
  /**
   * Displays a popup.
   *
   * @param title The title of the popup.
   * @param text The text of the popup.
   * @param x A screen location.
   * @param y A screen location.
   * @param timer An amount of time in seconds.
   */
  public void displayPopup(String title, String text, int x, int y, int timer);
}
