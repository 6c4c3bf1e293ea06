package snac;

import flap.FLAPSock;

import java.util.Vector;

/** implement these functions to be a Translator from the Service-host 
   side of the API into the Host-service side of the SNAC API. */

public interface ServiceHostListener extends Listener {
  /** the Service    service      is     client Resp ClientOnline */
  public int serviceClientOnline(FLAPSock f, Object context, ReqID r, 
      int family, Vector v);
  /** the Service    service      is     service Req ServiceReq   */
  public int serviceServiceRequest(FLAPSock f, Object context, ReqID r, 
      int family, int n, TLV tlv);
  /** the Service    service      is     rate Req Params          */
  public int serviceRateParamsQuery(FLAPSock f, Object context, ReqID r, 
      int family);
  /** the Service    service      is     rate Add ParamSub        */
  public int serviceRateAddParamSub(FLAPSock f, Object context, ReqID r, 
      int family, int [] a);
  /** the Service    service      is     rate Del ParamSub        */
  public int serviceRateDelParamSub(FLAPSock f, Object context, ReqID r, 
      int family, int [] a);
  /** the Service    service      is     pause Ack                */
  public int servicePauseAck(FLAPSock f, Object context, ReqID r, 
      int family, int [] a);
  /** the Service    service      is     nickinfo Req              */
  public int serviceNickInfoQuery(FLAPSock f, Object context, ReqID r, 
      int family);
  /** the Service    service      is     idle Notification        */
  public int serviceIdleNotification(FLAPSock f, Object context, ReqID r, 
      int family, long idleSince);
  /** the Service    service      is     priv SetPrivacyFlags    */
  public int serviceSetPrivacyFlags(FLAPSock f, Object context, ReqID r, 
      int family, byte [] flags);
  /** the Service    service      is     Noop                     */
  public int serviceNoop(FLAPSock f, Object context, ReqID r, 
      int family);
}
