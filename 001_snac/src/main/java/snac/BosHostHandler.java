/*
 * Handles one SNAC service on the host side. decodeSNAC picks a decoder by header subtype, and
 * each decoder parses the payload, which is nothing, a four-byte mask or a run of nicknames. The
 * parsed data goes to the primary listener first, then to each alwaysList entry that is not the
 * primary, with the disposition value disp threaded through initHandledState, updateHandledState
 * and proceed. rightsReply and err encode outgoing data and queue it through the dispatcher given
 * to the constructor. Parse or encode failures are logged and close the socket instead of
 * propagating.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class BosHostHandler extends SnacHandler
{
  private static final String MODULE = "SNAC";

  /**
   * Stores dl as the dispatcher that rightsReply and err later queue output through, and registers
   * this handler with dl under the arguments 9 and 1.
   */
  public BosHostHandler(DispatcherListener dl)
  {
    dispatcher = dl;
    dl.registerSNACHandler(9, 1, this);
  }

  /**
   * The query carries no payload, so in is never read; only the header's reqID reaches the
   * listeners.
   */
  private void decodeRightsQuery(FLAPSock sock, SNACHeader h, 
                           DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got bosRightsQuery SNAC");
    BosHostListener listener = (BosHostListener)l;
    // disp starts from initHandledState, and each listener's returned int is folded into it by
    // updateHandledState, so every later listener sees the combined result of those before it.
    int disp = initHandledState();

    if (listener != null)
      disp = updateHandledState(disp, listener.bosRightsQuery(sock, args, h.reqID, disp));

    // proceed is tested before each entry, so once the combined disp stops propagation the
    // remaining alwaysList entries are skipped; a null alwaysList means only the primary listener
    // runs.
    for (int i = 0; alwaysList != null && i < alwaysList.size() && proceed(disp); i++)
    {
      BosHostListener bl = (BosHostListener)alwaysList.elementAt(i);
      // Identity check keeps the primary listener from being called a second time when it also
      // appears in alwaysList.
      if (bl != listener)
        disp = updateHandledState(disp, bl.bosRightsQuery(sock, args, h.reqID, disp));
    }
  }

  /**
   * Each element of b must be a SnacTlv or the cast throws; they are written in order with no
   * count prefix, so an empty b queues an empty payload.
   */
  public void rightsReply(FLAPSock sock, BosHostListener listener, 
                          Object args, TLV b)
  {
    Log.log(MODULE, Log.DB1, "writing bosRightsReply SNAC");
    OutputBuffer out = new OutputBuffer(100);
    try
    {
      for (int i = 0; i < b.size(); i++)
      {
        SnacTlv t = (SnacTlv)b.elementAt(i);
        t.write(out.d);
      }

      // A write failure does not reach the caller: it is logged and the socket is closed with
      // reason 28.
      dispatcher.queueOutput(sock, listener, args, 0x0009,
                             0x0003, null, out.bytes());
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos", "got IOException in bosRightsReply " + e.getMessage(), e);
      sock.close("problems writing to server", (short) 28);
      return;
    }
  }

  private void decodeSetGroupPermitMask(FLAPSock sock, SNACHeader h, 
                        DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got bosSetGroupPermitMask SNAC");
    BosHostListener listener = (BosHostListener)l;

    try
    {
      // Fewer than four readable bytes counts as malformed input: the IOException is caught below,
      // the socket is closed with reason 23, and no listener is called.
      if (in.available() < 4)
        throw new IOException("read underflow");
      byte mask[] = new byte[4];
      // Only the first four bytes are consumed; any further payload bytes are left unread in in.
      in.read(mask, 0, 4);

      int disp = initHandledState();

      if (listener != null)
        disp = updateHandledState(disp, listener.bosSetGroupPermitMask(sock,
                                    args,  h.reqID, disp, mask));

      for (int i = 0; alwaysList != null && i < alwaysList.size(); i++)
      {
        // Testing proceed at the top of the body has the same effect as the loop condition in
        // decodeRightsQuery: the remaining entries are skipped.
        if (!proceed(disp))
          return;
        BosHostListener bl = (BosHostListener)alwaysList.elementAt(i);
        if (bl != listener)
          disp = updateHandledState(disp, bl.bosSetGroupPermitMask(sock, args,
                                    h.reqID, disp, mask));
      }
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos", "got IOException in bosSetGroupPermitMask " +
                                                               e.getMessage(), e);
      sock.close("problems reading from server", (short) 23);
      return;
    }
  }

  private void decodeAddPermListEntries (FLAPSock sock, SNACHeader h, 
                        DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got bosAddPermListEntries SNAC");
    BosHostListener listener = (BosHostListener)l;

    try
    {
      // Nicknames are read back to back until available() reports no bytes left, so an empty
      // payload gives an empty Vector and the listeners are still called. The same Vector instance
      // goes to every listener, so changes one listener makes are seen by the next.
      Vector names = new Vector();
      while (in.available() > 0)
      {
        // Any IOException while parsing a nickname jumps to the catch below, discarding the names
        // already read and calling no listener.
        SnacNickname name = new SnacNickname(in);
        names.addElement(name);
      }

      int disp = initHandledState();
      if (listener != null)
        disp = updateHandledState(disp, listener.bosAddPermListEntries(sock, args,  h.reqID, disp, names));

      for (int i = 0; alwaysList != null && i < alwaysList.size(); i++)
      {
        if (!proceed(disp))
          return;
        BosHostListener bl = (BosHostListener)alwaysList.elementAt(i);
        if (bl != listener)
          disp = updateHandledState(disp, bl.bosAddPermListEntries(sock, args,  h.reqID, disp, names));
      }
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos", "got IOException in bosAddPermListEntries " +
                                                               e.getMessage(), e);
      sock.close("problems reading from server", (short) 23);
      return;
    }
  }

  /**
   * Same parsing and dispatch as decodeAddPermListEntries; only the listener method called
   * differs.
   */
  private void decodeDelPermListEntries (FLAPSock sock, SNACHeader h, 
                        DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got bosDelPermListEntries SNAC");
    BosHostListener listener = (BosHostListener)l;

    try
    {
      Vector names = new Vector();
      while (in.available() > 0)
      {
        SnacNickname name = new SnacNickname(in);
        names.addElement(name);
      }

      int disp = initHandledState();
      if (listener != null)
        disp = updateHandledState(disp, listener.bosDelPermListEntries(sock, args, h.reqID, disp, names));

      for (int i = 0; alwaysList != null && i < alwaysList.size(); i++)
      {
        if (!proceed(disp))
          return;
        BosHostListener bl = (BosHostListener)alwaysList.elementAt(i);
        if (bl != listener)
          disp = updateHandledState(disp, bl.bosDelPermListEntries(sock, args, h.reqID, disp, names));
      }
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos", "got IOException in bosDelPermListEntries " +
                                                               e.getMessage(), e);
      sock.close("problems reading from server", (short) 23);
      return;
    }
  }

  /**
   * Same parsing and dispatch as decodeAddPermListEntries; only the listener method called
   * differs.
   */
  private void decodeAddDenyListEntries (FLAPSock sock, SNACHeader h, 
                        DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got bosAddDenyListEntries SNAC");
    BosHostListener listener = (BosHostListener)l;

    try
    {
      Vector names = new Vector();
      while (in.available() > 0)
      {
        SnacNickname name = new SnacNickname(in);
        names.addElement(name);
      }

      int disp = initHandledState();
      if (listener != null)
        disp = updateHandledState(disp, listener.bosAddDenyListEntries(sock, args, h.reqID, disp, names));

      for (int i = 0; alwaysList != null && i < alwaysList.size(); i++)
      {
        if (!proceed(disp))
          return;
        BosHostListener bl = (BosHostListener)alwaysList.elementAt(i);
        if (bl != listener)
          disp = updateHandledState(disp, bl.bosAddDenyListEntries(sock, args, h.reqID, disp, names));
      }
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos","got IOException in bosAddDenyListEntries " +
                                                               e.getMessage(), e);
      sock.close("problems reading from server", (short) 23);
      return;
    }
  }

  /**
   * Same parsing and dispatch as decodeAddPermListEntries; only the listener method called
   * differs.
   */
  private void decodeDelDenyListEntries (FLAPSock sock, SNACHeader h, 
                        DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got bosDelDenyListEntries SNAC");
    BosHostListener listener = (BosHostListener)l;

    try
    {
      Vector names = new Vector();
      while (in.available() > 0)
      {
        SnacNickname name = new SnacNickname(in);
        names.addElement(name);
      }

      int disp = initHandledState();
      if (listener != null)
        disp = updateHandledState(disp, listener.bosDelDenyListEntries(sock, args, h.reqID, disp, names));

      for (int i = 0; alwaysList != null && i < alwaysList.size(); i++)
      {
        if (!proceed(disp))
          return;
        BosHostListener bl = (BosHostListener)alwaysList.elementAt(i);
        if (bl != listener)
          disp = updateHandledState(disp, bl.bosDelDenyListEntries(sock, args, h.reqID, disp, names));
      }
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos", "got IOException in bosDelDenyListEntries " +
                                                               e.getMessage(), e);
      sock.close("problems reading from server", (short) 23);
      return;
    }
  }

  /**
   * errType is written first as a 16-bit big-endian value, so only its low 16 bits survive:
   * 0x10005 goes out as bytes 00 05. The TLVs follow exactly as in rightsReply.
   */
  public void err(FLAPSock sock, BosHostListener listener, Object args,
                  int errType, TLV b)
  {
    Log.log(MODULE, Log.DB1, "writing bosErr SNAC");
    OutputBuffer out = new OutputBuffer(100);
    try
    {
      out.d.writeShort(errType);
      for (int i = 0; i < b.size(); i++)
      {
        SnacTlv t = (SnacTlv)b.elementAt(i);
        t.write(out.d);
      }

      // Same first value as rightsReply, with 0x0009 instead of 0x0003 as the second.
      dispatcher.queueOutput(sock, listener, args, 0x0009,
                             0x0009, null, out.bytes());
    }
    catch (IOException e)
    {
      ErrorMgr.warn("Bos", "got IOException in bosErr "+e.getMessage(), e);
      sock.close("problems writing to server", (short) 28);
      return;
    }
  }

  public void decodeSNAC(FLAPSock sock, SNACHeader h,
                         DataInputStream in, Listener l, Object args, Vector alwaysList)
    throws IOException
  {
    // Subtype 1 goes to decodeSnacError, and 2 and 4 through 8 go to the decoders above.
    if (h.subtype == 0x0001)
      decodeSnacError(sock,h, in, l, args, alwaysList);
    else if (h.subtype == 0x0002)
      decodeRightsQuery(sock, h, in, l, args, alwaysList);
    else if (h.subtype == 0x0004)
      decodeSetGroupPermitMask(sock, h, in, l, args, alwaysList);
    else if (h.subtype == 0x0005)
      decodeAddPermListEntries(sock, h, in, l, args, alwaysList);
    else if (h.subtype == 0x0006)
      decodeDelPermListEntries(sock, h, in, l, args, alwaysList);
    else if (h.subtype == 0x0007)
      decodeAddDenyListEntries(sock, h, in, l, args, alwaysList);
    else if (h.subtype == 0x0008)
      decodeDelDenyListEntries(sock, h, in, l, args, alwaysList);
    else
    {
      // Any other subtype, including 3 and 9, which this class writes, is treated as bad data: it
      // is logged and the socket is closed with reason 23 without reading the payload.
      ErrorMgr.warn("Bos", " got unrecognized SNAC " + h + " ignoring");
      sock.close("server sending bad data", (short) 23);
    }
  }
}
