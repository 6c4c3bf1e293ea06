/*
 * Callbacks through which AdminTool reports admin item values, query errors and change outcomes,
 * each identified by the admin item type.
 */
package component;

import main.AdminConstants;

public interface AdminUIListener extends AdminConstants {
  void setNickname(String nickname);
  void setEmailAddress(String newEmailAddress);
  void setRegistrationStatus(int registrationStatus);
  void error(int adminItem, String message, String url);
  void changeSuccessful(int adminItem, Object data);
  void changeFailed(int adminItem, String message, String url);
}
