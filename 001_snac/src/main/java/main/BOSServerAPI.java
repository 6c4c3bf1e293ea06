package main;

import java.util.Vector;

/**
 * The layer between the Core and the network
 * Purpose: 	to implement several functional areas
 * 			such as buddies, bos, chat, etc.
 */
public interface BOSServerAPI { 

	/**
	 * fromUI is the UI module making the request.
	 */
	public void requestService(UIAPI fromUI, 
									String serviceName,
									Vector serviceAddlData);

	public void setPrivacy();

	public Rate getRate(int controlFlags,
						long rateCeiling);

	public int getIdleTime();

	/*------------------------------------------------
		Buddy Functions
	 *------------------------------------------------*/

	/**
	 * add buddies to the buddy list
	 */
	public void addBuddies(String[] addThese);

	/**
	 * which buddies to delete
	 */
	public void deleteBuddies(String[] killThese);

	/**
	 * set permit and/or deny lists
	 */
	public void setPermitDeny(Permissions perms);

	/**
	 * Invite someone to an experience
	 */
	public void invite(String name, String invitationMsg, Object extraData);

	/**
	 * cookie is an opaque value supplied by the caller.
	 */
	public void getNicknameByEmail(String name, Object cookie);

	public void setSignature(String clientId, byte[] massagedPwd);

	public void getUserSignature(String someNickname);

	/*------------------------------------------------
		Messaging Functions
	 *------------------------------------------------*/

	public void getChannelVersion(String clientId,
									  int channel,
									  byte[] masqHdr);
	
	public void sendMessage(String to,
							int channel,
							byte[] masqHdr,
							String data,
							boolean hasAutoResponse);

	// send an evil, optionally anonymous
	public void sendEvil(String to, boolean anonymous) ;

	/**
	 * Report an unsupported channel.
	 */
	public void sendUnsupportedChannelError(
		String clientId,
		int channel,
		byte[] masqHdr,
		String errorMsg);

	/**
	 * Takes the same parameters as sendUnsupportedChannelError, but reports a bad payload instead.
	 */
	public void sendIcbmPayloadError(
		String clientId,
		int channel,
		byte[] masqHdr,
		String errorMsg);

	/*------------------------------------------------
		SNAC Stuff
	 *------------------------------------------------*/

	public byte[] getCookie();
	/**
	 * paramMask is a bit mask of ICBM parameters.
	 */
	public void updateIcbmParameters(int paramMask);
	public void isAvailable(String clientId);
	/**
	 * logout and shutdown are declared as separate operations.
	 */
	public void logout();
	public void shutdown();
}
