package snac;

import flap.FLAPSock;

import java.util.Vector;

/** implement these functions to be a Translator from the Host-Service 
   side of the API into the Service-Host side of the SNAC API. 

    on all entry we have:<br><pre>
  @param f          socket that this message arrived on
  @param context    the context object for the Listener
  @param r          Request ID, used to associate Reply with Request
  @param family     snac family, indicates what service this is about 
</pre>*/

public interface ServiceListener extends Listener {
  /** Host           to        service the host online notification
      <br>more params:<br><pre>
  @param services   list of service numbers
</pre>*/
  public int serviceHostOnline(FLAPSock f, Object context, ReqID r, 
      int family, int [] services);
  /** Host           to        service the service service response
      <br>more params:<br><pre>
  @param tlv        TLVs of the response
</pre>*/
  public int serviceServiceResponse(FLAPSock f, Object context, ReqID r, 
      int family, TLV tlv);
  /** Host           to        service the rate params Reply
      <br>more params:<br><pre>
  @param code       result code
  @param params     Vector of RateParams for each rate class supported
</pre>*/
  public int serviceRateParamsReply(FLAPSock f, Object context, ReqID r, 
      int family, int code, Vector params, Vector v);
  /** Host           to        service the rate params unsolicited notify
      <br>more params:<br><pre>
  @param code       result code
  @param params     Vector of RateParams for each rate class supported
</pre>*/
  public int serviceRateParamChange(FLAPSock f, Object context, ReqID r, 
      int family, int code, Vector params);
  /** Host           to        service the pause request
      <br>more params:<br><pre>
  @param a  list of services to suspend/pause/save state
</pre>*/
  public int servicePause(FLAPSock f, Object context, ReqID r, 
      int family, int [] a);
  /** Host           to        service the resume request
      <br>more params:<br><pre>
  @param a  list of services to resume from suspend/unpause
</pre>*/
  public int serviceResume(FLAPSock f, Object context, ReqID r, 
      int family, int [] a);
  /** Host           to        service the nickinfo reply
      <br>more params:<br><pre>
  @param snw        user info
</pre>*/
  public int serviceNickInfoReply(FLAPSock f, Object context, ReqID r, 
      int family, SnacNicknameWinfo snw);
  /** Host           to        service the evil Notification
      <br>more params:<br><pre>
  @param newEvil    the new evil level
  @param scrnName   the screen names concerned
</pre>*/
  public int serviceEvilNotification(FLAPSock f, Object context, ReqID r, 
      int family, int newEvil, Vector scrnName);
  /** Host           to        service the migrate Groups, indicating 
      that service must switch to a new socket
      <br>more params:<br><pre>
  @param code       code indicating reason we are getting the message
  @param a          array of groups (snac families) to switch over 
                    to new socket
  @param tlvs       TLVs describing the new socket
</pre>*/
  public int serviceMigrateGroups(FLAPSock f, Object context, ReqID r, 
      int family, int code, int [] a, TLV tlvs);
  /** Host           to        service the MOTD: Message Of The Day
      <br>more params:<br><pre>
  @param code       code indicating reason we are getting the message
  @param tlvs       TLVs holding specific params we may want to know about
</pre>*/
  public int serviceMotd(FLAPSock f, Object context, ReqID r, 
      int family, int code, TLV tlvs);
  /** Host           to        service the well known urls
      <br>more params:<br><pre>
  @param tlvs       tlvs describe URLs
</pre>*/
  public int serviceWellKnownUrls(FLAPSock f, Object context, ReqID r, 
      int family, TLV tlvs);
  /** Host           to        service the Noop                     */
  public int serviceNoop(FLAPSock f, Object context, ReqID r, 
      int family);
}
