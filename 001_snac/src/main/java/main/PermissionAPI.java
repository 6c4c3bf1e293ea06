package main;

/**
 * Preference keys live under PRIVACY_KEY, and the PREF_* values are the only ones stored under
 * PRIVACY_PREF_KEY.
 */
public interface PermissionAPI extends UIAPI {
  // All user access lists are stored under this key
  public final static String PRIVACY_KEY = "Privacy";
  
  // Sub-key for saving the user's preference
  public final static String PRIVACY_PREF_KEY = "pref";
  public final static String PREF_ALLOW_ALL = "allowAll";
  public final static String PREF_BLOCK_ALL = "blockAll";
  public final static String PREF_ALLOW_SOME = "allowSome";
  public final static String PREF_BLOCK_SOME = "blockSome";

  // Permit and deny lists are saved under these sub-keys
  public final static String ALLOW_LIST_KEY = "allowList";
  public final static String BLOCK_LIST_KEY = "blockList";
  /**
   * Holds which user classes may contact the user. The CLASS_* strings are its entries.
   */
  public final static String ALLOW_CLASSES_KEY = "allowClassList";
  
  public static final String CLASS_PAY = "oscarPay";
  public static final String CLASS_FREE = "oscarFree";
  public static final String CLASS_AOL = "aol";
  public static final String CLASS_TRIAL = "trial";

  // This variable indicates whether the user chose 
  // to publish his idle time to the server
  public final static String PUBLISH_IDLE_TIME = "publishIdleTime";
  
  // This variable indicates whether the user chose
  // to declare his signup time to the server
  public final static String PUBLISH_MEMBER_SINCE = "publishMemberSince";

  /**
   * Key for the preference on warning others anonymously, stored like the other publish flags.
   */
  public final static String ANONYMOUS_EVIL = "anonymousEvil";
  
  public Permissions getPermissions();
  public void setMaxPermitDeny(int maxPermit, int maxDeny);
  /**
   * Returns an int status, so callers should check it rather than assume the change took effect.
   */
  public int setPermissions(Permissions newPermissions);
  public void sendPermissions(Permissions newPermissions);
  public void sendPrivacy();
  public int getMaxPermits();
  public int getMaxDenies();
  public boolean getPublishIdleTime();
  public boolean getPublishMemberSince();
}
