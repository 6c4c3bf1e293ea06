package main;

/**
 * AdCLI constant definitions
 *
 */
public interface AdConstants {
  /** menu bar ad */
  public static final int MENU_AD = 0;

  /** popup ad */
  public static final int POPUP_AD = 1;

  /** Buddy Window ad */
  public static final int BUDDY_WINDOW_AD = 2;

  /** ClickThrough event flag */
  public static final int AD_CLICKTHROUGH = 1;
  
  /** Impression event flag */ 
  public static final int AD_IMPRESSION = 2;
}
