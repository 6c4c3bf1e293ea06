/*
 * Client side of advertisement family 5. requestAds serialises the caller's TLVs into a subtype 2
 * request and queues it through the dispatcher. decodeSNAC takes incoming family 5 data and routes
 * subtype 3 replies to decodeAds and subtype 1 to the inherited error decoder. A decoded reply
 * goes first to the default listener, then to each listener in omit, and one handled-state value
 * is threaded through the chain. Read or write failures log a warning and close the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class AdvertHandler extends SnacHandler {

  private static final String MODULE = "SNAC";

  /**
   * Registers this handler for family 5 so that incoming SNACs of that family reach decodeSNAC;
   * the dispatcher is also kept for queueOutput.
   */
  public AdvertHandler( DispatcherListener ad ) {
    dispatcher = ad;
    dispatcher.registerSNACHandler(5,1,this);
  }

  public void requestAds( FLAPSock sock, AdvertListener from_listener,
  Object handback, TLV nickname ) {
    Log.log(MODULE,Log.DB1,"writing advertRequestAds SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // Each element must be a SnacTlv, and they are written back to back in vector order, so an
      // empty TLV queues a request with an empty body.
      for( int c=0; c<nickname.size(); c++ )
        ((SnacTlv) nickname.elementAt(c)).write(ob.d);
      dispatcher.queueOutput(sock,from_listener,handback,5,2,
        null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Advert","got IOException in advertRequestAds "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  private void decodeAds( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener send_by_def, Object handback, Vector omit ) throws IOException {

    Log.log(MODULE,Log.DB1,"got advertAds SNAC");
    AdvertListener by_def = (AdvertListener) send_by_def;
    try {
      Vector blocks = new Vector();
      // Reads blocks until the stream is drained: an empty body gives an empty vector, and a
      // truncated block throws, landing in the catch below.
      while( d.available() > 0 )
        blocks.addElement(new SnacTlvBlock(d));

      int retval = initHandledState();
      if( by_def!=null )
        retval = updateHandledState(retval,
          by_def.advertAds(sock,handback,header.reqID,retval,blocks));
      for( int c=0;
           omit!=null && c<omit.size();
           c++ ) {
        if( !proceed(retval) )
          break;
        AdvertListener al = (AdvertListener) omit.elementAt(c);
        // Skips the default listener so it is not called twice when it also appears in omit.
        if( al!=by_def )
          retval = updateHandledState(retval,
            al.advertAds(sock,handback,header.reqID,retval,blocks));
      }
    }
    catch( IOException e ) {
      ErrorMgr.warn("Advert","got IOException in advertAds "+e.getMessage(),e);
      sock.close("problems reading from server",23);
    }
  }

  public void decodeSNAC( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener by_def, Object handback, Vector omit ) throws IOException {
    if( header.subtype==1 )
      decodeSnacError(sock,header,d,by_def,handback,omit);
    else if( header.subtype==3 )
      decodeAds(sock,header,d,by_def,handback,omit);
    else {
      ErrorMgr.warn("Advert"," got unrecognized "
        +"SNAC "+header+" ignoring");
      sock.close("server sending bad data",23);
    }
  }

}
/*
Advertisement SNAC(5)
Family 5 Subtype 1 - SNAC Error
Family 5 Subtype 2 - RequestAds
Family 5 Subtype 3 - Ads
*/
