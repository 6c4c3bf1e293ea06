/*
 * Callbacks that IcbmHostHandler invokes, one for each incoming subtype it decodes. Each receives
 * the socket, the id object, the header's ReqID and the handled_state built up so far, followed by
 * the decoded fields in wire order. The returned int is combined into handled_state by
 * updateHandledState, and proceed on that state decides whether later listeners are called.
 */
package snac;

import flap.FLAPSock;

public interface IcbmHostListener extends Listener {
    public int icbmAddParameters(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       int channelFlags,
                                       byte[] defaultMsgChannel,
                                       int maxIncomingIcbmLen,
                                       int maxSourceEvil,
                                       int maxDestEvil,
                                       long minIcbmInterval);
    public int icbmDeleteParameters(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       int channelFlags);
    public int icbmParameterQuery(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state);
    public int icbmChannelMsgTohost(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNickname screenName,
                                       TLV tlvList);
    public int icbmEvilRequest(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       int requestType,
                                       SnacNickname screenName);
    /**
     * garbage holds every byte left after the error reason, from zero up to 8192 bytes.
     */
    public int icbmClientErr(FLAPSock fs, Object id, 
                                       ReqID reqID, int handled_state,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNickname screenName,
                                       int errReason,
                                       byte[] garbage);
}
