/*
 * Decodes incoming SNACs for one group and sends report events through the dispatcher. The
 * constructor registers the handler with the dispatcher. decodeSNAC then routes subtype 1 to the
 * shared error decoder, subtype 2 to the minimum-report-interval decoder and subtype 4 to the
 * acknowledgement decoder. Both private decoders pass the result to the primary listener and then
 * to the extra listeners until the merged state reaches 2. An unknown subtype, or a failed read of
 * the interval, closes the socket.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class StatsHandler extends SnacHandler
{
    private static final String module = "SNAC";

    /**
     * Registration happens here, so the handler receives SNACs as soon as it is built. A null
     * dispatcher throws NullPointerException.
     */
    public StatsHandler(DispatcherListener p_dispatcher)
    {
        dispatcher = p_dispatcher;
        dispatcher.registerSNACHandler(11,
                                       1,
                                       this);
    }
    
    private void decodeSetMinReportInterval(FLAPSock s, SNACHeader data,
                                            DataInputStream ds, Listener l,
                                            Object id, Vector moreListeners)
          throws IOException
    {
        Log.log(module, Log.DB1, "got statsSetMinReportInterval SNAC");

        // Listeners must be StatsListener instances. Any other Listener type, here or in
        // moreListeners, throws ClassCastException.
        StatsListener lis = (StatsListener)l;

        try
        {
            // The body is a single unsigned 16-bit interval. For example, bytes 00 3C give 60.
            int minInterval = ds.readUnsignedShort();
            
            int handledState = initHandledState();

            if (lis != null)
                handledState =
                    updateHandledState(handledState,
                                       ((StatsListener)l).
                                       statsSetMinReportInterval(s, id,
                                                                 data.reqID,
                                                                 handledState,
                                                                 minInterval));
            
            for (int i = 0;
                 moreListeners != null &&
                     i < moreListeners.size() &&
                     proceed(handledState);
                 i++)
            {
                lis = (StatsListener)moreListeners.elementAt(i);

                // Skips the primary listener if it also appears in the extra list. The loop ends
                // as soon as the merged state is 2.
                if (lis != l)
                    handledState =
                        updateHandledState(handledState,
                                           lis.statsSetMinReportInterval(s, id,
                                                                         data.reqID,
                                                                         handledState,
                                                                         minInterval));
            }
        }
        catch (IOException e)
        {
            // A read failure is not rethrown. The socket is closed with code 23, and decoding of
            // this SNAC ends.
            ErrorMgr.warn("Stats",
                          "got IOException in statsSetMinReportInterval " +
                          e.getMessage(), e);
            s.close("problems reading from server",
                                    23);
        }
    }
    
    /**
     * Writes the TLVs back to back with no count prefix, each as type, length and data, and queues
     * them as one message. A write failure closes the socket with code 28.
     */
    public void reportEvents(FLAPSock s, StatsListener l, Object id,
                             TLV tlvs)
    {
        Log.log(module, Log.DB1, "writing statsReportEvents SNAC");

        OutputBuffer buf = new OutputBuffer(100);
        try
        {
            for (int i = 0; i < tlvs.size(); i++)
            {
                ((SnacTlv)(tlvs.elementAt(i))).write(buf.d);
            }

            dispatcher.queueOutput(s, l, id,
                                   11,
                                   3,
                                   null, buf.bytes());
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Stats",
                          "got IOException in statsReportEvents " +
                          e.getMessage(), e);
            s.close("problems writing to server",
                                    28);
        }
    }

    /**
     * The acknowledgement has no body, so nothing is read from ds before the listeners are called.
     */
    private void decodeReportAck(FLAPSock s, SNACHeader data,
                                 DataInputStream ds, Listener l,
                                 Object id, Vector moreListeners)
          throws IOException
    {
        Log.log(module, Log.DB1, "got statsReportAck SNAC");
        
        StatsListener lis = (StatsListener)l;
                
        int handledState = initHandledState();

        if (lis != null)
            handledState =
                updateHandledState(handledState,
                                   ((StatsListener)l).
                                   statsReportAck(s, id,
                                                  data.reqID,
                                                  handledState));
        
        for (int i = 0;
             moreListeners != null &&
                 i < moreListeners.size() &&
                 proceed(handledState);
             i++)
        {
            lis = (StatsListener)moreListeners.elementAt(i);

            if (lis != l)
                handledState =
                    updateHandledState(handledState,
                                       lis.statsReportAck(s, id,
                                                          data.reqID,
                                                          handledState));
        }
    }

    /**
     * Routes on the header subtype only. The header's group is not checked here.
     */
    public void decodeSNAC(FLAPSock s, SNACHeader data,
                           DataInputStream ds, Listener l,
                           Object id, Vector moreListeners)
          throws IOException
    {
        if (data.subtype == 1)
            decodeSnacError(s, data, ds, l, id, moreListeners);
        else if (data.subtype == 2)
            decodeSetMinReportInterval(s, data, ds, l, id, moreListeners);
        else if (data.subtype == 4)
            decodeReportAck(s, data, ds, l, id, moreListeners);
        else
        {        
            // Any other subtype is logged, and then the connection is closed with code 23.
            ErrorMgr.warn("Stats",
                          " got unrecognized SNAC " + data +
                          " ignoring");
            s.close("server sending bad data",
                    23);
        }
    }
}
