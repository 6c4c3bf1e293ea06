/*
 * Builds and parses the SNAC messages that this handler registers for under the pair 1, 1 with its
 * dispatcher. Incoming packets enter through decodeSNAC, which picks a private decoder by header
 * subtype. The decoder parses the body from the DataInputStream and offers the result first to the
 * default listener and then to each entry of flapHandlers, threading one handled-state int through
 * the inherited initHandledState, updateHandledState and proceed helpers. Outgoing messages are
 * built by the public writer methods, which serialize their arguments into an OutputBuffer and
 * pass the bytes to dispatcher.queueOutput with a fixed subtype. Any IOException while reading or
 * writing is reported through ErrorMgr.warn and closes the socket instead of propagating.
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

/**
 * Declares no per-connection field of its own; the socket, listener and opaque data arrive as
 * arguments on every call, and the only instance state used is the inherited dispatcher set in the
 * constructor.
 */
public class ServiceHostHandler extends SnacHandler {
  /**
   * Module tag passed to every Log.log call in this class.
   */
  private final static String MODULE = "SNAC";

  /**
   * The dispatcher field is assigned before registering, so it is already set once the dispatcher
   * holds this handler; every writer method relies on it for queueOutput.
   */
  public ServiceHostHandler(DispatcherListener dispatcher) {
    this.dispatcher = dispatcher;
    dispatcher.registerSNACHandler(1, 1, this);
  }

  /**
   * Body layout is a run of SnacVersion records with no count prefix. An empty body yields an
   * empty Vector, and the listeners are still called with it.
   */
  private void decodeClientOnline(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceClientOnline SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      Vector versions = new Vector();
      // Records are parsed back to back until available() reports no bytes left in this packet's
      // body.
      while (d.available() > 0) {
        versions.addElement(new SnacVersion(d));
      }
      // handled starts from initHandledState, and each listener's return value is merged in by
      // updateHandledState. The merged value is also passed to the next listener, so later
      // listeners see what earlier ones reported.
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.serviceClientOnline(sock, opaqueListenerData,
            header.reqID, handled, versions)
        );
      }
      // The default listener always runs first if present; flapHandlers then run in Vector order,
      // and a null Vector means only the default listener is called. proceed(handled) is checked
      // before each entry, and the method returns as soon as it is false.
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        // Reference comparison skips the default listener when it also sits in flapHandlers, so it
        // never receives the same message twice.
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.serviceClientOnline(sock, opaqueListenerData,
            header.reqID, handled, versions)
        );
      }
    } catch (IOException ex) {
      // The IOException is not rethrown: the socket is closed with the read-failure text and code
      // 23, and the method returns normally.
      ErrorMgr.warn("Service",
          "got IOException in serviceClientOnline " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

//	parameters:  int[]  hostSnacProtocols

  public void hostOnline(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int[] hostSnacProtocols) {
    // Each protocol number is written as a 2-byte short, so only the low 16 bits of each int reach
    // the wire. The body is queued as subtype 3.
    Log.log(MODULE, Log.DB1, "writing serviceHostOnline SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      if (hostSnacProtocols.length * 2 < 0) {
        throw new IOException("write underflow");
      }
      // The cap is 8192 bytes, so 4097 entries (8194 bytes) throw here. The throw jumps to the
      // catch before queueOutput, so nothing is sent and the socket is closed.
      if (hostSnacProtocols.length * 2 > 8192) {
        throw new IOException("write overflow");
      }
      for (int i = 0; i < hostSnacProtocols.length; i++) {
        obuf.d.writeShort(hostSnacProtocols[i]);
      }
      // The arguments are the socket, the caller's listener and opaque data, then 1, the subtype,
      // null and the body bytes.
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 3, null, obuf.bytes());
    } catch (IOException ex) {
      // Write failures close the socket with code 28, unlike the code 23 used by the decoders.
      ErrorMgr.warn("Service",
          "got IOException in serviceHostOnline " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * Body is a 2-byte unsigned service id (0 to 65535) followed by TLVs until the end. With fewer
   * than 2 bytes, readUnsignedShort throws EOFException, an IOException, so the catch closes the
   * socket before any listener runs.
   */
  private void decodeServiceRequest(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceServiceRequest SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      int serviceId = d.readUnsignedShort();
      // TLVs are kept in arrival order in a TLV container. That is the type listeners receive and
      // the type serviceResponse writes back out.
      TLV tlvmap = new TLV();
      while (d.available() > 0) {
        tlvmap.addElement(new SnacTlv(d));
      }
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.serviceServiceRequest(sock, opaqueListenerData,
            header.reqID, handled, serviceId, tlvmap)
        );
      }
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.serviceServiceRequest(sock, opaqueListenerData,
            header.reqID, handled, serviceId, tlvmap)
        );
      }
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceServiceRequest " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

  /**
   * Body is just the TLVs, each written by SnacTlv.write in container order with no count, queued
   * as subtype 5. An empty container sends an empty body.
   */
  public void serviceResponse(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, TLV tlvmap) {
    Log.log(MODULE, Log.DB1, "writing serviceServiceResponse SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      // Elements must be SnacTlv; anything else raises ClassCastException, which the IOException
      // catch does not handle.
      for (int i = 0; i < tlvmap.size(); i++) {
        ((SnacTlv)tlvmap.elementAt(i)).write(obuf.d);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 5, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceServiceResponse " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * No body bytes are read, so there is no try block. An IOException thrown by a listener passes
   * out through the declared throws clause instead of closing the socket.
   */
  private void decodeRateParamsQuery(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceRateParamsQuery SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    int handled = initHandledState();
    if (defaultListener != null) {
      handled = updateHandledState(handled,
          defaultListener.serviceRateParamsQuery(sock, opaqueListenerData,
          header.reqID, handled)
      );
    }
    // Putting proceed in the loop condition ends the loop the moment it is false, matching the
    // early return used by the decoders that read a body.
    for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size()) &&
        proceed(handled); i++) {
      ServiceHostListener flapHandler = (ServiceHostListener)flapHandlers.
          elementAt(i);
      if (flapHandler == defaultListener) {
        continue;
      }
      handled = updateHandledState(handled,
          flapHandler.serviceRateParamsQuery(sock, opaqueListenerData,
          header.reqID, handled)
      );
    }
  }

//	parameters:  int  rateClasses
//	parameters:  Vector  rateParams
//	parameters:  Vector  rateClassMemberships

  public void rateParamsReply(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int rateClasses, Vector rateParams,
      Vector rateClassMemberships) {
    // The count is written first as a short, then up to rateClasses parameter blocks, then up to
    // rateClasses membership blocks. Each loop is bounded by both the count and the Vector size.
    // For example, with rateClasses 3, five params and two memberships, the body holds the short
    // 3, three parameter blocks and two membership blocks.
    Log.log(MODULE, Log.DB1, "writing serviceRateParamsReply SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      obuf.d.writeShort(rateClasses);
      for (int k = 0; (k < rateClasses) && (k < rateParams.size()); k++) {
        ((SnacRateParameters)rateParams.elementAt(k)).write(obuf.d);
      }
      for (int k = 0; (k < rateClasses) && (k < rateClassMemberships.size());
          k++) {
        ((SnacRateClassMembers)rateClassMemberships.elementAt(k)).write(obuf.d);
      }
      // Queued as subtype 7, the reply paired with the query decoded under subtype 6.
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 7, null, obuf.bytes()
          );
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceRateParamsReply " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * Body is a plain array of 2-byte unsigned rate class ids, with the length taken from
   * available(). For example, 6 bytes give 3 ids; 7 bytes also give 3 ids, and the trailing byte
   * is left unread.
   */
  private void decodeRateAddParamSub(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceRateAddParamSub SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      int l = d.available();
      // More than 8192 available bytes throws read overflow. The catch then closes the socket
      // before any listener is called.
      if (l > 8192) {
        throw new IOException("read overflow");
      }
      if (l / 2 < 0) {
        throw new IOException("read underflow");
      }
      // The array length is l / 2 because each id takes two bytes; an empty body gives a
      // zero-length array that is still passed to the listeners.
      int[] rateClasses = new int[l / 2];
      for (int i = 0; i < l / 2; i++) {
        rateClasses[i] = d.readUnsignedShort();
      }
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.serviceRateAddParamSub(sock, opaqueListenerData,
            header.reqID, handled, rateClasses)
        );
      }
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.serviceRateAddParamSub(sock, opaqueListenerData,
            header.reqID, handled, rateClasses)
        );
      }
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceRateAddParamSub " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

  /**
   * Same layout and limits as decodeRateAddParamSub; only the listener method differs.
   */
  private void decodeRateDelParamSub(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceRateDelParamSub SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      int l = d.available();
      if (l > 8192) {
        throw new IOException("read overflow");
      }
      if (l / 2 < 0) {
        throw new IOException("read underflow");
      }
      int[] rateClasses = new int[l / 2];
      for (int i = 0; i < l / 2; i++) {
        rateClasses[i] = d.readUnsignedShort();
      }
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.serviceRateDelParamSub(sock, opaqueListenerData,
            header.reqID, handled, rateClasses)
        );
      }
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.serviceRateDelParamSub(sock, opaqueListenerData,
            header.reqID, handled, rateClasses)
        );
      }
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceRateDelParamSub " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

//	parameters:  int  rateClasses
//	parameters:  Vector  rateParams

  public void rateParamChange(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int rateClasses, Vector rateParams) {
    // Unlike rateParamsReply, every element of rateParams is written whatever rateClasses says,
    // and the count short is written exactly as given. The body is queued as subtype 10.
    Log.log(MODULE, Log.DB1, "writing serviceRateParamChange SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      obuf.d.writeShort(rateClasses);
      for (int i = 0; i < rateParams.size(); i++) {
        ((SnacRateParameters)rateParams.elementAt(i)).write(obuf.d);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 10, null, obuf.bytes()
          );
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceRateParamChange " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

//	parameters:  int[]  snacFamilies

  public void pause(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int[] snacFamilies) {
    // Same layout and 8192-byte cap as hostOnline: each family is written as a 2-byte short, at
    // most 4096 entries are allowed, and the body is queued as subtype 11.
    Log.log(MODULE, Log.DB1, "writing servicePause SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      if (snacFamilies.length * 2 < 0) {
        throw new IOException("write underflow");
      }
      if (snacFamilies.length * 2 > 8192) {
        throw new IOException("write overflow");
      }
      for (int i = 0; i < snacFamilies.length; i++) {
        obuf.d.writeShort(snacFamilies[i]);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 11, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in servicePause " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * Reads the same shape that pause writes: 2-byte unsigned values filling the body, capped at
   * 8192 bytes. An empty body reaches the listeners as an empty array.
   */
  private void decodePauseAck(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got servicePauseAck SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      int l = d.available();
      if (l > 8192) {
        throw new IOException("read overflow");
      }
      if (l / 2 < 0) {
        throw new IOException("read underflow");
      }
      int[] snacFamilies = new int[l / 2];
      for (int i = 0; i < l / 2; i++) {
        snacFamilies[i] = d.readUnsignedShort();
      }
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.servicePauseAck(sock, opaqueListenerData,
            header.reqID, handled, snacFamilies)
        );
      }
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.servicePauseAck(sock, opaqueListenerData,
            header.reqID, handled, snacFamilies)
        );
      }
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in servicePauseAck " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

//	parameters:  int[]  snacFamilies

  public void resume(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int[] snacFamilies) {
    // Identical to pause except that it is queued as subtype 13.
    Log.log(MODULE, Log.DB1, "writing serviceResume SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      if (snacFamilies.length * 2 < 0) {
        throw new IOException("write underflow");
      }
      if (snacFamilies.length * 2 > 8192) {
        throw new IOException("write overflow");
      }
      for (int i = 0; i < snacFamilies.length; i++) {
        obuf.d.writeShort(snacFamilies[i]);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 13, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceResume " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * No body is read; listeners receive only the request id and the handled state.
   */
  private void decodeNickInfoQuery(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceNickInfoQuery SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    int handled = initHandledState();
    if (defaultListener != null) {
      handled = updateHandledState(handled,
          defaultListener.serviceNickInfoQuery(sock, opaqueListenerData,
          header.reqID, handled)
      );
    }
    for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size()) &&
        proceed(handled); i++) {
      ServiceHostListener flapHandler = (ServiceHostListener)flapHandlers.
          elementAt(i);
      if (flapHandler == defaultListener) {
        continue;
      }
      handled = updateHandledState(handled,
          flapHandler.serviceNickInfoQuery(sock, opaqueListenerData,
          header.reqID, handled)
      );
    }
  }

//	parameters:  SnacNicknameWinfo  nickWinfo

  public void nickInfoReply(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, SnacNicknameWinfo nickWinfo) {
    // The whole body is whatever nickWinfo.write produces, queued as subtype 15. A null nickWinfo
    // throws NullPointerException, which the catch does not handle.
    Log.log(MODULE, Log.DB1, "writing serviceNickInfoReply SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      nickWinfo.write(obuf.d);
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 15, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceNickInfoReply " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

//	parameters:  int  evilLevel
//	parameters:  Vector  nickWinfos

  public void evilNotification(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int evilLevel, Vector nickWinfos) {
    // Body is the 2-byte evilLevel followed by each SnacNicknameWinfo back to back, with no entry
    // count. The body is queued as subtype 16.
    Log.log(MODULE, Log.DB1, "writing serviceEvilNotification SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      obuf.d.writeShort(evilLevel);
      for (int i = 0; i < nickWinfos.size(); i++) {
        ((SnacNicknameWinfo)nickWinfos.elementAt(i)).write(obuf.d);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 16, null, obuf.bytes()
          );
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceEvilNotification " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  private void decodeIdleNotification(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    // Only the value read by JUtil.readU32 is taken and held in a long; any bytes after it are not
    // read. A body too short for it ends in the IOException catch.
    Log.log(MODULE, Log.DB1, "got serviceIdleNotification SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      long idleSeconds = JUtil.readU32(d);
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.serviceIdleNotification(sock, opaqueListenerData,
            header.reqID, handled, idleSeconds)
        );
      }
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.serviceIdleNotification(sock, opaqueListenerData,
            header.reqID, handled, idleSeconds)
        );
      }
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceIdleNotification " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

//	parameters:  int  snacFamilies
//	parameters:  int[]  groups
//	parameters:  TLV  moreTlvmap

  public void migrateGroups(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int snacFamilies, int[] groups, TLV moreTlvmap
      ) {
    // Body layout is the snacFamilies short, then one short per group, then the TLVs from
    // moreTlvmap. The body is queued as subtype 18.
    Log.log(MODULE, Log.DB1, "writing serviceMigrateGroups SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      obuf.d.writeShort(snacFamilies);
      // Together the two checks require groups.length * 2 to equal snacFamilies exactly. With
      // snacFamilies 6, three groups pass, two throw write underflow and four throw write
      // overflow. The leading short is already in obuf by then, but the throw skips queueOutput,
      // so nothing is sent.
      if (groups.length * 2 < snacFamilies) {
        throw new IOException("write underflow");
      }
      if (groups.length * 2 > snacFamilies) {
        throw new IOException("write overflow");
      }
      for (int i = 0; i < groups.length; i++) {
        obuf.d.writeShort(groups[i]);
      }
      for (int i = 0; i < moreTlvmap.size(); i++) {
        ((SnacTlv)moreTlvmap.elementAt(i)).write(obuf.d);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 18, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceMigrateGroups " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

//	parameters:  int  motdType
//	parameters:  TLV  moreTlvmap

  public void motd(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, int motdType, TLV moreTlvmap) {
    // Body is the 2-byte motdType followed by the TLVs of moreTlvmap in order. The body is queued
    // as subtype 19.
    Log.log(MODULE, Log.DB1, "writing serviceMotd SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      obuf.d.writeShort(motdType);
      for (int i = 0; i < moreTlvmap.size(); i++) {
        ((SnacTlv)moreTlvmap.elementAt(i)).write(obuf.d);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 19, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceMotd " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  private void decodeSetPrivacyFlags(FLAPSock sock, SNACHeader header,
      DataInputStream d, Listener listener, Object opaqueListenerData,
      Vector flapHandlers)
      throws IOException {
    // At least 4 bytes must be available, otherwise read underflow closes the socket. Exactly 4
    // raw bytes go to the listeners as an array, and any further bytes are not read.
    Log.log(MODULE, Log.DB1, "got serviceSetPrivacyFlags SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    try {
      if (d.available() < 4) {
        throw new IOException("read underflow");
      }
      byte[] flags = new byte[4];
      d.read(flags, 0, 4);
      int handled = initHandledState();
      if (defaultListener != null) {
        handled = updateHandledState(handled,
            defaultListener.serviceSetPrivacyFlags(sock, opaqueListenerData,
            header.reqID, handled, flags)
        );
      }
      for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size());
          i++) {
        if (proceed(handled) == false) {
          return;
        }
        ServiceHostListener flapHandler =
            (ServiceHostListener)flapHandlers.elementAt(i);
        if (flapHandler == defaultListener) {
          continue;
        }
        handled = updateHandledState(handled,
            flapHandler.serviceSetPrivacyFlags(sock, opaqueListenerData,
            header.reqID, handled, flags)
        );
      }
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceSetPrivacyFlags " + ex.getMessage(), ex);
      sock.close("problems reading from server", 23);
    }
  }

//	parameters:  TLV  urls

  public void wellKnownUrls(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData, TLV urls) {
    // Same layout as serviceResponse, just the TLVs with no prefix, queued as subtype 21.
    Log.log(MODULE, Log.DB1, "writing serviceWellKnownUrls SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      for (int i = 0; i < urls.size(); i++) {
        ((SnacTlv)urls.elementAt(i)).write(obuf.d);
      }
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 21, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceWellKnownUrls " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * Writes nothing into the buffer before queueing. The catch is needed because queueOutput itself
   * is declared to throw IOException; the empty try contains nothing else that could throw it.
   */
  public void noop(FLAPSock sock, ServiceHostListener listener,
      Object opaqueListenerData) {
    Log.log(MODULE, Log.DB1, "writing serviceNoop SNAC");
    OutputBuffer obuf = new OutputBuffer(100);
    try {
      dispatcher.queueOutput(sock, listener, opaqueListenerData,
          1, 22, null, obuf.bytes());
    } catch (IOException ex) {
      ErrorMgr.warn("Service",
          "got IOException in serviceNoop " + ex.getMessage(), ex);
      sock.close("problems writing to server", 28);
    }
  }

  /**
   * Subtype 22 is both received here and sent by noop. No body is read, and the listeners get only
   * the request id and handled state.
   */
  private void decodeNoop(FLAPSock sock, SNACHeader header, DataInputStream d,
      Listener listener, Object opaqueListenerData, Vector flapHandlers)
      throws IOException {
    Log.log(MODULE, Log.DB1, "got serviceNoop SNAC");
    ServiceHostListener defaultListener = (ServiceHostListener)listener;
    int handled = initHandledState();
    if (defaultListener != null) {
      handled = updateHandledState(handled,
          defaultListener.serviceNoop(sock, opaqueListenerData,
          header.reqID, handled)
      );
    }
    for (int i = 0; (flapHandlers != null) && (i < flapHandlers.size()) &&
        proceed(handled); i++) {
      ServiceHostListener flapHandler = (ServiceHostListener)flapHandlers.
          elementAt(i);
      if (flapHandler == defaultListener) {
        continue;
      }
      handled = updateHandledState(handled,
          flapHandler.serviceNoop(sock, opaqueListenerData,
          header.reqID, handled)
      );
    }
  }

  /**
   * Entry point for a packet whose header is already parsed. Subtype 1 goes to the inherited
   * decodeSnacError, and the subtypes this class only writes (3, 5, 7, 10, 11, 13, 15, 16, 18, 19,
   * 21) are not in the chain, so receiving one falls to the final branch.
   */
  public void decodeSNAC(FLAPSock sock, SNACHeader header, DataInputStream d,
      Listener listener, Object opaqueListenerData, Vector flapHandlers)
      throws IOException {
    if (header.subtype == 1) {
      decodeSnacError(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 2) {
      decodeClientOnline(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 4) {
      decodeServiceRequest(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 6) {
      decodeRateParamsQuery(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 8) {
      decodeRateAddParamSub(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 9) {
      decodeRateDelParamSub(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 12) {
      decodePauseAck(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 14) {
      decodeNickInfoQuery(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 17) {
      decodeIdleNotification(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 20) {
      decodeSetPrivacyFlags(sock, header, d, listener, opaqueListenerData,
          flapHandlers);
    } else if (header.subtype == 22) {
      decodeNoop(sock, header, d, listener, opaqueListenerData, flapHandlers);
    } else {
      // An unknown subtype is not skipped: its body is left unread, a warning is logged and the
      // whole socket is closed with code 23.
      ErrorMgr.warn("Service",
          " got unrecognized SNAC " + header + " ignoring");
      sock.close("server sending bad data", 23);
    }
  }

}
