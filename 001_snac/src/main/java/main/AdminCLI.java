/*
 * Console implementation of AdminAPI that prints each admin-service result to standard output, so
 * lower-level requests can be tried without a real UI. The nickname, email, registration, change,
 * confirmation and deletion callbacks each print one labelled line. The UIAPI and module hooks are
 * mostly empty or return fixed values; only setEnabled, connect and disconnect also print.
 */
package main;

import component.FolderInfo;
import component.SetupUI;

import java.util.Vector;

import uiutil.PropertySheet;

import util.KeyBindings;

/**
 * Trivial UI for testing some lower level reuests
 *
 */
class AdminCLI
		implements AdminAPI {

  public void setNickname(String newNickname) {
    System.out.println("nickname is "+newNickname);
  }

  public void setEmailAddress(String newEmail) {
    System.out.println("email is "+newEmail);
  }

  public void setRegistrationStatus(int status) {
    System.out.println("regstatus is "+status);
  }

  public void adminInfoError(int error,
          String failedUrl,
          String errDetails) {
    // Prints code, URL and details in parameter order on a single line.
    System.out.println("adminInfoError "+error+" "+failedUrl+" "+errDetails);
  }

  public void changeSuccessful(int type) {
    System.out.println("changeSuccessful "+type);
  }

  public void changeFailed(int type, String code, String errURL) {
    System.out.println("changeFailed "+type+" "+code+" "+errURL);
  }

  public void accountConfirmationSent(boolean sentOrFailed) {
    System.out.println("account confirmation "+sentOrFailed);
  }

  public void accountDeletionFailed() {
    System.out.println("account deletion failed");
  }

  /**
   * Accepts an AdminCore but keeps no reference to it, so nothing here calls back into the core.
   */
  public void registerCore(AdminCore core) {
  }

  //*** UIAPI methods ****************************************************
  public void updateUserInfo(Nickname uh) {
  }

  public void updateUserEvil(String uh, int evil) {
  }

  public void updateRate() {
  }

  public void setEnabled(boolean men) {
    System.out.println("enabled "+men);
  }

  public void connect() {
    System.out.println("connect");
  }

  public void disconnect() {
    System.out.println("disconnect");
  }

  //*** ModuleAPI methods ****************************************************
  public int id() {
    // Both id and version return the fixed value 1.
    return 1;
  }

  public int version() {
    return 1;
  }

  public String getModuleName() {
    return getName();
  }

  /**
   * Returns null rather than an empty array, so no configuration folders or property sheet exist
   * for this module.
   */
  public FolderInfo[] configure(SetupUI setup) {
    return null;
  }

  public PropertySheet getPropertySheet(FolderInfo finfo, SetupUI setup) {
    return null;
  }

  public void exportProperties(KeyBindings cmdArgs, KeyBindings settings) {
  }

  public void importProperties(KeyBindings cmdArgs, KeyBindings settings,
          KeyBindings version, boolean config) {
  }

  /**returns false if there was a problem and we can't initialize */
  public boolean initiate(Vector errors, KeyBindings cmdArgs) {
    // There is nothing to set up, so this always succeeds and never adds to errors.
    return true; // success
  }

  public void shutdown() {
  }

  public String toString() {
    // Uses the runtime class name, which is main.AdminCLI unless a subclass is used.
    return getClass().getName();
  }

  public String getName() {
    return "AdminCLI";
  }

  public String getDisplayName() {
    return "Admin UI";
  }

  //*** End ModuleAPI methods ******************************
  public String soundPackage() {
    // Fixed sound package name that no settings affect.
    return "aol";
  }
}
