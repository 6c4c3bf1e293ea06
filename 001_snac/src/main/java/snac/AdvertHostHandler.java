/*
 * Server side of advertisement family 5, the mirror of AdvertHandler. decodeSNAC decodes an
 * incoming subtype 2 request into a TLV of SnacTlv entries and hands it to the default listener,
 * then to the omit listeners. ads writes a vector of SnacTlvBlock values as a subtype 3 reply
 * through the dispatcher. Subtype 1 goes to the inherited error decoder, and any other subtype
 * closes the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class AdvertHostHandler extends SnacHandler {

  private static final String MODULE = "SNAC";

  public AdvertHostHandler( DispatcherListener ad ) {
    dispatcher = ad;
    dispatcher.registerSNACHandler(5,1,this);
  }

  private void decodeRequestAds( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener send_by_def, Object handback, Vector omit ) throws IOException {

    Log.log(MODULE,Log.DB1,"got advertRequestAds SNAC");
    AdvertHostListener by_def = (AdvertHostListener) send_by_def;
    try {
      TLV nickname = new TLV();
      // Collects TLVs until no bytes remain; a request with no body yields an empty TLV, which the
      // listeners still receive.
      while( d.available() > 0 )
        nickname.addElement(new SnacTlv(d));

      int retval = initHandledState();
      if( by_def!=null )
        retval = updateHandledState(retval,
          by_def.advertRequestAds(sock,handback,header.reqID,retval,nickname));
      for( int c=0;
           omit!=null && c<omit.size();
           c++ ) {
        // The state built by earlier listeners is checked before each further call, so delivery
        // ends once proceed(retval) returns false.
        if( !proceed(retval) )
          break;
        AdvertHostListener al = (AdvertHostListener) omit.elementAt(c);
        if( al!=by_def )
          retval = updateHandledState(retval,
            al.advertRequestAds(sock,handback,header.reqID,retval,nickname));
      }
    }
    catch( IOException e ) {
      ErrorMgr.warn("Advert",
        "got IOException in advertRequestAds "+e.getMessage(),e);
      sock.close("problems reading from server",23);
    }
  }

  public void ads( FLAPSock sock, AdvertHostListener from_listener,
  Object handback, Vector blocks ) {
    Log.log(MODULE,Log.DB1,"writing advertAds SNAC");
    OutputBuffer ob = new OutputBuffer(100);
    try {
      // Blocks are written in vector order with nothing between them, so the receiving decodeAds
      // can read them back until the stream ends.
      for( int c=0; c<blocks.size(); c++ )
        ((SnacTlvBlock) blocks.elementAt(c)).write(ob.d);
      dispatcher.queueOutput(sock,from_listener,handback,5,3,
        null,ob.bytes());
    }
    catch( IOException e ) {
      ErrorMgr.warn("Advert","got IOException in advertAds "
        +e.getMessage(),e);
      sock.close("problems writing to server",28);
    }
  }

  public void decodeSNAC( FLAPSock sock, SNACHeader header,
  DataInputStream d,
  Listener by_def, Object handback, Vector omit ) throws IOException {
    if( header.subtype==1 )
      decodeSnacError(sock,header,d,by_def,handback,omit);
    else if( header.subtype==2 )
      decodeRequestAds(sock,header,d,by_def,handback,omit);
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
