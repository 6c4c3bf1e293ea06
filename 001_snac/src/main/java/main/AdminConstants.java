/*
 * Shared integer codes: the first group names which account setting a change concerns, and the
 * second ranks disclosure levels from none to full.
 */
package main;

/**
 * AdminCLI constant definitions
 *
 */
public interface AdminConstants {
  public static final int NICKNAME = 0x00;
  public static final int PASSWORD = 0x01;
  public static final int EMAIL = 0x02;
  public static final int REG_STATUS = 0x03;
  public static final int ACCOUNT_CONF = 0x04;

  /**
   * Disclosure levels start at 1, so 0 is not a valid level.
   */
  public static final int NO_DISCLOSURE = 0x01;
  public static final int LIMITED_DISCLOSURE = 0x02;
  public static final int FULL_DISCLOSURE = 0x03;

}
