/*
 * Callbacks whose parameters mirror, field for field, the messages that IcbmHostHandler writes
 * through parameterReply, channelMsgToclient, evilReply, missedCalls, clientErr and hostAck. Each
 * method has the same shape as in IcbmHostListener: the socket, id object, ReqID and running
 * handled_state come first, then the message fields, and an int state is returned.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

public interface IcbmListener extends Listener {
    public int icbmParameterReply(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       int channelFlags,
                                       byte[] defaultMsgChannel,
                                       int maxIncomingIcbmLen,
                                       int maxSourceEvil,
                                       int maxDestEvil,
                                       long minIcbmInterval);
    public int icbmChannelMsgToclient(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNicknameWinfo screenName,
                                       TLV tlvList);
    public int icbmEvilReply(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       int newEvilLevel,
                                       int requestType);
    /**
     * missedCalls is a raw Vector; IcbmHostHandler.missedCalls writes such a Vector by casting
     * each element to SnacIcbmMissedCall.
     */
    public int icbmMissedCalls(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       Vector missedCalls);
    public int icbmClientErr(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNickname screenName,
                                       int errReason,
                                       byte[] garbage);
    public int icbmHostAck(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNickname screenName);
}
