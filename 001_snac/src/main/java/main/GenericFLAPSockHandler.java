/*
 * Gives each FLAPSockListener callback defined here a diagnostic log line under module "FlapMgr"
 * and no other effect, except that FLAPError also logs a warning and FLAPConnectionRetry answers
 * true. Subclasses override single callbacks and call the super version first, so this log line is
 * kept ahead of their own handling.
 */
package main;

import flap.FLAPSock;
import flap.FLAPSockListener;

import snac.SnacConstants;
import snac.TLV;

import uiutil.ErrorMgr;

/**
 * Basic implementation of the FLAPSockListener interface.
 * 
 */
class GenericFLAPSockHandler implements FLAPSockListener, SnacConstants
{

   // FLAPSockListener
   public void FLAPConnectionEstablished(FLAPSock s)
   {
      // Each callback calls s.toString(), so the socket passed in must be non-null.
      ErrorMgr.diag("FlapMgr", s.toString() + " got connection established callback");
   }

   // FLAPSockListener
   public boolean FLAPConnectionRetry(FLAPSock s)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got connection retry callback");
      // Answers true with no conditions, so a subclass that does not override this always accepts
      // the retry.
      return true;
   }

   // FLAPSockListener
   public void FLAPConnectionFailed(FLAPSock s)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got connection failed callback");
   }

   // FLAPSockListener
   public void FLAPSignOn(FLAPSock s, TLV tlv)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got sign on callback");
   }

   // FLAPSockListener
   public void FLAPSignOnTimeout(FLAPSock s)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got sign on timeout callback");
   }

   // FLAPSockListener
   public void FLAPData(FLAPSock s, byte[] data)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got data callback");
   }

   // FLAPSockListener
   public void FLAPDataOrSignOffTimeout(FLAPSock s)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got data or sign off timeout callback");
   }

   // FLAPSockListener
   public void FLAPError(FLAPSock s, long code, String msg)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got error callback");
      // Logs both a diagnostic line and a warning that carries the numeric code and message.
      ErrorMgr.warn("FlapMgr", s.toString() + " got error " + code + " " + msg);
   }

   // FLAPSockListener
   public void FLAPSignOff(FLAPSock s, TLV tlv)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " got sign off callback");
   }

   // FLAPSockListener
   public void FLAPConnectionClosed(FLAPSock s, boolean initByTCP, String msg, int code)
   {
      ErrorMgr.diag("FlapMgr", s.toString() + " closed " + initByTCP + " " + msg + " " + code);
   }
}
