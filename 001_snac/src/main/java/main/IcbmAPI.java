package main;

import java.util.Vector;

/**
 * Callback interface for instant message traffic; most calls are keyed by an int channel, so
 * per-channel limits and state are looked up separately for each channel.
 */
public interface IcbmAPI extends UIAPI
{

/* S->C  CLEAR ALL PREVIOUS MESSAGES SENT TO A GIVEN USER
 */
void clearSend  (byte[] target);



/* S->C  CLEAR USER INFO ABOUT BUDDIES ON LIST
 */
void clearUserInfo(String[] drop_nicks);


/* S->C  SET DEFAULT VALUES FOR A CHANNEL
 */
void setDefaults(boolean setToDefaults,int channel,
                  long interIcbmInterval,int max_outgoing_ICBM,int minEncryptionLevel);


/* S->C  GET MESSAGES ENABLED
 * Get whether messages on or off for a given channel
 */
boolean getMessagesState(int channel);




/* S->C  BUDDY AVAILABILITY
 * Set buddy status online/offline
 */
void isAvailable(String nick,boolean onoff);



/* S->C  CHANNEL VERSION 
 * Version and checksum for a given channel
 */
byte[] getChannelVersion(int channel);
/**
 * The version string is passed alongside raw version and checksum bytes; getChannelVersion returns
 * only bytes for the same channel.
 */
void setChannelVersion(String version,int channel, byte[] ver,byte[] checksum);


 
/**
 * S->C ACKNOWLEDGE EVIL
 * Acknowledges incoming evil for given channel and nick
 */
void acknowledgeEvil(int channel,int newEvil,String nick);



/* S->C GET MAX LEGITIMATE INCOMMING ICBM SIZE
 * maximum allowable icbm size
 */
int getMaxIncommingIcbmSize(int channel);



/* S->C GET MAX SENDING EVIL
 * highest level of evil to be sent
 *
 * @param channel channel the value applies to
 * @return maximum evil value to be sent
 */
int getMaxSenderEvil(int channel);



/* S-C GET MAX INCOMMING EVIL
 * highest level of incomming evil acceptable
 */
int getMaxReceiverEvil(int channel);


 

/* S->C     GET MINIMUM INTER-ICBM INTERVAL  (in milleseconds)
 * Returns number of milliseconds between messages that we will accept
 */
long getMinInterIcbmInterval(int channel);



/* C->S     RECEIVE INSTANT MESSAGE
 */ 
void receiveMessage(Nickname sender,int channel,byte[] cookie, String text, boolean autoResponse);



 
/* C->S    UNSUPPORTED CHANNEL
 */
void unsupportedChannel(String nick,int status, byte[] channel_code, String error_text);





/* ERROR -  PAYLOAD - Result of sending with incorrect arguments
*/
void payloadError(String nick,int status, byte[] channel_code, String error_text);




/* C->S MISSED ICBM NOTIFICATION
 */
void missedIcbms(Vector ms);


}
