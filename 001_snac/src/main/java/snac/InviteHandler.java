/*
 * Sends invite requests and decodes their acknowledgement. request writes a TLV list and queues it
 * with the value 6 and subtype 0x0002 through the dispatcher set in the constructor, which must
 * therefore run first. decodeSNAC routes an incoming 0x0003 to inviteRequestAck on the primary
 * listener and then on the other InviteListeners in the list.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class InviteHandler extends SnacHandler {

    private static final String MODULE = "SNAC";

    /**
     * Sets the dispatcher before the registration call that goes through it. The key 6 with 0x0001
     * is the same one InviteHostHandler registers.
     */
    public InviteHandler(DispatcherListener mgr) {
        this.dispatcher = mgr;
        dispatcher.registerSNACHandler(6, 0x0001, this);
    }

    /**
     * The payload is the TLVs written back to back in list order, and each element must be a
     * SnacTlv. An empty list queues a message with nothing written to the buffer.
     */
    public void request(FLAPSock fs, InviteListener listener_spec,
                                Object requestData,
                                TLV tlvList) {
        Log.log(MODULE, Log.DB1, "writing inviteRequest SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            for (int i = 0; i < tlvList.size(); i++) {
                ((SnacTlv) tlvList.elementAt(i)).write(buf.d);
            }
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   6, 0x0002, null, buf.bytes());
        }
        catch (IOException e) {
            // A write or queueing failure is logged and closes the socket with code 28.
            ErrorMgr.warn("Invite", "got IOException in inviteRequest " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * The acknowledgement has no fields, so nothing is read. Each listener reached receives only
     * the socket, id, request id and running state.
     */
    private void decodeRequestAck(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got inviteRequestAck SNAC");

        InviteListener listener_spec = (InviteListener) listener;

        /* no snac specific data to decode, fwd request */

        int handled_state = initHandledState();
        if (listener_spec != null) {
            handled_state = updateHandledState(handled_state,
                                               listener_spec.inviteRequestAck(fs, id, snh.reqID, handled_state));
        }
        // proceed is tested before each listed listener, and the primary listener is skipped by
        // identity so that it runs only once.
        for (int i = 0; lstnrList != null && i < lstnrList.size() &&
                                                    proceed(handled_state);
                                                    i++) {
                    InviteListener lspec = (InviteListener) lstnrList.elementAt(i);
                    if (lspec != listener_spec) {
                                handled_state = updateHandledState(handled_state,
                                                                   lspec.inviteRequestAck(fs, id, snh.reqID, handled_state));
                            }
        }
    }

    public void decodeSNAC(FLAPSock fs, SNACHeader snh, DataInputStream d,
                                Listener listener, Object id,
                                Vector lstnrList) throws IOException {

        // Only 0x0001 and 0x0003 are accepted; the 0x0002 that this class writes would land in the
        // last branch, which closes the socket with code 23.
        if (snh.subtype == 0x0001) { // snac error
                    decodeSnacError(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0003) { // inviteRequestAck
                    decodeRequestAck(fs, snh, d, listener, id, lstnrList);
        }
        else {
                    ErrorMgr.warn("Invite", " got unrecognized SNAC " + snh + " ignoring");
                    fs.close("server sending bad data", 23);
        }
    }
}
