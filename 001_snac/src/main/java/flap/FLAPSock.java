package flap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import proxy.ProxyConnector;
import proxy.ProxyConnectorException;

import snac.SnacConstants;
import snac.TLV;

import uiutil.ErrorMgr;

import util.InputBuffer;
import util.JUtil;
import util.Log;
import util.OutputBuffer;
import util.Timer;
import util.TimerListener;

// a connection between a client and the server

public class FLAPSock implements Runnable, SnacConstants, TimerListener {
  private static String MODULE = "FLAP";
  private static byte START_MARKER = 0x2a;

  private boolean debugging = true;         // print lots of debugging messages

  // return values from the sendXXX methods
  public static int OK = 0;
  public static int DATA_TOO_LARGE = 1;     // msg payload is too big for flap
  public static int CANT_WRITE = 2;         // can't write to connection; see dbg()
  public static int BAD_DATA = 3;           // data is malformed
  public static int CONNECTION_CLOSED = 4;  // can't write because connection's dead (might happen on an
                                            // exception from the IO system, or because we failed b4)
  
  // FLAP message types
  private static int SIGNON = 1;
  private static int DATA = 2;
  private static int ERROR = 3;
  private static int SIGNOFF = 4;

  private static int PROTOCOL_VERSION_NUM = 1;
  private static byte[] PROTOCOL_VERSION = null;
  private static int MAX_SEQ_NO = 0xffff;
  private static int FLAP_HEADER_LEN = 6;  // 1 byte start, 1 byte type, 2 bytes seq#, 2 bytes length
  private static int MAX_FLAP_DATA_SIZE = 0xfff9;  // largest payload that fits with the header in 0xffff bytes
  private static int MAX_RETRIES = 3;       // max # of times to try to connect to a server

  private static int FLAP_OPEN_NEEDED = -2;
  private static int FLAP_DISCONNECTED = -1;
  private static int FLAP_INACTIVE = 0;
  private static int FLAP_SIGNON = 1;
  private static int FLAP_ERROR = 2;
  private static int FLAP_DATA = 3;
  private static int FLAP_SIGNOFF = 4;

  private static int WAIT_FOR_SIGNON = 180000;  // # of millis we'll give the server to send sign on
  private static int SIGNON_TIMEOUT_EVENT = 0;
  private static int WAIT_FOR_DATA_OR_SIGNOFF = 20000;  // # of millis we'll wait after a sign on
                                                        // for some data [or a sign off]
  private static int DATA_OR_SIGNOFF_TIMEOUT_EVENT = 0;
  private static int MIGRATE_WINDOW = 10000;

  // variables about the connection
  private int state = FLAP_DISCONNECTED;  // a FLAP_* value
  private FLAPSockListener listener;  // listener on this FLAPSock
  private String purpose = "";        // purpose of this connection
  private String host = "";           // host machine of this connection
  private int port = -1;              // port number of this connection
  private String name = "";           // printable name (e.g. "foo@localhost:1234")
  private Socket connection;          // network connection for this FLAPSock
  private DataInputStream in;         // network data in
  private DataOutputStream out;       // network data out
  private Thread reader;              // our reading thread

  private int lastSeqNoSent = -1;     // last sequence # written
  private int lastSeqNoRecieved = -1; // last sequence # read
  private int incomingType;           // type of msg being read
  private int incomingSeqNo;          // sequence number being read
  private int incomingLen;            // length of data being read

  public long connectTime = -1L;      // when the connection was made; -1 if never.
                                      // this variable is made public so that clients can reset it
                                      // as they see fit.

  private int msgsSent;               // # of messages sent on this connection
  private int bytesSent;              // # of bytes sent
  private int msgsRecieved;           // # of messages recieved
  private int bytesRecieved;          // # of bytes recieved
  private int migrations;             // # of migrations
  private boolean signonRecieved = false;   // have we recieved signon on this flap connection?

  public Object userData;             // you can put anything you want in here

  // variables specific to migration
  private String migrationCookie;     // if set, we'll send a signon with this cookie once the new connection is up

  private boolean readThreadRunning = false;    // false once the read thread should stop
  private boolean closeExpected = false;        // when set, a close after an error is reported as a normal close
  private int numRetries;

  private ProxyConnector connector;   // the factory to create new connections

  private static void initFLAPSockClass() {
    if (PROTOCOL_VERSION == null) {
      try {
        OutputBuffer o = new OutputBuffer(4);
        o.writeInt(PROTOCOL_VERSION_NUM);
        PROTOCOL_VERSION = o.bytes();
      }
      catch (Exception e) {
        ErrorMgr.error(MODULE, "can't initialize FLAP layer");
      }
    }
  }

  public FLAPSock(FLAPSockListener l, String purpose, String host, int port, ProxyConnector connector) throws IOException {
    if (l == null) ErrorMgr.error(MODULE, "constructing FLAPSock with no listener");
    listener = l;
    this.connector = connector;
    setName(purpose, host, port);
    initFLAPSockClass();
    openConnectionWithRetry();
  }

  // create a FLAPSock, don't open a connection; this is for incoming (to us) connections
  public FLAPSock(FLAPSockListener l, String purpose, Socket uplink) throws IOException {
    if (l == null) ErrorMgr.error(MODULE, "constructing FLAPSock with no listener");
    listener = l;
    setName(purpose, "", -1);
    initFLAPSockClass();
    connection = uplink;
    // make sure that clients know about our problem
    FlapError r = setupFLAPSock();
    // Any setup failure is thrown from the constructor, so callers never get a half-open incoming
    // FLAPSock.
    if (r != null) {
      if (r.exc != null) throw r.exc;
      else throw new IOException("can't open connection");
    }
  }

  // the connection itself is opened on the read thread
  synchronized private void openConnectionWithRetry() {
    // note: state must be reset here, *before* thread switch occurs
    state = FLAP_OPEN_NEEDED;
    numRetries = 0;
    // If a reader already exists this returns without starting one; the existing thread opens the
    // connection when it next sees FLAP_OPEN_NEEDED.
    if (reader == null) {  // if a reader thread is running, don't create a new one
      reader = new Thread(this, name + " read Thread");
      readThreadRunning = true;
      reader.start();
      return;
    }
  }

  private FlapError openConnectionWithRetryInternal() {
    Log.log(MODULE, Log.DB1, "opening connection to " + host + ":" + port);

    // get the remote host name
    if ((host == null) || host.equals("*") || host.equals("")) {
      try { host = InetAddress.getLocalHost().getHostName(); }
      catch (IOException e) { host = "127.0.0.1"; }
    }

    // attempt to create socket connection
    try {
      connection = connector.makeConnection(host, port);
      // A null connection closes this FLAPSock normally, so run() stops looping instead of
      // trying the open again.
      if (connection == null) { close(); return null; }  // this happens when they cancel
    }
    catch (IOException e) {
      boolean retry = true;
      if (listener != null) retry = listener.FLAPConnectionRetry(this);
      if (retry && (numRetries < MAX_RETRIES)) {
        numRetries++;
        // sleep a multiple of 5 seconds with each try to reconnect
        try { Thread.sleep(5000 * numRetries); }
        catch (InterruptedException ignore) {}
        // Each retry recurses; the depth is bounded by MAX_RETRIES.
        return openConnectionWithRetryInternal();
      }
      if (listener != null) listener.FLAPConnectionFailed(this);
      return new FlapError("error connecting to " + host, 12, e);
    }
    catch (ProxyConnectorException pce) {
      if (listener != null) listener.FLAPConnectionFailed(this);
      switch (pce.getErrorCode()) {
        case 0:
        {
          return new FlapError("can't connect to proxy host", 24);
        }
        case 2:
        {
          return new FlapError("can't resolve address for " + host, 24);
        }
        default:
        {
          return new FlapError(pce.getMessage(), 12);
        }
      }
    }

    // don't allow incoming data until after connection's made and add'l housekeeping has been done
    FlapError r = setupFLAPSock();
    return r;
  }

  synchronized private FlapError setupFLAPSock() {
    // errors setting the socket option are ignored
    try { connection.setTcpNoDelay(false); }
    catch (SocketException e) { }

    connectTime = System.currentTimeMillis();
    closeExpected = false;

    // set up data streams
    try {
      in = new DataInputStream(connection.getInputStream());
      out = new DataOutputStream(connection.getOutputStream());
    }
    catch (IOException e) {
      return new FlapError("can't open connection", 12, e);
    }

    // start the reader
    if (reader == null) {
      reader = new Thread(this, name + " read Thread");
      readThreadRunning = true;
      reader.start();
    }

    // FLAP connection created (at least), but no one has recieved the signon yet
    state = FLAP_INACTIVE;
    signonRecieved = false;

    // inform any one who cares
    if (listener != null) listener.FLAPConnectionEstablished(this);

    // if we're migrating, send the signon here
    if (migrationCookie != null) {
      sendSignOn(migrationCookie);
      migrationCookie = null;
    }

    return null;
  }

  private void setName(String purpose, String host, int port) {
    this.purpose = purpose;
    this.host = host;
    this.port = port;
    String s;
    if (port == -1) s = "";
    else s = ":" + port;
    String h;
    // The host is compared by reference, so only the "" literal gives an empty host part; other
    // empty strings still add "@".
    if (host == "") h = "";
    else h = "@" + host;
    name = purpose + h + s;
  }

  public String toString() {
    return "FLAPSock " + name;
  }

  public String dbg() {
    String s = "";
    String t = null;
    try { t = reader.toString(); }
    catch (NullPointerException e) { t = "read thread had problems printing";}
    return "FLAPSock " + name + " state " + state + " listener " + listener +
           " connection " + connection + " in " + in + " out " + out +
           " reader " + t + " lastSeqNoSent " + lastSeqNoSent + " lastSeqNoRecieved " + lastSeqNoRecieved +
           " incomingType " + incomingType + " incomingSeqNo " + incomingSeqNo + " incomingLen " + incomingLen +
           " connectTime " + connectTime +
           " msgsSent " + msgsSent + " bytesSent " + bytesSent + " msgsRecieved " + msgsRecieved +
           " bytesRecieved " + bytesRecieved + " migrations " + migrations +
           " signonRecieved " + signonRecieved + " userData " + userData;
  }

  synchronized public void close() {
    close(null, 21);
  }

  // close the connection
  // WARNING: this method sets reader to null, so in order to try to re-open a connection,
  // you must call openConnectionWithRetry() yourself
  synchronized public void close(String r, int code) {
    // if the reason is null, then the connection died normally...most likely because we initiated it

    try {
      Log.log("in FLAPSock::close " + r);
      readThreadRunning = false;
  
      // kill off read Thread if necessary
      if (reader != null) {
        // When the reader thread itself closes, it is not stopped; it returns from run() after
        // close.
        if (reader != Thread.currentThread()) {  // so that close can use itself
          // Interrupt first so a reader sleeping between connect retries wakes up.
          reader.interrupt();  // needed since read Thread could sleep waiting for retry
          reader.stop();
        }
        // make sure openConnectionWithRetry creates a new read thread, if it's called
        reader = null;
      }
  
      state = FLAP_DISCONNECTED;
      if (listener != null) {
        if (r == null) listener.FLAPConnectionClosed(this, true, "", code);
        else listener.FLAPConnectionClosed(this, false, r, code);
        // The listener is cleared after being told, so later closes or errors never report to it
        // twice.
        listener = null;
      }
  
      // shutdown connection and streams
      if (in != null) { in.close(); in = null; }
      if (out != null) { out.close(); out = null; }
      // The streams are closed before the socket; a null connection ends here after the streams
      // are released.
      if (connection == null) return;
      connection.close();
      connection = null;
      return;
    }
    catch (IOException e) {
      ErrorMgr.error(MODULE, "close exception " + e.getMessage() + " in " + name);
    }
  }

  synchronized public void closeExpected(boolean e) { closeExpected = e; }

  // initiate a server switch
  synchronized public boolean migrate(String newHost, int newPort, String migrationCookie) {
    try {
      Log.log(MODULE, Log.DB1, "in FLAPSock::migrate");
  
      // clear the listener so it doesn't get informed of our close
      FLAPSockListener temp = listener;
      listener = null;
      Log.log("s1 " + listener);
  
      // close down the old connection
      close();
      Log.log("s2 " + listener);
  
      // reset the listener so we get our on connection established messages
      listener = temp;
  
      // reset our fields
      lastSeqNoSent = -1;
      lastSeqNoRecieved = -1;

      // set up new connection
      setName(purpose, newHost, newPort);
      migrations++;
  
      this.migrationCookie = migrationCookie;

      Log.log("s3 " + listener);
      // open up the new connection
      openConnectionWithRetry();

      Log.log("s4 " + listener);
      return true;
    }
    catch (Exception e) {
      ErrorMgr.diag(MODULE, "migration error", e);
      close("migration error", 29);
      return false;
    }
  }

  // are we disconnected (either because one end or the other errored)?
  synchronized public boolean isDisconnected() {
    if (state != FLAP_DISCONNECTED) return false;
    else return true;
  }

  // have we opened a tcp connection and not yet recieved a signon message?
  synchronized public boolean isInactive() {
    if (state != FLAP_INACTIVE) return false;
    else return true;
  }

  // is the server logged on?
  synchronized public boolean gotSignOn() {
    if (state != FLAP_SIGNON) return false;
    else return true;
  }

  // is the server logged off?
  synchronized public boolean gotSignOff() {
    if (state != FLAP_SIGNOFF) return false;
    else return true;
  }

  // have we recieved a data message successfully?
  synchronized public boolean gotData() {
    if (state != FLAP_DATA) return false;
    else return true;
  }

  // did we read an error the latest time through?
  synchronized public boolean gotError() {
    if (state != FLAP_ERROR) return false;
    else return true;
  }

  // can data be sent on this connection?
  public boolean okToSendData() {
    // Data may be sent only after a signon or data message has been received on this connection.
    if (!gotSignOn() && !gotData()) return false;
    else return true;
  }

  // new listener on this connection
  synchronized public void setListener(FLAPSockListener l) {
    if (l == null) ErrorMgr.error(MODULE, "setListener called with no listener");
    listener = l;
  }

  // get the next sequence number for outgoing messages
  private int nextSeqNo() {
    // pick a random starting sequence number
    if (lastSeqNoSent == -1)  {
      // The first sequence number is random in [0, MAX_SEQ_NO), then incremented before use, so
      // the first value sent is between 1 and MAX_SEQ_NO.
      lastSeqNoSent = (int)Math.floor(Math.random() * MAX_SEQ_NO);
    }
    lastSeqNoSent++;
    // Wraps to 0 after MAX_SEQ_NO, as updateSeqNo expects, so sent numbers stay in 0..0xffff and
    // always fit the unsigned 16-bit header field.
    if ((lastSeqNoSent > MAX_SEQ_NO) || (lastSeqNoSent < 0)) lastSeqNoSent = 0;
    return lastSeqNoSent;
  }

  // write out a FLAP header followed by some data
  synchronized private int sendFLAP(int t, int s, byte[] f, byte[] d, TLV tlvs) throws IOException {
    // can't write if connection's broken or not set up
    if (isDisconnected() || gotError() || gotSignOff()) {
      ErrorMgr.diag(MODULE, "writing to bad connection " + state + " in " + name);
      return CANT_WRITE;
    }
    // can't write unknown type
    if ((t < SIGNON) || (t > SIGNOFF)) {
      ErrorMgr.diag(MODULE, "bad type " + t + " in " + name);
      return BAD_DATA;
    }
    // make sure the packet isn't too big
    int len = 0;  // total msg (FLAP "data" section) length
    if (f != null) len += f.length;
    if (d != null) len += d.length;
    if (tlvs != null) len += tlvs.tlvVectorLength();
    // MAX_FLAP_DATA_SIZE is 0xfff9, so header plus payload never exceeds 0xffff bytes; 0xfff9 + 6
    // = 0xffff.
    if (len > MAX_FLAP_DATA_SIZE) {
      ErrorMgr.diag(MODULE, "msg too large " + len + " in " + name);
      return DATA_TOO_LARGE;
    }
    // create headers
    OutputBuffer out = new OutputBuffer(FLAP_HEADER_LEN);
    out.writeByte(START_MARKER);
    out.writeByte(t);
    out.writeShort(s);
    out.writeShort(len);  // length of following data
    // the extra data
    if (f != null) {  // msg foodgroup and msg type
      out.d.write(f, 0, f.length);
    }
    if (d != null) {
      // The wire length counts only f, d and the TLV bytes; the 6-byte header is not included, so
      // the receiver reads exactly len bytes after the header.
      out.d.write(d, 0, d.length);
    }
    if (tlvs != null) {
      tlvs.writeTlvVector(out.d);
    }

    if (debugging) Log.log(MODULE, "wrote " + (FLAP_HEADER_LEN + len) + " bytes <including " + FLAP_HEADER_LEN +
                                   " byte flap header> " + JUtil.toHexString(out.bytes()));
    // write to connection
    this.out.write(out.bytes(), 0, out.size());
    this.out.flush();
    msgsSent++;
    bytesSent += len + FLAP_HEADER_LEN;
    Log.log(MODULE, "sent type " + t + " seq " + s + " len " + len);
    return OK;
  }

  // send a signon flap with a cookie TLV
  private int sendSignOn(String cookie) {
    TLV tlvs = null;
    if (cookie != null) {
      tlvs = new TLV(0x0002);
      tlvs.addTlv(0x0006, cookie);
    }
    return sendSignOn(tlvs);
  }

  // send a signon flap with a TLV vector
  // also, it sets a 'signon timeout' timer event; if we don't recieve a signon within the time limit
  // it will kill the connection
  public int sendSignOn(TLV d) {
    try {
      // The timer is armed before sending, so the timeout also covers a signon that never gets
      // answered.
      Timer.createEvent("System", this, SIGNON_TIMEOUT_EVENT, null, WAIT_FOR_SIGNON);
      int r = sendFLAP(SIGNON, nextSeqNo(), null, PROTOCOL_VERSION, d);
      return r;
    }
    catch (IOException e) {
      ErrorMgr.diag(MODULE, "exception in sendSignOn", e);
      close("exception in sendSignOn " + e.getMessage(), 29);
      return CONNECTION_CLOSED;
    }
  }

  // send out a msg made up of a food group/type pair followed by a payload
  public int sendData(byte[] f, byte[] d) {
    try { return sendFLAP(DATA, nextSeqNo(), f, d, null); }
    catch (IOException e) {
      ErrorMgr.diag(MODULE, "exception in sendData", e);
      close("exception in sendData " + e.getMessage(), 29);
      return CONNECTION_CLOSED;
    }
  }

  public int sendData(byte[] d) { return sendData(null, d); }

  // send out error message
  public int sendError(int code, String desc) {
    try {
      // The error body is a 4-byte code followed by the description's low bytes with no length
      // prefix; the receiver takes the rest of the FLAP as the text.
      ByteArrayOutputStream bop = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bop);
      dos.writeInt(code);
      if (desc != null) dos.writeBytes(desc);
      return sendFLAP(ERROR, nextSeqNo(), null, bop.toByteArray(), null);
    }
    catch (IOException e) {
      ErrorMgr.diag(MODULE, "exception in sendError", e);
      close("exception in sendError " + e.getMessage(), 29);
      return CONNECTION_CLOSED;
    }
  }

  // send a sign off, using d as the signoff data
  public int sendSignOff(TLV d) {
    try { return sendFLAP(SIGNOFF, nextSeqNo(), null, null, d); }
    catch (IOException e) { return CONNECTION_CLOSED; }
  }

  // update sequence variables and check update's integrity
  // if sequence number isn't correct, connection is lost
  private boolean updateSeqNo() {
    // Accepts any number on the first message, then only lastSeqNoRecieved + 1; after 0xffff the
    // next valid number is 0, so a gap or repeat drops the connection.
    if ((lastSeqNoRecieved == -1) ||  // first message in connection
        (incomingSeqNo == lastSeqNoRecieved + 1) ||  // correct sequence number
        ((incomingSeqNo == 0) && (lastSeqNoRecieved == MAX_SEQ_NO)))  // wraparound
    {
      lastSeqNoRecieved = incomingSeqNo;
      return true;
    }
    else {
      return false;
    }
  }

  // grab a FLAP header out of the data stream
  private FlapError readFLAPHeader() throws IOException {
    // can't read if there's an error or connection's broken
    if (isDisconnected() || gotError() || gotSignOff()) {
      return new FlapError("reading header from bad connection " +  state, 22);
    }
    int b = -1;
    // Compared as a signed byte; START_MARKER is 0x2a, which is positive, so no mask is needed
    // here.
    b = in.readByte();

    // check for bogus data
    if (b != START_MARKER) {
      dump();
      return new FlapError("bad start marker 0x" + Integer.toHexString(b), 22);
    }
    // readByte is signed, so masking with 0xff turns a type byte like 0xfe into 254 rather than
    // -2.
    incomingType = (int)(in.readByte()) & 0xff;    // byte is signed, we want unsigned
    incomingSeqNo = (int)(in.readUnsignedShort());
    incomingLen = (int)(in.readUnsignedShort());
    Log.log(MODULE, "read header type " + incomingType + " seq " + incomingSeqNo + " len " + incomingLen);
    return null;
  }

  // dump data to help figure out why we cant read a flap
  private void dump() {
    String c = "FLAP DUMP " + dbg();
    try {
      byte b = in.readByte();
      // readByte never returns -1 at end of stream; it throws EOFException, which ends this loop
      // through the catch below.
      while (b != -1) {
        c += (Integer.toHexString(((int)b)&0xff)) + " ";
        b = in.readByte();
      }
    }
    catch (IOException f) {}
    Log.log(c);
  }

  // read a single FLAP: header, then its data, then hand it to the matching handler
  private FlapError readFLAP() {
    // read flap header
    try {
      FlapError r = readFLAPHeader();
      if (r != null) return r;
    }
    catch (IOException e) {
      return new FlapError("dropped network connection", 22, e);
    }

    // The state is checked again after the header read, since a timer event or close may have
    // changed it while this thread was blocked.
    if (isDisconnected() || gotError() || gotSignOff()) {
      return new FlapError("reading from bad connection " + state, 29);
    }

    if ((incomingType < SIGNON) || (incomingType > SIGNOFF)) {
      return new FlapError("read bad flap type " + incomingType, 22);
    }

    // until we get a sign on message, don't allow anyone to send anything other
    // than a SIGNOFF
    if (!signonRecieved && (incomingType != SIGNON) && (incomingType != SIGNOFF)) {
      dump();
      return new FlapError("msg " + incomingType + " recieved before signon", 22);
    }

    // only one sign on msg per connection
    if (signonRecieved && (incomingType == SIGNON)) {
      return new FlapError("duplicate signon recieved", 22);
    }

    // check for seq no
    if (!updateSeqNo()) {
      return new FlapError("read bad sequence number " + incomingSeqNo, 22);
    }
    // read new data
    if ((incomingLen < 0) || (incomingLen > MAX_FLAP_DATA_SIZE)) {
      return new FlapError("read bad flap length " + incomingLen, 22);
    }
    msgsRecieved++;
    try {
      byte[] rawdata = new byte[incomingLen];
      // make sure we read all of flap data, or else that remaining unread data will
      // be interpreted by us as part of the next flap
      int bytesread = 0;
      int read;
      // A single read may return fewer bytes than asked; looping until incomingLen bytes arrive
      // keeps the stream aligned on the next FLAP start marker.
      while (bytesread < incomingLen) {
        read = (int)in.read(rawdata, bytesread, incomingLen - bytesread);
        // End of stream inside a FLAP body ends the connection instead of handing a short payload
        // to a handler.
        if (read == -1) return new FlapError("unexpected EOF", 22);
        bytesread += read;
      }
      InputBuffer b = new InputBuffer(rawdata);

      bytesRecieved += (FLAP_HEADER_LEN + incomingLen);
      if (debugging) Log.log(MODULE, "read " + incomingLen + " bytes <not including " + FLAP_HEADER_LEN +
                               " byte flap header> " + JUtil.toHexString(b.bytes()));

      if (incomingType == SIGNON) return handleSignOnFLAP(b);
      else if (incomingType == DATA) return handleDataFLAP(b);
      else if (incomingType == ERROR) return handleErrorFLAP(b);
      else if (incomingType == SIGNOFF) return handleSignOffFLAP(b);

      return new FlapError("read bad flap type " + incomingType, 22);
    }
    catch (IOException e) {
      return new FlapError("lost connection", 29, e);
    }
  }

  synchronized private FlapError handleSignOnFLAP(InputBuffer b) throws IOException {
    Log.log(MODULE, Log.DB1, "handleSignOn");

    // get protocol version; versions are ordered.
    if (b.available() < 4) return new FlapError("signon flap too small " + b.available(), 22);
    long version = JUtil.readU32(b.d);

    Log.log(MODULE, "incoming FLAP version " + version);

    // A peer with a higher version number is refused; lower or equal versions are accepted, since
    // versions are ordered.
    if (version > PROTOCOL_VERSION_NUM) {
      return new FlapError("read bad flap version " + version, 22);
    }

    // get TLVs
    TLV tlvs = new TLV();
    tlvs.readTlvVector(b.d, b.available());
    // The TLV vector must consume the whole body; leftover bytes mean malformed signon data.
    if (b.available() != 0) {
      return new FlapError("read too much signon data, " + b.available(), 22);
    }
    state = FLAP_SIGNON;
    signonRecieved = true;
    // close the connection if no data or signoff follows in time
    Timer.createEvent("System", this, DATA_OR_SIGNOFF_TIMEOUT_EVENT, null, WAIT_FOR_DATA_OR_SIGNOFF);

    if (listener != null) listener.FLAPSignOn(this, tlvs);
    Log.log("done");
    return null;
  }

  // synchronized because the state of our connection may change between when we are
  // scheduled and event time
  synchronized public void timerEvent(String dest, int tid, Object data) {
    // Both event ids are 0, so tid does not tell the two timers apart; the state test decides
    // which timeout applies.
    if ((tid == SIGNON_TIMEOUT_EVENT) && (state == FLAP_INACTIVE)) {
      // Timeouts close the connection only while a listener is set.
      if (listener != null) {
        listener.FLAPSignOnTimeout(this);
        close("timeout waiting for signon", 29);
      }
    }
    else if ((tid == DATA_OR_SIGNOFF_TIMEOUT_EVENT) && (state == FLAP_SIGNON)) {
      if (listener != null) {
        listener.FLAPDataOrSignOffTimeout(this);
        close("timeout waiting for data or signoff", 29);
      }
    }
  }

  synchronized private FlapError handleDataFLAP(InputBuffer b) throws IOException {
    // give the whole thing to the client
    byte[] allData = b.bytes();
    state = FLAP_DATA;
    if (listener != null) listener.FLAPData(this, allData);
    return null;
  }

  synchronized private FlapError handleErrorFLAP(InputBuffer b) throws IOException {
    if (b.available() < 4) return new FlapError("error flap too small " + b.available(), 22);
    long errorCode = JUtil.readU32(b.d);

    // get description, if it exists
    String desc = "";
    if (b.available() > 0) {
      byte[] rawdesc = new byte[b.available()];
      b.d.read(rawdesc, 0, b.available());
      desc = new String(rawdesc);
    }
    state = FLAP_ERROR;
    if (listener != null) listener.FLAPError(this, errorCode, desc);
    // An error FLAP is reported to the listener and then also returned as a FlapError, so run()
    // closes the connection.
    return new FlapError("got error flap " + errorCode + " " + desc, 29);
  }

  synchronized private FlapError handleSignOffFLAP(InputBuffer b) throws IOException {
    Log.log(MODULE, Log.DB1, "handle signOff");
    
    // get TLVs
    TLV tlvs = new TLV();
    tlvs.readTlvVector(b.d, b.available());
    if (b.available() != 0) {
      return new FlapError("unexpected data in signoff " + b.available(), 22);
    }

    // repeat back what we recieve
    sendSignOff(null);

    state = FLAP_SIGNOFF;
    if (listener != null) listener.FLAPSignOff(this, tlvs);

    // close the true connection
    close();
    return null;
  }

  // this thread exists for the duration of the connection: it opens the connection
  // if needed, then reads flaps until an error occurs or the connection is closed
  public void run () {
    FlapError e;
    while (readThreadRunning) {
      e = null;
      if (state == FLAP_OPEN_NEEDED) e = openConnectionWithRetryInternal();
      else if (isDisconnected()) break;
      else e = readFLAP();

      // e is non-null only when there was an error, in which case we need to close our
      // connection or we will repeat endlessly in that error condition.
      if (e != null) {
        // When closeExpected is set, the error is reported as a normal close with code 21 instead
        // of its own reason.
        if (!closeExpected) close(e.msg, e.reason);
        else close();
        // The thread returns after any error; the connection is reopened only through
        // openConnectionWithRetry, which starts a new reader.
        return;
      }
    }
  }
}
