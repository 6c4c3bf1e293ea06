package main;

/**
 * Mid-level client API 2 for admin services events
 *
 */
public interface AdminAPI
		extends UIAPI, AdminConstants {

  /** response from server updateing nickname */
  public void setNickname(String newNickname);

  /** response from server updateing email address */
  public void setEmailAddress(String newEmail);

  /** response from server updateing reg status */
  public void setRegistrationStatus(int status);

  /** admin error from the messagd server notifies the listener */
  public void adminInfoError(int code, String errURL, String details);

  /**
   * an admin change was successful 
   * @param type PASSWORD, etc*/
  public void changeSuccessful(int type);

  /**
   * an admin change has failed
   * @param type PASSWORD, etc
   * @param errURL error url from the server
   */
  public void changeFailed(int type, String code, String errURL);

  /**
   * A confirmation mail was sent to the users email address
   * after a request to add to the AOL mailing list fuction.
   */
  public void accountConfirmationSent(boolean populate);

  /**
   * Called when a request to delete the account fails. Unlike changeFailed, it carries no type,
   * code or error URL.
   */
  public void accountDeletionFailed();
}
