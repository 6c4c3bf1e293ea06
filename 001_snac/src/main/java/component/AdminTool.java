/*
 * Runs account administration requests one at a time (nickname, password, e-mail, registration
 * status, account confirmation) and passes the admin service's answers to registered listeners and
 * dialogs. Each public request method packs a Vector of (item type, GET or SET, values...) and
 * queues it as a zero-delay timer event. timerEvent hands the Vector to makeRequest, which waits
 * until no request is pending, stores it in currentRequest, asks the BOS core for the "admin"
 * service and arms a 60-second timeout. When the service reports itself enabled, setEnabled sends
 * the stored request to Oscar.adminCore. Each AdminAPI reply callback updates the shared Oscar
 * fields, notifies listeners and calls gotResponse, which shuts the admin core down; disconnect
 * then clears currentRequest so the next waiting request can proceed.
 */
package component;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.NoSuchElementException;
import java.util.Vector;

import main.AdminAPI;
import main.BOSCore;
import main.LoginCore;
import main.Nickname;
import main.Oscar;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;

import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

public class AdminTool
implements AdminAPI, ChoiceListener, TimerListener,  WindowListener {

  /**
   * Returned by getName, so it is both the key this tool is registered under and the cookie of
   * every request timer event.
   */
  public static String NAME = "Admin";
  public static String MODULE = "AdminTool";
  public static String REQUESTING_STRING = "(Requesting...)";

  private Tools tools;
  /**
   * AdminUIListener objects told of every reply, in the order they were added.
   */
  private Vector adminListeners;
  private Timer timer;
  private TimerEvent timeOutEvent;
  /**
   * The request in flight: index 0 is the item type, index 1 is GET or SET, and the values follow.
   * It is null when idle, and makeRequest blocks while it is non-null.
   */
  private Vector currentRequest;
  /**
   * Set false when a request is issued and true by gotResponse; disconnect reports a lost request
   * only while it is still false.
   */
  private boolean gotResponse;
  /**
   * Each open dialog is kept here so showUI raises it instead of opening a second one;
   * windowClosed resets it to null.
   */
  private AdminUI nicknameUI;
  private AdminUI passwordUI;
  private AdminUI emailUI;
  /**
   * Password from the last successful password change, compared with the saved login password when
   * the password dialog closes, then cleared.
   */
  private String newPassword;

  // request item types: 0 nickname, 1 password, 2 e-mail, 3 registration status, 4 account confirmation
  private int CHECK_INTERVAL = 1000; // milliseconds
  /**
   * In milliseconds: if a request is still pending 60000 ms after makeRequest issued it,
   * timerEvent shuts the admin core down.
   */
  private int REQUEST_TIMEOUT = 60000;
  /**
   * Operation codes stored at index 1 of each request Vector.
   */
  private int GET = 1;
  private int SET = 2;

  /**
   * Timer ids that timerEvent uses to tell its three alarms apart.
   */
  private int TIMEOUT_ALARM = 1;
  private int REQUEST_ALARM = 2;
  private int EMAIL_UPDATE_ALARM = 3;

  /**
   * Cleared when an address arrives and set again by EMAIL_UPDATE_ALARM.
   */
  private boolean timeToUpdateEmailAddress = true;
  private int EMAIL_UPDATE_TIMEOUT = 600000; // 10 minutes
  
  
  /**
   * Makes timeToUpdateEmailAddress look at the already known address only on its first call.
   */
  private boolean firstTime = true;

  /**
   * Registers with the tools registry under NAME; all request state starts empty and dialogs are
   * created on demand.
   */
  public AdminTool(BOSCore core, Tools tools) {
    this.tools = tools;
    tools.register(getName(), this);

    adminListeners = new Vector();
    currentRequest = null;
    gotResponse = false;
    nicknameUI = null;
    passwordUI = null;
    emailUI = null;
    newPassword = null;
    timer = new Timer(getName(), 250);
  }

  public int id() { return 1;}

  public int version() { return 1;}

  public String getModuleName() { return getName();}

  /**
   * Reply to a nickname GET: stores the value globally, passes it to listeners and ends the admin
   * session through gotResponse.
   */
  public void setNickname(String nickname) {

    Oscar.nickname = nickname;
    for (int i = 0; i < adminListeners.size(); i++) {
      ((AdminUIListener)adminListeners.elementAt(i)).setNickname(nickname);
    }
    gotResponse();
  }

  public void setEmailAddress(String emailAddress) {

    // The first address received clears the flag and schedules EMAIL_UPDATE_ALARM. Addresses
    // arriving while the flag is false schedule nothing, so at most one re-enable alarm is pending
    // at a time.
    if (timeToUpdateEmailAddress) {
      timeToUpdateEmailAddress = false;
      // one-shot timer that allows the e-mail address to be updated again
      Timer.createEvent("System", this, EMAIL_UPDATE_ALARM, null, EMAIL_UPDATE_TIMEOUT);     
    }
    Oscar.emailAddress = emailAddress;
    for (int i = 0; i < adminListeners.size(); i++) {
      ((AdminUIListener)adminListeners.elementAt(i)).setEmailAddress(emailAddress);
    }
    gotResponse();
  }

  public void setRegistrationStatus(int registrationStatus) {

    Oscar.registrationStatus = registrationStatus;
    for (int i = 0; i < adminListeners.size(); i++) {
      ((AdminUIListener)adminListeners.elementAt(i)).setRegistrationStatus(registrationStatus);
    }
    gotResponse();
  }

  /**
   * A failed query still ends the session after listeners get the error.
   */
  public void adminInfoError(int type, String description, String url) {

    for (int i = 0; i < adminListeners.size(); i++) {
      ((AdminUIListener)adminListeners.elementAt(i)).error(type, description, url);
    }
    gotResponse();
  }

  public void changeSuccessful(int replyType) {

    // Expects the current request to carry a value at index 2, as the SET requests built below do;
    // for (1, SET, "new", "old") the value is "new".
    Object value = ((Vector)currentRequest).elementAt(2);

    // For a nickname change, listeners get the value held in Oscar.nickname rather than the
    // requested string.
    if (replyType == 0) {
      value = Oscar.nickname;
    }
    if (replyType == 1) {
      // Kept so windowClosed can offer to save it for login.
      newPassword = (String)value;
    }
    else if (replyType == 3) {
      Oscar.registrationStatus = ((Integer)value).intValue();
    }

    // Reopens or raises the dialog for item types 0 to 2; other types have no dialog.
    showUI(replyType, null);
    for (int i = 0; i < adminListeners.size(); i++) {
      ((AdminUIListener)adminListeners.elementAt(i)).changeSuccessful(replyType, value);
    }
    gotResponse();
  }

  public void changeFailed(int replyType, String description, String url) {
    showUI(replyType, null);
    for (int i = 0; i < adminListeners.size(); i++) {
      ((AdminUIListener)adminListeners.elementAt(i)).changeFailed(replyType, description, url);
    }
    gotResponse();
  }

  public void accountConfirmationSent(boolean success) {

    // Just inform the user that a confirmation has been sent
    if (success) {
      ChoiceUI.newChoiceUI("Register", 
                  "A confirmation e-mail has been sent to the e-mail address you " +
                  "specified when you registered. After you repond to the e-mail, " +
                  "you become a registered user.");
    }
    gotResponse();
  }

  public void accountDeletionFailed() {


  }

  public void connect() {
  }

  public void disconnect() {
    // A disconnect before any reply means the request was lost. Its dialog is shown and listeners
    // get an error with the item type read from index 0.
    if (!gotResponse && currentRequest != null) {
      int type = ((Integer)((Vector)currentRequest).elementAt(0)).intValue();
      showUI(type, null);
      for (int i = 0; i < adminListeners.size(); i++) {
        ((AdminUIListener)adminListeners.elementAt(i)).error(type, "lost admin connection", null);
      }
    }
    // Clearing the request releases a makeRequest call waiting in its polling loop. Removing the
    // timeout keeps a stale TIMEOUT_ALARM from acting on the next request.
    currentRequest = null;
    Timer.removeEvent(timeOutEvent);
  }

  public void setEnabled(boolean enabled) {
    Log.log(MODULE, Log.DB0, "setEnabled."+"enabled="+enabled);
    // The admin service is ready, so the request stored by makeRequest is sent now.
    if (enabled) {
      processRequest(currentRequest);
    }
  }

  public boolean initiate(Vector properties, KeyBindings localProperties) { return true;}
  public void shutdown() {
    Log.log(MODULE, Log.INFO, MODULE+" got shutdown.");
  }
  public String getName() { return NAME;}
  public String getDisplayName() { return "Administration";}
  public FolderInfo[] configure(SetupUI browser) {return null;}
  public PropertySheet getPropertySheet(FolderInfo choice, SetupUI ui) {
    return null;
  }
  public void exportProperties(KeyBindings local, KeyBindings global) {}
  public void importProperties(KeyBindings local, KeyBindings defaultLocal,
                               KeyBindings global, boolean isDefault) {}
  public void service() {}
  public void updateUserInfo(Nickname nick) {}
  public void updateUserEvil(String sn, int newEvil) {}
  public void updateRate() {}

  /**
   * REQUEST_ALARM carries the request Vector as its data; TIMEOUT_ALARM acts only while a request
   * is still pending; EMAIL_UPDATE_ALARM re-enables e-mail updates.
   */
  public void timerEvent(String cookie, int timer_id, Object data) {

    if (timer_id == REQUEST_ALARM) {
      makeRequest((Vector)data);
    }
    else if (timer_id == TIMEOUT_ALARM && currentRequest != null) {
      Oscar.adminCore.shutdown();
    }
    else if (timer_id == EMAIL_UPDATE_ALARM) {
      timeToUpdateEmailAddress = true;
    }
  }

  public void addAdminUIListener(AdminUIListener listener) {
    // Appends at the end. A listener added twice is notified twice, and each removeAdminUIListener
    // call drops one occurrence.
    adminListeners.insertElementAt(listener, adminListeners.size());
  }

  public void changeNickname(String newNickname) {

    Vector v = new Vector(3); // nickname requests are ( 0, SET, nickname_string)
    v.addElement(new Integer(0));
    v.addElement(new Integer(SET));
    v.addElement(newNickname);
    // Queued as a zero-delay timer event; timerEvent later passes the Vector to makeRequest.
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void changePassword(String oldPassword, String newPassword) {

    // Index 2 is the new password and index 3 the old one, the order processRequest reads them in.
    Vector v = new Vector(4); // password requests are ( 1, SET, new_password_string, old_password_string)
    v.addElement(new Integer(1));
    v.addElement(new Integer(SET));
    v.addElement(newPassword);
    v.addElement(oldPassword);
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void changeEmailAddress(String emailAddress) {

    Vector v = new Vector(3); // email requests are ( 2, SET, email_string)
    v.addElement(new Integer(2));
    v.addElement(new Integer(SET));
    v.addElement(emailAddress);
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void changeRegistrationStatus(int registrationStatus) {

    Vector v = new Vector(3); // regStatus requests are ( 3, SET, int)
    v.addElement(new Integer(3));
    v.addElement(new Integer(SET));
    v.addElement(new Integer(registrationStatus));
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void removeAdminUIListener(AdminUIListener listener) {
    adminListeners.removeElement(listener);
  }

  public void requestAccountConfirmation() {

    // Only GET is defined for account confirmation; processRequest ignores any other operation for
    // type 4.
    Vector v = new Vector(2); // account confirmation requests are ( 4, GET)
    v.addElement(new Integer(4));
    v.addElement(new Integer(GET));
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void requestNickname() {

    Vector v = new Vector(2); // nickname requests are ( 0, GET)
    v.addElement(new Integer(0));
    v.addElement(new Integer(GET));
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void requestEmailAddress() {

    Vector v = new Vector(2); // email requests are ( 2, GET)
    v.addElement(new Integer(2));
    v.addElement(new Integer(GET));
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  public void requestRegistrationStatus() {

    Vector v = new Vector(2); // regStatus requests are ( 3, GET)
    v.addElement(new Integer(3));
    v.addElement(new Integer(GET));
    Timer.createEvent(getName(), this, REQUEST_ALARM, v, 0);
  }

  /**
   * Opens the dialog for item type 0, 1 or 2 on first use and raises it afterwards. The message
   * reaches only the nickname and e-mail dialogs.
   */
  public void showUI(int type, String message) {

    if (type == 0) {
      if (nicknameUI == null) {
        nicknameUI = (AdminUI) new AdminNicknameUI(this, message);
        nicknameUI.addWindowListener(this);
      }
      else {
        nicknameUI.toFront();
      }
    }
    else if (type == 1) {
      if (passwordUI == null) {
        passwordUI = (AdminUI) new AdminPasswordUI(this);
        passwordUI.addWindowListener(this);
      }
      else {
        passwordUI.toFront();
      }
    }
    else if (type == 2) {
      if (emailUI == null) {
        emailUI = (AdminUI) new AdminEmailAddressUI(this, message);
        emailUI.addWindowListener(this);
      }
      else {
        emailUI.toFront();
      }
    }
  }

  /**
   * Tells whether an e-mail update should be prompted. On the first call, an address already held
   * in Oscar.emailAddress makes the answer false.
   */
  public boolean timeToUpdateEmailAddress() {
    
    if (firstTime) {
      firstTime = false;
      // If the user already has an e-mail address, no update is needed yet
      if (Oscar.emailAddress != null && Oscar.emailAddress.length() > 0) {
        timeToUpdateEmailAddress = false;
      }
    }
    return timeToUpdateEmailAddress;
  }

  // private methods /////////////////////////////////////////////////

  private synchronized void makeRequest(Vector request) {

    Log.log(MODULE, Log.DB0, "makeRequest");
    // The method is synchronized, so one caller polls here every CHECK_INTERVAL (1000 ms) while
    // holding the lock and later callers queue on the lock. Only the unsynchronized disconnect
    // clears currentRequest. For example, a request arriving 5 s into a pending one waits until
    // that one's disconnect.
    while (currentRequest != null) {
      try { Thread.sleep(CHECK_INTERVAL); } catch (InterruptedException ie) {}
    }
    currentRequest = request;
    gotResponse = false;
    // Only asks for an admin service connection; the request itself goes out later from
    // setEnabled.
    Oscar.bosCore.requestService(this, "admin", null);
    timeOutEvent = Timer.createEvent("System", this, TIMEOUT_ALARM, this, REQUEST_TIMEOUT);
  }

  private void processRequest(Vector request) {

    int i = 0;

    try {
      // Index 0 is the item type and index 1 the GET/SET code; later elements are read only for
      // SET.
      int type = ((Integer)request.elementAt(i++)).intValue();

      Object valueObj = request.elementAt(i++);
      int value = ((Integer)valueObj).intValue();
      if (type == 0) {
        if (value == SET) {
          Log.log(MODULE, Log.DB0, "processRequest: SET NICKNAME");
          Object nickname = request.elementAt(i++);
          Oscar.adminCore.setNickname((String)nickname);
        }
        else { // GET
          Log.log(MODULE, Log.DB0, "processRequest: GET NICKNAME");
          Oscar.adminCore.getNickname();
        }
      }
      else if (type == 1) {
        if (value == SET) {
          Log.log(MODULE, Log.DB0, "processRequest: SET PASSWORD");
          // New password first, then old, as changePassword stored them.
          String newPass = (String)request.elementAt(i++);
          String oldPass = (String)request.elementAt(i++);
          Log.log(MODULE, Log.DB0, "                new=*** old=***");
          Oscar.adminCore.setPassword(newPass, oldPass);
        }
      }
      else if (type == 2) {
        if (value == SET) {
          Log.log(MODULE, Log.DB0, "processRequest: SET EMAIL");
          Object emailAddress = request.elementAt(i);
          Log.log(MODULE, Log.DB0, "                new email address="+(String) emailAddress);
          Oscar.adminCore.setEmailAddress((String) emailAddress);
        }
        else { // GET
          Log.log(MODULE, Log.DB0, "processRequest: GET EMAIL");
          Oscar.adminCore.getEmailAddress();
        }
      }
      else if (type == 3) {
        if (value == SET) {
          Log.log(MODULE, Log.DB0, "processRequest: SET REG_STATUS");
          Object regStatus = request.elementAt(i++);
          Oscar.adminCore.setRegistrationStatus(((Integer)regStatus).intValue());
        }
        else { // GET
          Log.log(MODULE, Log.DB0, "processRequest: GET REG_STATUS");
          Oscar.adminCore.getRegistrationStatus();
        }
      }
      else if (type == 4) {
        if (value == GET) {
          Log.log(MODULE, Log.DB0, "processRequest: GET ACCOUNT_CONF");
          Oscar.adminCore.requestAccountConfirmation();
        }
      }
      else {
        Log.log(MODULE, Log.ERROR, "processRequest: Error: item="+valueObj);
      }
    }
    catch (NoSuchElementException nsee) {
      Log.log(MODULE, Log.ERROR, "processRequest: Error processing request");
      return;
    }
  }

  /**
   * Every reply path ends here. Setting the flag keeps disconnect from reporting the request as
   * lost.
   */
  private void gotResponse() {
    Log.log(MODULE, Log.DB0, "gotResponse: shutting down adminCore");
    gotResponse = true;
    Oscar.adminCore.shutdown();
  }

  // Choice listener, used for handling dialog where user can save new password
  public void choiceMade(int id, int buttonNum, Object data) {

    // Button 0 is "Save New Password", and the password arrives as the choice data passed in
    // windowClosed. The configuration is saved even when that password is empty.
    if (buttonNum == 0) { // pressed YES
      String newPassword = (String)data;
      if (newPassword != null && newPassword.length() > 0) {
        JUtil.putPassword(Oscar.config, newPassword, LoginCore.LOGIN_KEY+"."+LoginCore.PASSWORD_KEY);
      }
      Oscar.saveConfiguration();
    }
  }

  // WindowListener methods
  public void windowClosed(WindowEvent e) {

    Object o = e.getSource();

    // Dropping the reference lets the next showUI create a fresh dialog.
    if (o.equals(nicknameUI)) {
      nicknameUI = null;
    }
    else if (o.equals(passwordUI)) {
      passwordUI = null;
      // check to see if we have a difference in passwords
      String oldPasswordString = JUtil.getPassword(Oscar.config, LoginCore.LOGIN_KEY+"."+LoginCore.PASSWORD_KEY);
      // Offers to save only when both a saved login password and a newly changed password exist
      // and the two differ.
      if (oldPasswordString != null && oldPasswordString.length() > 0 &&
          newPassword != null && newPassword.length() > 0) {
        if (!oldPasswordString.equals(newPassword)) {
          ChoiceUI.newChoiceUI(this, 0, newPassword, "Change Password",
                 "Because you changed your password, it is now different " +
                 "from the old password you saved for login. Would you like " +
                 "to save your new password for login?",
                 "Save New Password", "Keep Old Password", null, 
                 Oscar.WARNING_SOUND);
        }
      }
      // Cleared so a later close of the password dialog does not offer the same password again.
      newPassword = null;
    }
    else if (o.equals(emailUI)) {
      emailUI = null;
    }
  }

  public void windowActivated(WindowEvent e) {}
  public void windowClosing(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}

}
