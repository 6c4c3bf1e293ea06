/*
 * Manages the account-administration connection. It registers with the dispatcher for the service
 * and admin SNAC groups and claims the first host-online connection that serves both. It then
 * turns the UI's get and set calls into admin queries and change requests on that connection.
 * Replies come back through the AdminListener callbacks, which ignore any connection other than
 * adminBall and pass results or errors to the installed AdminAPI. adminBall and adminUI are shared
 * state that may be null. Closing, internalError and shutdown clear adminBall so that a later
 * host-online can claim a new connection.
 */
package main;

import component.Tools;

import flap.FLAPSock;

import java.util.Vector;

import snac.AdminHandler;
import snac.AdminListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacAdmininfo;
import snac.SnacConstants;
import snac.SnacNicknameWinfo;
import snac.SnacVersion;
import snac.TLV;

import uiutil.ChoiceUI;

import util.Log;

/**
 * Implements the logic for administering the user's account.
 */
public class AdminCore
    extends SnacConnectionHandler
    implements AdminServerAPI, SnacConstants, AdminListener, ServiceListener
{
    /**
     * Tag used for log lines and returned by toString.
     */
    private static String MODULE = "Admin";

    /**
     * Receives results; stays null until installUI and is cleared again by shutdown or
     * internalError, so the reply callbacks test it before use.
     */
    private AdminAPI adminUI;
    /**
     * Supplies the service (1) and admin (7) group handlers that actually send the requests.
     */
    private ClientDispatcher dispatcher;

    // State about the connection to the admin server:
    private FLAPSock adminBall;
    // Which SNAC groups the admin connection serves, and their versions.
    private int families[];
    /**
     * Built once on first use by getFamilyVersions and reused for every later host-online.
     */
    private Vector familyVersions;


    /**
     * Sets up the admin module; the connection itself arrives later.
     */
    AdminCore(ClientDispatcher dispatcher, Tools component,
              boolean debugFLAPSessionLayer) {
        this.dispatcher = dispatcher;

        // Don't start the connection yet.
        adminBall = null;

        // Register for the service group (1) and the admin group (7).
        dispatcher.registerListener(1, 1, this);
        // Registration happens at construction, so SNACs on groups 1 and 7 reach this object even
        // before any admin connection exists; each callback then filters on adminBall.
        dispatcher.registerListener(7, 1, this);
    }

    /**
     * Installs the UI that receives the admin results.
     */
    public void installUI(AdminAPI adminUI) {
        this.adminUI = adminUI;
    }

    /**
     * Returns a list of the SNAC groups that this module wants
     * snacs to flow through in.
     * @return An array of ints of distinct group IDs.
     */
    private int[] getFamilies() {
        // Built lazily and cached; the result {1, 7} is what serviceHostOnline compares against
        // the groups a host offers.
        if(families == null) {
            families = new int[2];
            families[0] = 1;
            families[1] = 7;
        }

        return families;
    }

    /**
     * Returns a set of (group, version, toolID, toolVersion) quadruples
     * to send to the server over the admin flap.
     * @return A Vector of SnacVersion objects.
     */
    private Vector getFamilyVersions() {
        if(familyVersions == null) {
            // The group 7 entry takes the installed UI's id() and version(), so adminUI must be
            // non-null at the first call; the cached vector keeps those values even if another UI
            // is installed later.
            final int serviceProxyVersion = 1;

            familyVersions = new Vector();
            familyVersions.addElement(new SnacVersion(1, 0x01,
                                                     1, serviceProxyVersion));
            familyVersions.addElement(new SnacVersion(7, 0x01,
                                                     adminUI.id(), adminUI.version()));
        }

        return familyVersions;
    }

    public String toString() {
        return MODULE;
    }


    // ***** Change Callbacks.
    // ***** For the most part, we do what we're told, and if there's a problem
    // ***** tell the UI.

    public void requestTimedOut(Object cookie) {
        // The UI is disconnected on any timeout, even one without a cookie; the warning is added
        // only for a CallbackData marked as expecting a response, which every request built in
        // this class sets.
        if (adminUI != null)
        	adminUI.disconnect();
        
        if(cookie == null) {
            // Nothing to report for requests without a cookie.
            return;
        }

        // No recovery is attempted; just warn if a response was expected.
        if(((CallbackData)cookie).responseExpected == true)
            warn(cookie,
                 "The admin server is not responding", 
                 null);
    }

    public boolean connectionSignOff(FLAPSock ball, 
                                         TLV msgData,
                                         boolean noTransLoss) {
        // Only the admin connection is handled; false reports the sign-off as not belonging to
        // this module.
        if(ball  != adminBall)
            return false;

        // Tell the UI.
        if (adminUI != null)
        	adminUI.disconnect();
        
        // Unlike connectionClosed, this keeps adminBall set, so the send methods still pass their
        // null check and depend on okToSendData.
        return true;
    }

    public boolean connectionClosed(FLAPSock ball,
                                    boolean noTransLoss,
                                    String hint, int errToHint,
                                    boolean alertUser) {
        if(ball != adminBall)
            return false;
        // Clearing adminBall lets serviceHostOnline accept a fresh admin connection, and makes the
        // send methods log and drop requests until then.
        adminBall = null;
        
        if (adminUI != null)
        	adminUI.disconnect();
        
        return true;
    }
    
    public int snacError(FLAPSock ball, Object cookie, ReqID reqID,
                         int subtype, int errorCode, TLV tlvList) {
        if(ball != adminBall)
            return 0;
        
        // Any SNAC error on the admin connection disconnects the UI before the warning is shown;
        // TLV 4 supplies the server's description text for it.
        if (adminUI != null)
        	adminUI.disconnect();
        
        String desc = tlvList.getTlvDataAsString(4);
		int sc = -1;
        if (tlvList.tlvTypePresent(8))
        	sc = tlvList.getTlvDataAsU16(8);
		
		warn(cookie,
		     lookup(generalErrors, errorCode),
             desc);
        
		// 1 marks the error as dealt with here; errors on other connections get 0 above.
		return 1;
    }

    /**
     * Callback for the admin info reply SNAC.
     */
    public int adminInfoReply(FLAPSock ball, Object cookie, ReqID reqID,
                              int subtype, Vector queryList) {
        // Each reply callback returns 0 for a SNAC from another connection and 1 once it has been
        // dealt with, including when no UI is installed and the reply is simply dropped.
        if(ball != adminBall)
            return 0;

        if(adminUI == null)
            return 1;

        // We may get back a response for a request of several items.
        for(int i = 0; i < queryList.size(); i++) {
            // Pull out the pieces
            SnacAdmininfo query = (SnacAdmininfo)queryList.elementAt(i);

            // A success item carries just the one queried TLV; for example a reply to
            // getEmailAddress holds only TLV 17 and goes to setEmailAddress.
            if(query.tlvData.size() == 1) {
                // A single TLV means success; TLV types are 1 nickname,
                // 17 email address, 19 registration status.
                if(query.tlvData.tlvTypePresent(1)) {
                    String nickname = query.tlvData.getTlvDataAsString(1);
                    adminUI.setNickname(nickname);
                } else if(query.tlvData.tlvTypePresent(17)) {
                    adminUI.setEmailAddress(query.tlvData.getTlvDataAsString(17));
                } else if(query.tlvData.tlvTypePresent(19)) {
                    int disclosure = query.tlvData.getTlvDataAsU16(19);
                    Log.log(MODULE, Log.DB0,
                           "Registration preference is " + disclosure);
                    // Only preferences 1 to 3 are passed on; any other value tears down the
                    // connection through internalError.
                    if(disclosure == 1)
                        adminUI.setRegistrationStatus(1);
                    else if(disclosure == 2)
                        adminUI.setRegistrationStatus(2);
                    else if(disclosure == 3)
                        adminUI.setRegistrationStatus(3);
                    else
                        internalError("bad disclosure value in adminInfoReply");
                }
                else {
                    internalError("bad tlv type in adminInfoReply");
                }
            } else {
                // Failure: TLV 8 holds the error code, TLV 4 the error text.
                String error = null;
                // The error text comes from adminErrors by the code in TLV 8; for example code
                // 0x0a selects "invalid old password".
                if(query.tlvData.tlvTypePresent(8))
                   error = lookup(adminErrors, query.tlvData.getTlvDataAsU16(8));
                int subcode = query.tlvData.getTlvDataAsU16(8);
                String description = query.tlvData.getTlvDataAsString(4);

                // The failed field is identified by which field TLV the item echoes: 0 nickname, 2
                // email, 3 registration; an item with none of these ends the connection through
                // internalError.
                int part = -1;
                if(query.tlvData.tlvTypePresent(1))
                    part = 0;
                else if(query.tlvData.tlvTypePresent(17))
                    part = 2;
                else if(query.tlvData.tlvTypePresent(19))
                    part = 3;

                if(part == -1)
                    internalError("bad part in adminInfoReply");
                else
                    adminUI.adminInfoError(part, error, description);
            }
        }

        return 1;
    }

    /**
     * Callback for the admin info change reply SNAC.
     */
    public int adminInfoChangeReply(FLAPSock ball, Object cookie, ReqID reqID,
                                       int subtype, Vector queryList) {
        if(ball != adminBall)
            return 0;

        if(adminUI == null)
            return 1;

        // We may get back a response for a request of several items.
        for(int i = 0; i < queryList.size(); i++) {
            // Part numbers match adminInfoReply, plus 1 for TLV 2, the new-password TLV that
            // setPassword sends.
            int part = -1;

            // Pull out the pieces
            SnacAdmininfo query = (SnacAdmininfo)queryList.elementAt(i);

            if(query.tlvData.tlvTypePresent(1)) {
                part = 0;
                // Whenever the item echoes a non-empty nickname, the shared Oscar.nickname is
                // updated, before success or failure is decided below.
                String nn = query.tlvData.getTlvDataAsString(1);
                if (nn != null && nn.length() > 0)
                    Oscar.nickname = nn;
            }
            else if(query.tlvData.tlvTypePresent(2))
                part = 1;
            else if(query.tlvData.tlvTypePresent(17))
                part = 2;
            else if(query.tlvData.tlvTypePresent(19))
                part = 3;

            // As in adminInfoReply, an item holding only the field TLV is a success; extra TLVs
            // (error code 8, text 4) mean the change failed.
            if(part == -1)
                internalError("bad part in adminInfoChangeReply");
            else if(query.tlvData.size() == 1)
                adminUI.changeSuccessful(part);
            else {
                String error = null;
                if(query.tlvData.tlvTypePresent(8))
                   error = lookup(adminErrors, query.tlvData.getTlvDataAsU16(8));
                String description = query.tlvData.getTlvDataAsString(4);

                adminUI.changeFailed(part, error, description);
            }
        }

        return 1;
    }

    public void requestAccountConfirmation() {
        // Requests are dropped with only a log line when there is no admin connection or it cannot
        // send; the UI is not told.
        if(adminBall == null || adminBall.okToSendData() == false) {
            Log.log("adminCore - attempt to send data to bad flap " + adminBall);
            return;
        }

        AdminHandler admin = (AdminHandler)dispatcher.getHandler(7);
 
        // The cookie expects a response, so a timeout on this request produces the warning in
        // requestTimedOut.
        CallbackData cookie = new CallbackData(null, false, true, 
                                               7,
                                               6,
                                               "request confirmation of your account",
                                               null);
        admin.acctConfirmRequest(adminBall, this, cookie);
    }

	/**
	 * Label of the second dialog button, offered when a failure reply carries TLV 4.
	 */
	private static String moreInfo = "more info";
    /**
     * Callback for SnacAdmin.
     */
    public int adminAcctConfirmReply(FLAPSock ball, Object cookie, ReqID reqID,
                                        int subtype, int status, TLV tlvList) {
        if(ball != adminBall)
            return 0;

        if(adminUI == null)
            return 1;

        // Nonzero status is a failure; the dialog gets the "more info" button and the TLV 4 string
        // only when that string is non-null, otherwise just OK.
        if (status != 0) {
			String url = tlvList.getTlvDataAsString(4);
			String m = "Your attempt to confirm your account failed";
			if (url != null) {
				ChoiceUI.newChoiceUI(this, WARNING_CHOICE, url,
								"Alert", m, "OK", moreInfo, null,
								Oscar.WARNING_SOUND);
			}
			else {
				ChoiceUI.newChoiceUI(this, BORING_CHOICE, null,
								"Alert", m, "OK", null, null,
								Oscar.WARNING_SOUND);
			}
        }

        // The UI learns the outcome in both cases, after any dialog has been created.
        adminUI.accountConfirmationSent(status == 0 ? true : false);

        return 1;
    }

    /**
     * Callback for SnacAdmin.
     */
    public int adminAcctDeleteReply(FLAPSock ball, Object cookie, ReqID reqID,
                                     int subtype, TLV tlvList) {
        if(ball != adminBall)
            return 0;

        if(adminUI == null)
            return 1;

		// An empty TLV list counts as success and nothing is reported; any TLV at all marks a
		// failure.
		if (tlvList.size() != 0) {
			String url = tlvList.getTlvDataAsString(4);
			String m = "Your attempt to delete your account failed";
			// With an error code in TLV 8, for example 0x16, the message becomes "Your attempt to
			// delete your account failed because of deleted account".
			if (tlvList.tlvTypePresent(8)) {
				m += " because of "+
						 lookup(adminErrors,tlvList.getTlvDataAsU16(8));
			}								
			if (url != null) {
				ChoiceUI.newChoiceUI(this, WARNING_CHOICE, url,
								"Alert", m, "OK", moreInfo, null,
								Oscar.WARNING_SOUND);
			}
			else {
				ChoiceUI.newChoiceUI(this, BORING_CHOICE, null,
								"Alert", m, "OK", null, null,
								Oscar.WARNING_SOUND);
			}
			adminUI.accountDeletionFailed();
		}
		
        return 1;
    }

    /**
     * isRequest selects the admin SNAC: true sends a change request, false a query, each with a
     * CallbackData cookie used for timeout reporting.
     */
    private void sendAdminRequest(TLV dataToFetch, boolean isRequest) {
        if(adminBall == null || adminBall.okToSendData() == false) {
            Log.log("adminCore - attempt to send data to bad flap " + adminBall);
            return;
        }
        AdminHandler admin = (AdminHandler)dispatcher.getHandler(7);

        if(isRequest) {
            CallbackData cookie = new CallbackData(null, false, true, 
                                                   7,
                                                   4,
                                                   "change account information",
                                                   null);
            admin.infoChangeRequest(adminBall, this, cookie, dataToFetch);
        } else {
            // Queries are marked internal, change requests are not; both expect a response.
            CallbackData cookie = new CallbackData(null, true, true, 
                                                   7,
                                                   2,
                                                   "request account information",
                                                   null);
            admin.infoQuery(adminBall, this, cookie, dataToFetch);
        }
    }

    // ***** Here, we implement the "service" API.

    public void getNickname() {
        // A query lists the wanted TLV type with no value; the matching success reply carries it
        // back filled in.
        TLV dataToFetch = new TLV(1);
        dataToFetch.addTlv(1);
        sendAdminRequest(dataToFetch, false);
    }

    public void setNickname(String toNickname) {
        TLV dataToFetch = new TLV(1);
        dataToFetch.addTlv(1, toNickname);
        sendAdminRequest(dataToFetch, true);
    }

    public void setPassword(String newPassword, String oldPassword) {
        // The constructor argument matches the number of entries added: here two, the new password
        // as TLV 2 and the old one as TLV 18.
        TLV dataToFetch = new TLV(2);
        dataToFetch.addTlv(2, newPassword);
        dataToFetch.addTlv(18, oldPassword);
        sendAdminRequest(dataToFetch, true);
    }

    public void getEmailAddress() {
        TLV dataToFetch = new TLV(1);
        dataToFetch.addTlv(17);
        sendAdminRequest(dataToFetch, false);
    }

    public void setEmailAddress(String address) {
        TLV dataToFetch = new TLV(1);
        dataToFetch.addTlv(17, address);
        sendAdminRequest(dataToFetch, true);
    }

    public void getRegistrationStatus() {
        TLV dataToFetch = new TLV(1);
        dataToFetch.addTlv(19);
        sendAdminRequest(dataToFetch, false);
    }

    public void setRegistrationStatus(int disclosusre) {
        TLV dataToFetch = new TLV(1);
        // Sent as a 16-bit value; adminInfoReply accepts only 1 to 3 when reading it back.
        dataToFetch.addTlvU16(19, disclosusre);
        Log.log(MODULE, Log.DB0, "Registration preference set to " + disclosusre);
        sendAdminRequest(dataToFetch, true);
    }


    public void shutdown() {
        // Acts only while a connection exists: sign-off is sent only if the socket can still send,
        // then the socket is closed and both references cleared, so later callbacks for it return
        // early.
        if(adminBall != null) {
            if(adminBall.okToSendData())
                adminBall.sendSignOff(null);
            adminBall.close();
            adminBall = null;
            adminUI = null;
        }
    }


    /**
     * Used when a reply cannot be interpreted: the UI is disconnected, the connection closed with
     * a reason, and both references cleared so a new host-online can start over.
     */
    private void internalError(String moreinfo) {
        if (adminUI != null)
        	adminUI.disconnect();
        
        if(adminBall != null)
            adminBall.close("admin connection dropped", 29);
        adminUI = null;
        adminBall = null;
    }

    /**
     * Admin error descriptions, indexed by error code.
     */
    static String[] adminErrors = {
        /* 00 */   null,
        /* 01 */   "validate nickame",
        /* 02 */   "validate password",
        /* 03 */   "validate email",
        /* 04 */   "service temporarily unavailable",
        /* 05 */   "field change temporarily unavailable",
        /* 06 */   "invalid nickname",
        /* 07 */   "invalid password",
        /* 08 */   "invalid email",
        /* 09 */   "invalid registration preference",
        /* 0a */   "invalid old password",
        /* 0b */   "invalid nickname length",
        /* 0c */   "invalid password length",
        /* 0d */   "invalid email length",
        /* 0e */   "invalid old password length",
        /* 0f */   "need old password",
        /* 10 */   "read only field",
        /* 11 */   "write only field",
        /* 12 */   "unsupported type",
        /* 13 */   "all other errors",
        /* 14 */   "bad snac",
        /* 15 */   "invalid account",
        /* 16 */   "deleted account",
        /* 17 */   "expired account",
        /* 18 */   "no database access",
        /* 19 */   "invalid database fields",
        /* 1a */   "bad database status",
        /* 1b */   "migration cancel",
        /* 1c */   "internal error",
        /* 1d */   "pending request",
        /* 1e */   "not dt status",
        /* 1f */   "outstanding confirm",
        /* 20 */   "no email address",
        /* 21 */   "over limit",
        /* 22 */   "email host fail",
        /* 23 */   "dns fail",
    };

    // **********************************************************
    // ***************** SERVICE SNAC HANDLERS ******************
    // **********************************************************

    public int serviceServiceResponse(FLAPSock ball, Object cookie, ReqID reqID,
                                         int subtype,
                                         TLV tlvList) {
        // Service-group SNACs other than host online and no-op are not acted on here; 0 reports
        // them as not consumed.
        return 0;
    }

    /**
     * Callback for the "host online" SNAC.
     */
    public int serviceHostOnline(FLAPSock ball, Object cookie, ReqID reqID,
                                    int subtype, int[] services) {
        // Accepts only when no admin connection is held yet and compareGroups is positive for the
        // offered services against {1, 7}; otherwise 0 declines it.
        if(adminBall != null || compareGroups(services, getFamilies()) <= 0)
            return 0;
        adminBall = ball;

        Log.log(MODULE, Log.DB0, "AdminCore::serviceHostOnline()");
        ServiceHandler service = 
            (ServiceHandler)dispatcher.getHandler(1);
        // The client-online message announces the group versions, and only after it is the UI
        // enabled.
        service.clientOnline(adminBall, 
                             this, null,
                             getFamilyVersions());

        if(adminUI != null)
            adminUI.setEnabled(true);

        return 1;
    }

    public int serviceRateParamsReply(FLAPSock ball, Object cookie, ReqID reqID,
                                         int subtype,
                                         int version,
                                         Vector classList,
                                         Vector groupList) {
        return 0;
    }

    public int serviceRateParamChange(FLAPSock ball, Object cookie, ReqID reqID,
                                         int subtype,
                                         int code,
                                         Vector classList) {
        return 0;
    }

    public int servicePause(FLAPSock ball, Object cookie, ReqID reqID,
                               int subtype, int[] services) {
        return 0;
    }

    public int serviceResume(FLAPSock ball, Object cookie, ReqID reqID,
                                int subtype, int[] services) {
        return 0;
    }

    public int serviceNickInfoReply(FLAPSock ball, Object cookie, ReqID reqID,
                                       int subtype, SnacNicknameWinfo info) {
        return 0;
    }
    
    public int serviceNoop(FLAPSock ball, Object cookie, ReqID reqID,
                           int subtype) {
        // No-op SNACs are acknowledged with 1 and need no action.
        return 1;
    }

    public int serviceEvilNotification(FLAPSock ball, Object cookie, ReqID reqID,
                                       int subtype,
                                       int newEvil,
                                       Vector atList) { 
        return 0; 
    }


    public int serviceMigrateGroups(FLAPSock ball, Object cookie, ReqID reqID,
                                    int subtype, int flags, int[] migrating,
                                    TLV tlvList) {
        return 0;
    }

    public int serviceMotd(FLAPSock ball, Object cookie, ReqID reqID,
                           int subtype, int motdType, TLV data) {
        return 0;
    }

    public int serviceWellKnownUrls(FLAPSock ball, Object cookie, ReqID reqID,
                                    int subtype, TLV data) {
        return 0;
    }
    
}
