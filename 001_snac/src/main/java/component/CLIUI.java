/*
 * Implements the buddy, permission, ICBM, locate, main, popup and invite interfaces with empty
 * bodies and fixed return values, keeping no state. Only the four invite callbacks do work,
 * logging the screen name or e-mail through Log, while exportProperties and importProperties print
 * a line to standard output. Callers receive constant limits, null for permissions, channel
 * versions and signature, and false from initiate.
 */
package component;

import java.util.Vector;

import main.BOSCore;
import main.BuddyAPI;
import main.IcbmAPI;
import main.InviteAPI;
import main.LocateAPI;
import main.MainAPI;
import main.Nickname;
import main.PermissionAPI;
import main.Permissions;
import main.PopupAPI;

import uiutil.PropertySheet;

import util.KeyBindings;
import util.Log;

public class CLIUI implements BuddyAPI, PermissionAPI, IcbmAPI, LocateAPI, MainAPI, PopupAPI, InviteAPI {

  /**
   * Both arguments are discarded; the object holds no reference to the core or tools.
   */
  public CLIUI( BOSCore b, Tools t ) {
  }
  public void updateUserInfo( Nickname s ) {
  }
  public void updateUserEvil( String c, int n ) {
  }
  public void updateRate() {
  }
  public void connect() {
  }
  public void disconnect() {
  }
  public void setEnabled( boolean b ) {
  }
  public void service() {
  }
  public void buddiesArrived( Nickname[] s ) {
  }
  public void buddiesDeparted( Nickname[] s ) {
  }
  /**
   * Always returns a one-element array holding a fixed literal, regardless of any buddies reported
   * through buddiesArrived.
   */
  public String[] getBuddyList() {
    String s[] = new String[ 1 ];
    s[0] = "ho";
    return s;
  }
  public void setMaxBuddies( int i ) {
  }  
  public void setLocalUserEvil( int e, Nickname s ) {
  }
  public void setTopOfTheWorld( String back ) {
  }  
  /**
   * Permit and deny limits are both fixed at 3 and ignore setMaxPermitDeny.
   */
  public int getMaxPermits() {
    return 3;
  }
  public int getMaxDenies() {
    return 3;
  }
  public boolean getPublishIdleTime() {
    return true;
  }
  public boolean getPublishMemberSince() {
    return true;
  }
  /**
   * Returns null, so callers must handle a missing Permissions object.
   */
  public Permissions getPermissions() {
    return null;
  }
  public void setMaxPermitDeny( int permits, int denies ) {
  }
  public void sendPermissions( Permissions p ) {
  }
  public void sendPrivacy() {
  }
  public int setPermissions( Permissions p ) {
    return 0;
  }
  public void displayPopup( String url, String title, int width, int height, int scrollbars ){
  }
  public void clearSend( byte[] c ) {
  }
  public void clearUserInfo( String[] wait ) {
  }
  public void setDefaults( boolean icbmi, int maxicbms, long minInter, int maxEvilSender, int maxEvilReceiver ) {
  }
  /**
   * Reports true for every channel number.
   */
  public boolean getMessagesState( int c ) {
    return true;
  }
  public void isAvailable( String channelVersion, boolean isAvailible ){
  }
  /**
   * Returns null for every channel, so no version is ever known here.
   */
  public byte[] getChannelVersion( int channel ) {
    return null;
  }
  public void setChannelVersion( String screenName, int channel, byte[] version, byte[] data ) {
  }
  public void acknowledgeEvil( int sequence, int newEvil, String sn ) {
  }
  /**
   * The ICBM limits below are constants that ignore the channel argument and any values given to
   * setDefaults.
   */
  public int getMaxIncommingIcbmSize( int channel ) {
    return 1000;
  }
  public int getMaxSenderEvil( int channel ) {
    return 666;
  }
  public int getMaxReceiverEvil( int channel ) {
    return 666;
  }
  public long getMinInterIcbmInterval( int channel ) {
    return 0L;
  }
  public void receiveMessage( Nickname sender, int channelID, byte[] data, String message, boolean autoResponse ) {
  }
  public void unsupportedChannel( String user, int channel, byte[] data, String message ) {
  }
  public void payloadError( String user, int channel, byte[] data, String message ){
  }
  public void missedIcbms( java.util.Vector missed ) {
  }
  public void setMaxSignatureSize( int maxSize ) {
  }
  public void setUserSignature( Nickname s, String m, byte[] signature ) {
  }
  public String getSignatureMimeType() {
    return "foo";
  }
  public byte[] getSignature() {
    return null;
  }
  /**
   * The invite callbacks only log; the context argument is ignored in each.
   */
  public void invitationSent( String friendSN, Object context ) {
     Log.log( "invitationSent " + friendSN );
  }
  public void notAMember( String friendSN, Object context ) {
     Log.log( "not a member " + friendSN );
  }
  public void isMemberButDeclinesToRevealNickname( String friendSN, Object context ) {
     Log.log( "is a shy member " + friendSN );
  }
  public void setNicknamesForEmail( String email, java.util.Vector nicknames, Object context ) {
    Log.log( "nicknames for member " + email + ": " + nicknames );
  }
  /**
   * Each call builds a new String instance with the same text.
   */
  public String getDisplayName() { return new String("Cmd Line UI"); }
  public String getName() { return new String("CLIUI"); }
  public int id() { return 1; }
  public int version() { return 1; }
  public String getModuleName() { return getName(); }
  public FolderInfo[] configure( SetupUI su ) { return null; }
  public PropertySheet getPropertySheet( FolderInfo f, SetupUI su ) { return null; }
  /**
   * Writes to standard output directly rather than through Log, and copies no bindings.
   */
  public void exportProperties( KeyBindings home, KeyBindings expt ) { System.out.println("CLIUI.exportProperties"); }
  public void importProperties( KeyBindings oldFormat,
            KeyBindings newFormat, KeyBindings updated, boolean isNewUser ) { System.out.println("CLIUI.importProperties"); }

  /**
   * Returns false without reading the context or config.
   */
  public boolean initiate( Vector context, KeyBindings config ) { return false; }
  public void shutdown() { }

}
