/*
 * Opens a FLAPSock to the given host and port through Oscar.connector, with this object as its
 * listener. Once the connection is established it sends the stored cookie in a sign-on TLV. On
 * sign-on it hands the socket to the ClientDispatcher and tells the UI it is connected. Connect
 * failure, sign-on timeout, unexpected data, data-or-sign-off timeout, sign-off and close each
 * call ui.disconnect.
 */
package main;

import flap.FLAPSock;

import java.io.IOException;

import snac.TLV;

import uiutil.ErrorMgr;

import util.JUtil;

/**
 * Common code shared by subclasses for opening FLAPSocks.
 * 
 */
class GenericFLAPSockOpener extends GenericFLAPSockHandler
{
   private String name;

   private UIAPI ui;

   private ClientDispatcher dispatcher;

   private byte[] cookie;

   /**
    * Create a new FLAPSock which gets this object as a callback listener, named name, talking to host/port, with
    * connector Oscar.connector.
    */
   GenericFLAPSockOpener(String name, UIAPI ui, String host, int port, byte[] cookie, ClientDispatcher dispatcher)
   {
      this.name = name;
      this.ui = ui;
      this.cookie = cookie;
      this.dispatcher = dispatcher;
      try
      {
         // The socket is not kept; it reports back only through this object's callbacks, and an
         // IOException while opening it disconnects the UI at once.
         new FLAPSock(this, name, host, port, Oscar.connector);
      }
      catch (IOException e)
      {
         ui.disconnect();
      }
   }

   public void FLAPConnectionEstablished(FLAPSock s)
   {
      super.FLAPConnectionEstablished(s);
      TLV tlv = new TLV();
      // Tag 6 carries the sign-on cookie.
      tlv.addTlv(6, this.cookie);
      // Sign-on is sent only after the established callback, so the cookie always follows a live
      // connection.
      s.sendSignOn(tlv);
   }

   public void FLAPConnectionFailed(FLAPSock s)
   {
      super.FLAPConnectionFailed(s);
      ui.disconnect();
   }

   public void FLAPSignOn(FLAPSock s, TLV tlv)
   {
      super.FLAPSignOn(s, tlv);
      // The dispatcher takes the socket before the UI is told it is connected.
      dispatcher.takeoverFLAP(s);
      ui.connect();
   }

   public void FLAPSignOnTimeout(FLAPSock s)
   {
      super.FLAPSignOnTimeout(s);
      ui.disconnect();
   }

   public void FLAPData(FLAPSock s, byte[] data)
   {
      super.FLAPData(s, data);
      // Any data before the dispatcher takes over is treated as a protocol error: it is logged in
      // hex, the UI disconnects and the socket is closed.
      ErrorMgr.error(name, "unexpected FLAP data " + JUtil.toHexString(data));
      ui.disconnect();
      s.close();
   }

   public void FLAPDataOrSignOffTimeout(FLAPSock s)
   {
      super.FLAPDataOrSignOffTimeout(s);
      ui.disconnect();
   }

   public void FLAPError(FLAPSock s, int code, String msg)
   {
      super.FLAPError(s, code, msg);
   }

   public void FLAPSignOff(FLAPSock s, TLV tlv)
   {
      super.FLAPSignOff(s, tlv);
      ui.disconnect();
   }

   public void FLAPConnectionClosed(FLAPSock s, boolean initByTCP, String msg, int code)
   {
      super.FLAPConnectionClosed(s, initByTCP, msg, code);
      ui.disconnect();
   }
}
