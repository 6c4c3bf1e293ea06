/*
 * Base class for decoding incoming SNAC messages. Each subclass implements decodeSNAC and routes
 * on the header subtype. Shared helpers here decode an incoming error SNAC, send an outgoing one
 * through the dispatcher, and pass a decoded message to a primary listener and then to a list of
 * extra listeners. Each listener returns a handled state. The states are merged so that the
 * highest of 0, 1 and 2 wins, and the fan-out stops once the merged state reaches 2.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public abstract class SnacHandler implements ListenerConstants
{
    private static final String module = "SNAC";

    /**
     * Dispatcher that snacError queues output on. It is package-private and subclasses assign it
     * in their constructor, so it is null until one does.
     */
    DispatcherListener dispatcher;

    /**
     * Returns null for null input. Otherwise the bytes are decoded with the platform default
     * charset, and characters at or below space, NUL included, are trimmed from both ends.
     */
    public static String stringFromByteArray(byte[] boid)
    {
        if (boid == null)
            return null;

        String s = new String(boid);
        return s.trim();
    }

    public abstract void decodeSNAC(FLAPSock s, SNACHeader data,
                                    DataInputStream ds, Listener l,
                                    Object id, Vector moreListeners)
        throws IOException;

    public String toString()
    {
        return getClass().getName();
    }
    
    public void decodeSnacError(FLAPSock s, SNACHeader data,
                                DataInputStream ds, Listener l,
                                Object id, Vector moreListeners)
        throws IOException
    {
        Log.log(module, Log.INFO, "got ERROR SNAC");
        // The body is a 2-byte unsigned error code followed by all bytes still available, read as
        // one TLV list.
        int errorCode = ds.readUnsignedShort();
        TLV tlv = new TLV();
        tlv.readTlvVector(ds, (int)ds.available());
        
        int handledState = initHandledState();

        // The primary listener is asked first, and its answer seeds the state that the extra
        // listeners see.
        if (l != null)
            handledState = updateHandledState(handledState,
                                              l.snacError(s, id, data.reqID,
                                                          handledState,
                                                          errorCode, tlv));
    
        for (int i = 0;
             moreListeners != null &&
                 i < moreListeners.size() &&
                 proceed(handledState);
             i++)
        {
            Listener lis = (Listener)moreListeners.elementAt(i);
            // This identity check stops the primary listener from being called twice when it also
            // appears in moreListeners.
            if (lis != l)
                handledState = updateHandledState(handledState,
                                                  lis.snacError(s, id,
                                                                data.reqID,
                                                                handledState,
                                                                errorCode,
                                                                tlv));
        }
    }

    public void snacError(FLAPSock s, Listener l, Object id, ReqID reqID,
                          int errorCode, TLV tlvs)
    {
        Log.log(module, Log.INFO, "writing snacError SNAC");

        OutputBuffer buf = new OutputBuffer(100);
        try
        {
            buf.writeShort(errorCode);
            tlvs.writeTlvVector(buf);
            
            // An IOException here is only logged as a warning, so the error SNAC is not queued and
            // the caller gets no signal.
            dispatcher.queueOutput(s, l, id,
                                   1,
                                   1,
                                   null, buf.bytes());
        }
        catch (IOException e)
        {
            ErrorMgr.warn("SnacHandler",
                          "got IOException in snacError " + e.getMessage());
        }
    }

    public int initHandledState()
    {
        return 0;
    }

    // state 2 wins over 1, and 1 wins over 0
    public int updateHandledState(int h1, int h2)
    {
        // Example: (1, 0) gives 1 and (1, 2) gives 2. Any value other than 1 or 2 counts as 0, so
        // (3, 0) gives 0.
        if (h1 == 2 || h2 == 2)
            return 2;

        if (h1 == 1 || h2 == 1)
            return 1;

        return 0;        
    }

    // state 2 stops passing the SNAC on to further listeners
    public boolean proceed(int handledState)
    {
        if (handledState == 2)
            return false;
        else
            return true;
    }
}
