/*
 * Builds and parses SNACs of family 4 for a FLAPSock connection. Each public send method writes
 * its fields in a fixed order into an OutputBuffer and hands the bytes to the dispatcher with its
 * own subtype. Incoming SNACs enter through decodeSNAC, which picks a private decoder by subtype.
 * Each decoder reads the body, then offers the parsed values first to the request's own listener
 * and then to every other registered listener. The dispatcher stored by the constructor is the
 * only state the methods share, and every IOException is logged through ErrorMgr and followed by
 * closing the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.JUtil;
import util.Log;
import util.OutputBuffer;

public class IcbmHandler extends SnacHandler
{
   /**
    * Tag passed to every Log.log call in this class, so all its debug lines share one module name.
    */
   private static final String MODULE = "SNAC";

   public IcbmHandler(DispatcherListener disp)
   {
      // Every send method queues through this inherited field, so it must be set before any of
      // them runs.
      dispatcher = disp;
      // ICBM family is 4, subtype 1 is the SNAC error
      disp.registerSNACHandler(4, 1, this);
   }

   /////////////////////////////////////////////////////////////////////////
   //////////////////////// ICBM SNACs /////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////

   public void addParameters(FLAPSock s, IcbmListener l,
                             Object userData,
                             int channel, byte[] length, int maxSender_mSecs,
                             int maxRec_mSecs, int minEvLev, long maxMsgSize)
   {
      // Body is 16 bytes: channel (2), the four given bytes (4), three shorts (6) and one int (4),
      // queued as subtype 2.
      Log.log(MODULE, Log.DB1, "writing icbmAddParameters SNAC");
      OutputBuffer ob = new OutputBuffer(100);
      try
      {
         ob.d.writeShort(channel);
         // The byte array must be exactly four bytes long. Any other size throws here, and the
         // catch below then warns and closes the socket, so nothing is sent.
         if (length.length < 4)
         {
            throw new IOException("write underflow");
         }
         if (length.length > 4)
         {
            throw new IOException("write overflow");
         }
         ob.d.write(length, 0, length.length);
         ob.d.writeShort(maxSender_mSecs);
         ob.d.writeShort(maxRec_mSecs);
         ob.d.writeShort(minEvLev);
         // Only the low 32 bits of the long go out, so values from 0 to 4294967295 are sent
         // unchanged.
         ob.d.writeInt((int)maxMsgSize);
         // The body is queued rather than written directly. The listener and userData supplied by
         // the caller travel with it through queueOutput.
         dispatcher.queueOutput
            (s, l, userData, 4, 2,
             null, ob.bytes());
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmAddParameters "
                       + e.getMessage(), e);
         // Every send path in this class closes with code 28 on failure, and every receive path
         // uses 23.
         s.close("problems writing to server", 28);
      }
   }

   /**
    * Sends a 2-byte body holding only the channel number, as subtype 3.
    */
   public void deleteParameters(FLAPSock s, IcbmListener l,
                                Object userData, int channel)
   {
      Log.log(MODULE, Log.DB1, "writing icbmDeleteParameters SNAC");
      OutputBuffer ob = new OutputBuffer(100);
      try
      {
         ob.d.writeShort(channel);
         dispatcher.queueOutput
            (s, l, userData, 4,
             3, null, ob.bytes());
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmDeleteParameters "
                       + e.getMessage(), e);
         s.close("problems writing to server", 28);
      }
   }

   /**
    * Nothing is written to the buffer, so the queued subtype 4 SNAC has an empty body.
    */
   public void parameterQuery(FLAPSock s, IcbmListener l, Object userData)
   {
      Log.log(MODULE, Log.DB1, "writing icbmParameterQuery SNAC");
      OutputBuffer ob = new OutputBuffer(100);
      try
      {
         dispatcher.queueOutput
            (s, l, userData, 4, 4,
             null, ob.bytes());
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmParameterQuery "
                       + e.getMessage(), e);
         s.close("problems writing to server", 28);
      }
   }

   /**
    * Handles subtype 5 as routed by decodeSNAC. It reads a fixed 16-byte layout: a 2-byte flags
    * field, four raw octets, three unsigned shorts and a 32-bit value, in that order.
    */
   private void decodeParameterReply(FLAPSock sock, SNACHeader header,
                                     DataInputStream d, Listener listener,
                                     Object userData, Vector allListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmParameterReply SNAC");
      IcbmListener l = (IcbmListener) listener;
      int          handled;

      try
      {
         int  flags, maxChanMsgLen, maxSlvl, minMs, maxSms;
         long maxMaxLen;
         byte[] flagsOctet;

         flags = d.readUnsignedShort();
         // Fewer than four bytes left after the flags throws, which reaches the catch below. There
         // the error is warned and the socket is closed before any listener is called.
         if (d.available() < 4)
           throw new IOException("read underflow");
         flagsOctet = new byte[4];
         d.read(flagsOctet, 0, 4);
         maxChanMsgLen = d.readUnsignedShort();
         maxSlvl       = d.readUnsignedShort();
         minMs         = d.readUnsignedShort();
         // Kept in a long, next to the int fields read above.
         maxMaxLen     = JUtil.readU32(d);

         // The handled state starts fresh for each SNAC and is passed into every listener call,
         // and each call's result is folded back into it. Later listeners therefore see what
         // earlier ones returned.
         handled = initHandledState();
         if (l != null)
         {
            handled = updateHandledState(handled, l.icbmParameterReply
                                         (sock, userData, header.reqID,
                                          handled, flags, flagsOctet,
                                          maxChanMsgLen, maxSlvl, minMs,
                                          maxMaxLen));
         }
         // proceed is tested before each entry of allListeners, but not before the primary
         // listener l. As soon as it returns false, the method returns and the rest are skipped.
         // With allListeners [A, l, B], l runs first, then A, then l is skipped and B runs. A null
         // allListeners means only l is tried.
         for (int i = 0; allListeners != null && i < allListeners.size(); i++)
         {
            if (! proceed(handled))
            {
               return;
            }
            IcbmListener li = (IcbmListener) allListeners.elementAt(i);
            // Skipping by identity keeps the primary listener from being called a second time.
            // When l is null, no entry matches and the whole list runs.
            if (li == l)
            {
               continue;
            }
            handled = updateHandledState(handled, li.icbmParameterReply
                                         (sock, userData, header.reqID,
                                          handled, flags, flagsOctet,
                                          maxChanMsgLen, maxSlvl, minMs,
                                          maxMaxLen));
         }
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmParameterReply "
                       + e.getMessage(), e);
         sock.close("problems reading from server",
                    23);
      }
   }

   /**
    * The body is the cookie, the channel, the destination nickname, then each element of
    * messageBlock written in order with no count or length before them. It is queued as subtype 6.
    * Each element is cast to SnacTlv before it is written.
    */
   public void channelMsgTohost(FLAPSock s, IcbmListener l, Object userData,
                                SnacIcbmCookie cookie, int channel,
                                SnacNickname dest, TLV messageBlock)
   {
      Log.log(MODULE, Log.DB1, "writing icbmChannelMsgTohost SNAC");
      OutputBuffer ob = new OutputBuffer(100);
      try
      {
         cookie.write(ob.d);
         ob.d.writeShort(channel);
         dest.write(ob.d);
         for (int i = 0; i < messageBlock.size(); i++)
         {
            ((SnacTlv)messageBlock.elementAt(i)).write(ob.d);
         }
         dispatcher.queueOutput
            (s, l, userData, 4, 6,
             null, ob.bytes());
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmChannelMsgTohost "
                       + e.getMessage(), e);
         s.close("problems writing to server", 28);
      }
   }

   /**
    * Handles subtype 7. It reads the cookie, channel and sender, and every byte left in the stream
    * becomes part of the message block.
    */
   private void decodeChannelMsgToclient(FLAPSock sock, SNACHeader header,
                                         DataInputStream d, Listener listener,
                                         Object userData, Vector allListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmChannelMsgToclient SNAC");
      IcbmListener l = (IcbmListener) listener;
      int          handled;

      try
      {
         SnacIcbmCookie     cookie;
         int                channel;
         SnacNicknameWinfo  sender;
         TLV                messageBlock;

         cookie       = new SnacIcbmCookie(d);
         channel      = d.readUnsignedShort();
         sender       = new SnacNicknameWinfo(d);
         messageBlock = new TLV();
         // The block has no count field, so TLVs are read until the stream is empty. A body that
         // ends right after the sender yields an empty block, and the listeners are still called
         // with it.
         while (d.available() > 0)
         {
            messageBlock.addElement(new SnacTlv(d));
         }

         handled = initHandledState();
         if (l != null)
         {
            handled = updateHandledState(handled,
                                         l.icbmChannelMsgToclient
                                         (sock, userData, header.reqID,
                                          handled, cookie, channel,
                                          sender, messageBlock));
         }
         // This uses the same fan-out as the other decoders: primary listener first, then the
         // others in list order, stopping when proceed returns false.
         for (int i = 0; allListeners != null && i < allListeners.size(); i++)
         {
            if (! proceed(handled))
            {
               return;
            }
            IcbmListener li = (IcbmListener) allListeners.elementAt(i);
            if (li == l)
            {
               continue;
            }
            handled = updateHandledState
               (handled, li.icbmChannelMsgToclient
                (sock, userData, header.reqID, handled, cookie, channel,
                 sender, messageBlock));
         }
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmChannelMsgToclient "
                       + e.getMessage(), e);
         sock.close("problems reading from server",
                    23);
      }
   }

   /**
    * The body is the sendAs short followed by the nickname, queued as subtype 8.
    */
   public void evilRequest(FLAPSock s, IcbmListener l,
                           Object userData, int sendAs, SnacNickname u)
   {
      Log.log(MODULE, Log.DB1, "writing icbmEvilRequest SNAC");
      OutputBuffer ob = new OutputBuffer(100);
      try
      {
         ob.d.writeShort(sendAs);
         u.write(ob.d);
         dispatcher.queueOutput
            (s, l, userData, 4, 8,
             null, ob.bytes());
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmEvilRequest "
                       + e.getMessage(), e);
         s.close("problems writing to server", 28);
      }
   }

   /**
    * Handles subtype 9. Two unsigned shorts, each 0 to 65535, are read, and any bytes after the
    * first four are left unread.
    */
   private void decodeEvilReply(FLAPSock sock, SNACHeader header,
                                DataInputStream d, Listener listener,
                                Object userData, Vector allListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmEvilReply SNAC");
      IcbmListener l = (IcbmListener) listener;
      int          handled;

      try
      {
         int updatedEvil, yourEvil;

         // The first short is passed to listeners as updatedEvil and the second as yourEvil, in
         // that order.
         updatedEvil = d.readUnsignedShort();
         yourEvil    = d.readUnsignedShort();

         handled = initHandledState();
         if (l != null)
         {
            handled = updateHandledState
               (handled, l.icbmEvilReply(sock, userData, header.reqID,
                                         handled, updatedEvil,
                                         yourEvil));
         }
         for (int i = 0; allListeners != null && i < allListeners.size(); i++)
         {
            if (! proceed(handled))
            {
               return;
            }
            IcbmListener li = (IcbmListener) allListeners.elementAt(i);
            if (li == l)
            {
               continue;
            }
            handled = updateHandledState
               (handled, li.icbmEvilReply(sock, userData, header.reqID,
                                          handled, updatedEvil, yourEvil));
         }
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmEvilReply "
                       + e.getMessage(), e);
         sock.close("problems reading from server",
                    23);
      }
   }

   /**
    * Handles subtype 10. The body is read as a run of missed-call records until no bytes remain.
    */
   private void decodeMissedCalls(FLAPSock sock, SNACHeader header,
                                  DataInputStream d, Listener listener,
                                  Object userData, Vector allListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmMissedCalls SNAC");
      IcbmListener l = (IcbmListener) listener;
      int          handled;

      try
      {
         // An empty body leaves this Vector empty, and the listeners are still notified with it.
         Vector missedCalls = new Vector();
         while (d.available() > 0)
         {
            missedCalls.addElement(new SnacIcbmMissedCall(d));
         }

         handled = initHandledState();
         if (l != null)
         {
            handled = updateHandledState
               (handled, l.icbmMissedCalls
                (sock, userData, header.reqID, handled, missedCalls));
         }
         for (int i = 0; allListeners != null && i < allListeners.size(); i++)
         {
            if (! proceed(handled))
            {
               return;
            }
            IcbmListener li = (IcbmListener) allListeners.elementAt(i);
            if (li == l)
            {
               continue;
            }
            handled = updateHandledState
               (handled, li.icbmMissedCalls
                (sock, userData, header.reqID, handled, missedCalls));
         }
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmMissedCalls "
                       + e.getMessage(), e);
         sock.close("problems reading from server",
                    23);
      }
   }

   /**
    * Queued as subtype 11, the same number that decodeSNAC sends to decodeClientErr for incoming
    * SNACs. The body is the cookie, channel, nickname and the short x, then the raw blk bytes with
    * no length before them.
    */
   public void clientErr(FLAPSock s, IcbmListener l, Object userData,
                         SnacIcbmCookie cookie, int channel, SnacNickname dest,
                         int x, byte[] blk)
   {
      Log.log(MODULE, Log.DB1, "writing icbmClientErr SNAC");
      OutputBuffer ob = new OutputBuffer(100);
      try
      {
         cookie.write(ob.d);
         ob.d.writeShort(channel);
         dest.write(ob.d);
         ob.d.writeShort(x);
         if (blk.length < 0)
         {
            throw new IOException("write underflow");
         }
         // blk may hold 0 to 8192 bytes. At 8193 bytes this throws, and the catch closes the
         // socket instead of sending.
         if (blk.length > 8192)
         {
            throw new IOException("write overflow");
         }
         ob.d.write(blk, 0, blk.length);
         dispatcher.queueOutput
            (s, l, userData, 4, 11,
             null, ob.bytes());
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmClientErr "
                       + e.getMessage(), e);
         s.close("problems writing to server", 28);
      }
   }

   /**
    * Handles incoming subtype 11. After the cookie, channel, nickname and reason are read, the
    * rest of the body is taken as opaque error bytes.
    */
   private void decodeClientErr(FLAPSock sock, SNACHeader header,
                                DataInputStream d, Listener listener,
                                Object userData, Vector allListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmClientErr SNAC");
      IcbmListener l = (IcbmListener) listener;
      int          handled;

      try
      {
         SnacIcbmCookie cookie;
         int            channel;
         SnacNickname   dest;
         int            reason;
         int            sz;
         byte[]         error;

         cookie  = new SnacIcbmCookie(d);
         channel = d.readUnsignedShort();
         dest    = new SnacNickname(d);
         reason  = d.readUnsignedShort();
         // Every byte left after the fixed fields is counted here. For example, a body with 40
         // bytes after the reason gives a 40-byte error array.
         sz      = d.available();
         // More than 8192 leftover bytes throws, and the catch closes the socket before any
         // listener sees the SNAC.
         if (sz > 8192)
         {
            throw new IOException("read overflow");
         }
         if (sz < 0)
         {
            throw new IOException("read underflow");
         }
         error = new byte[sz];
         // With no bytes left, listeners still get a non-null, zero-length array.
         if (sz > 0)
         {
            d.read(error, 0, sz);
         }

         handled = initHandledState();
         if (l != null)
         {
            handled = updateHandledState(handled, l.icbmClientErr
                                         (sock, userData, header.reqID,
                                          handled, cookie, channel, dest,
                                          reason, error));
         }
         for (int i = 0; allListeners != null && i < allListeners.size(); i++)
         {
            if (! proceed(handled))
            {
               return;
            }
            IcbmListener li = (IcbmListener) allListeners.elementAt(i);
            if (li == l)
            {
               continue;
            }
            handled = updateHandledState(handled, li.icbmClientErr
                                         (sock, userData, header.reqID,
                                          handled, cookie, channel, dest,
                                          reason, error));
         }
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmClientErr "
                       + e.getMessage(), e);
         sock.close("problems reading from server",
                    23);
      }
   }

   /**
    * Handles subtype 12 and reads only the cookie, channel and nickname. Bytes after the nickname
    * are left unread.
    */
   private void decodeHostAck(FLAPSock sock, SNACHeader header,
                              DataInputStream d, Listener listener,
                              Object userData, Vector allListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmHostAck SNAC");
      IcbmListener l = (IcbmListener) listener;
      int          handled;

      try
      {
         SnacIcbmCookie cookie;
         int            channel;
         SnacNickname   dest;

         cookie  = new SnacIcbmCookie(d);
         channel = d.readUnsignedShort();
         dest    = new SnacNickname(d);

         handled = initHandledState();
         if (l != null)
         {
            // The primary listener is called before the list, under the same rules as in the other
            // decoders.
            handled = updateHandledState(handled, l.icbmHostAck(sock, userData,
                                                                header.reqID,
                                                                handled, cookie,
                                                                channel, dest));
         }
         for (int i = 0; allListeners != null && i < allListeners.size(); i++)
         {
            if (! proceed(handled))
            {
               return;
            }
            IcbmListener li = (IcbmListener) allListeners.elementAt(i);
            if (li == l)
            {
               continue;
            }
            handled = updateHandledState(handled, li.icbmHostAck
                                         (sock, userData, header.reqID,
                                          handled, cookie, channel, dest));
         }
      }
      catch (IOException e)
      {
         ErrorMgr.warn("Icbm", "got IOException in icbmHostAck "
                       + e.getMessage(), e);
         sock.close("problems reading from server",
                    23);
      }
   }

   /**
    * Entry point for every incoming SNAC of this family. The choice depends only on
    * header.subtype: 1, 5, 7, 9, 10, 11 and 12 each go to their own decoder. Subtype 1 is passed
    * to decodeSnacError, which this class inherits rather than defines.
    */
   public void decodeSNAC(FLAPSock sock, SNACHeader header,
                          DataInputStream d, Listener listener,
                          Object userData, Vector allListeners)
      throws IOException
   {
      if (header.subtype == 1)
      {
         decodeSnacError(sock, header, d, listener, userData, allListeners);
      }
      else if (header.subtype == 5)
      {
         decodeParameterReply(sock, header, d, listener, userData,
                              allListeners);
      }
      else if (header.subtype == 7)
      {
         decodeChannelMsgToclient
            (sock, header, d, listener, userData, allListeners);
      }
      else if (header.subtype == 9)
      {
         decodeEvilReply(sock, header, d, listener, userData, allListeners);
      }
      else if (header.subtype == 10)
      {
         decodeMissedCalls(sock, header, d, listener, userData, allListeners);
      }
      else if (header.subtype == 11)
      {
         decodeClientErr(sock, header, d, listener, userData, allListeners);
      }
      else if (header.subtype == 12)
      {
         decodeHostAck(sock, header, d, listener, userData, allListeners);
      }
      else
      {
         // Any other subtype counts as bad data. It is warned, and the socket is closed with code
         // 23 rather than the SNAC being skipped, so one unknown subtype ends the connection.
         ErrorMgr.warn("Icbm", " got unrecognized SNAC " + header
                       + " ignoring");
         sock.close("server sending bad data",
                    23);
      }
   }
}
