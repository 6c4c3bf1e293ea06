/*
 * Encodes and decodes family 9 messages that manage rights, a group permit mask, and permit and
 * deny lists of nicknames. Each outgoing method writes its body into an OutputBuffer and queues it
 * with the dispatcher under its own subtype, 2 or 4 to 8. decodeSNAC routes incoming subtypes 1, 3
 * and 9 to decoders that parse the body and notify the default listener, then each listener in
 * omit until proceed(retval) returns false. Any IOException while building or parsing a message
 * logs a warning and closes the socket, with a different reason for writes and for reads.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class BosHandler extends SnacHandler {

  private static final String MODULE = "SNAC";

  public BosHandler( DispatcherListener disp ) {
    // Registering for family 9 makes the dispatcher pass that family's incoming SNACs to
    // decodeSNAC.
    dispatcher = disp;
    dispatcher.registerSNACHandler(9,1,this);
  }

  public void rightsQuery( FLAPSock sock, BosListener from_listener,
  Object handback ) {
    Log.log(MODULE,Log.DB1,"writing bosRightsQuery SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // Nothing is written to ob, so the query is queued with an empty body.
      dispatcher.queueOutput(sock,from_listener,handback,9,2,null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosRightsQuery "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  private void decodeRightsReply( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener send_by_def, Object handback, Vector omit ) throws IOException {

    Log.log(MODULE,Log.DB1,"got bosRightsReply SNAC");
    BosListener by_def = (BosListener) send_by_def;
    try {
      TLV nvp = new TLV();
      // The reply is a flat run of TLVs read until the stream is empty; a short final TLV throws
      // and is handled by the catch below, which closes the socket.
      while( d.available() > 0 )
        nvp.addElement(new SnacTlv(d));

      int retval = initHandledState();
      if( by_def!=null )
        retval = updateHandledState(retval,
          by_def.bosRightsReply(sock,handback,header.reqID,retval,nvp));
      for( int c=0;
           omit!=null && c<omit.size();
           c++ ) {
        // Stops before the next listener once the accumulated state no longer allows proceeding;
        // the default listener, if any, has already run by this point.
        if( !proceed(retval) )
          break;
        BosListener bl = (BosListener) omit.elementAt(c);
        if( bl!=by_def )
          retval = updateHandledState(retval,
            bl.bosRightsReply(sock,handback,header.reqID,retval,nvp));
      }
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosRightsReply "
        +e.getMessage(),e);
      sock.close("problems reading from server",23);
    }
  }

  public void setGroupPermitMask( FLAPSock sock, BosListener from_listener,
  Object handback, byte[] mask ) {
    Log.log(MODULE,Log.DB1,"writing bosSetGroupPermitMask SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // The mask must be exactly four bytes: a three-byte mask fails with write underflow and a
      // five-byte one with write overflow, and in either case nothing is queued and the socket is
      // closed.
      if( mask.length<4 ) throw new IOException("write underflow");
      else if( mask.length>4 ) throw new IOException("write overflow");
      ob.d.write(mask,0,mask.length);
      dispatcher.queueOutput(sock,from_listener,handback,9,4,null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosSetGroupPermitMask "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  public void addPermListEntries( FLAPSock sock, BosListener from_listener,
  Object handback, Vector nicknames ) {
    Log.log(MODULE,Log.DB1,"writing bosAddPermListEntries SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // Nicknames are written one after another with no count prefix, so an empty vector sends an
      // empty body; every element must be a SnacNickname.
      for( int c=0; c<nicknames.size(); c++ )
        ((SnacNickname) nicknames.elementAt(c)).write(ob.d);
      dispatcher.queueOutput(sock,from_listener,handback,9,5,null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosAddPermListEntries "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  public void delPermListEntries( FLAPSock sock, BosListener from_listener,
  Object handback, Vector nicknames ) {
    Log.log(MODULE,Log.DB1,"writing bosDelPermListEntries SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // Same body layout as the permit additions; only subtype 6 marks this as a removal.
      for( int c=0; c<nicknames.size(); c++ )
        ((SnacNickname) nicknames.elementAt(c)).write(ob.d);
      dispatcher.queueOutput(sock,from_listener,handback,9,6,null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosDelPermListEntries "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  public void addDenyListEntries( FLAPSock sock, BosListener from_listener,
  Object handback, Vector nicknames ) {
    Log.log(MODULE,Log.DB1,"writing bosAddDenyListEntries SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // Deny-list changes reuse the nickname layout and are told apart from permit changes only by
      // subtypes 7 and 8.
      for( int c=0; c<nicknames.size(); c++ )
        ((SnacNickname) nicknames.elementAt(c)).write(ob.d);
      dispatcher.queueOutput(sock,from_listener,handback,9,7,null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosAddDenyListEntries "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  public void delDenyListEntries( FLAPSock sock, BosListener from_listener,
  Object handback, Vector nicknames ) {
    Log.log(MODULE,Log.DB1,"writing bosDelDenyListEntries SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      for( int c=0; c<nicknames.size(); c++ )
        ((SnacNickname) nicknames.elementAt(c)).write(ob.d);
      dispatcher.queueOutput(sock,from_listener,handback,9,8,null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosDelDenyListEntries "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  private void decodeErr( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener send_by_def, Object handback, Vector omit ) throws IOException {

    Log.log(MODULE,Log.DB1,"got bosErr SNAC");
    BosListener by_def = (BosListener) send_by_def;
    try {
      // The body starts with a 16-bit code read as 0 to 65535; fewer than two bytes throws
      // EOFException, which the catch below turns into a warning and a closed socket.
      int error_code = d.readUnsignedShort();
      TLV error_tlv = new TLV();
      // Any bytes after the code are parsed as optional TLVs, so a bare code yields an empty list.
      while( d.available() > 0 )
        error_tlv.addElement(new SnacTlv(d));

      int retval = initHandledState();
      if( by_def!=null )
        retval = updateHandledState(retval,
          by_def.bosErr(sock,handback,header.reqID,retval,error_code,error_tlv));
      for( int c=0;
           omit!=null && c<omit.size();
           c++ ) {
        if( !proceed(retval) )
          break;
        BosListener bl = (BosListener) omit.elementAt(c);
        if( bl!=by_def )
          retval = updateHandledState(retval,
            bl.bosErr(sock,handback,header.reqID,retval,error_code,error_tlv));
      }
    }
    catch( IOException e ) {
      ErrorMgr.warn("Bos","got IOException in bosErr "
        +e.getMessage(),e);
      sock.close("problems reading from server",23);
    }
  }

  public void decodeSNAC( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener by_def, Object handback, Vector omit ) throws IOException {
    // Only subtypes 1, 3 and 9 are decoded here; the outgoing subtypes and any unknown value fall
    // to the else branch, which closes the socket.
    if( header.subtype==1 )
      decodeSnacError(sock,header,d,by_def,handback,omit);
    else if( header.subtype==3 )
      decodeRightsReply(sock,header,d,by_def,handback,omit);
    else if( header.subtype==9 )
      decodeErr(sock,header,d,by_def,handback,omit);
    else {
      ErrorMgr.warn("Bos"," got unrecognized "
        +"SNAC "+header+" ignoring");
      sock.close("server sending bad data",23);
    }
  }

}
/*
Bos SNAC(9)
Family 9 Subtype 1 - SNAC Error
Family 9 Subtype 2 - RightsQuery
Family 9 Subtype 3 - RightsReply
Family 9 Subtype 4 - SetGroupPermitMask
Family 9 Subtype 5 - AddPermListEntries
Family 9 Subtype 6 - DelPermListEntries
Family 9 Subtype 7 - AddDenyListEntries
Family 9 Subtype 8 - DelDenyListEntries
Family 9 Subtype 9 - Error
*/
