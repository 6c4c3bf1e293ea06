/*
 * Receives invite requests and answers them. decodeSNAC routes subtype 0x0002 to decodeRequest,
 * which collects every TLV left in the payload and offers the list to the primary
 * InviteHostListener and then to the others in the list. requestAck queues the matching 0x0003
 * reply, which has no fields, under the value 6. The constructor sets the dispatcher that
 * requestAck uses, so it must run first.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class InviteHostHandler extends SnacHandler {

    private static final String MODULE = "SNAC";

    /**
     * Registers under the same 6 and 0x0001 key as InviteHandler.
     */
    public InviteHostHandler(DispatcherListener mgr) {
        this.dispatcher = mgr;
        dispatcher.registerSNACHandler(6, 0x0001, this);
    }

    private void decodeRequest(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got inviteRequest SNAC");

        InviteHostListener listener_spec = (InviteHostListener) listener;

        try {
            /* start snac specific data */
            TLV tlvList;
            /* middle snac specific data */
            tlvList = new TLV(); // extra data
            // TLVs are read until the stream is empty, so a request with no bytes after the header
            // gives an empty list, which listeners still receive.
            while (d.available() > 0) 
                tlvList.addElement(new SnacTlv(d));
            /* end snac specific data */

            int handled_state = initHandledState();
            if (listener_spec != null) {
                handled_state = updateHandledState(handled_state,
                                                   listener_spec.inviteRequest(fs, id, snh.reqID, handled_state,
                    tlvList));
            }
            // All listeners share the one TLV list. The loop returns once proceed rejects the
            // state, and it skips the primary listener by identity.
            for (int i = 0; lstnrList != null && i < lstnrList.size();
                                                        i++) {
                        if (! proceed(handled_state)) return;
                        InviteHostListener lspec = (InviteHostListener) lstnrList.elementAt(i);
                        if (lspec != listener_spec) {
                                    handled_state = updateHandledState(handled_state,
                                                                       lspec.inviteRequest(fs, id, snh.reqID, handled_state,
                        tlvList));
                                }
            }
        }
        catch (IOException e) {
            // An IOException while parsing a TLV happens before any listener is called, and it
            // closes the socket with code 23.
            ErrorMgr.warn("Invite", "got IOException in inviteRequest " +
                          e.getMessage(), e);
            fs.close("problems reading from server",
                                    23);
        }
    }

    /**
     * Queues an empty acknowledgement as subtype 0x0003. Nothing is written to the buffer, so the
     * try only guards queueOutput.
     */
    public void requestAck(FLAPSock fs, InviteHostListener listener_spec,
                                       Object requestData) {
        Log.log(MODULE, Log.DB1, "writing inviteRequestAck SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   6, 0x0003, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Invite", "got IOException in inviteRequestAck " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    public void decodeSNAC(FLAPSock fs, SNACHeader snh, DataInputStream d,
                                Listener listener, Object id,
                                Vector lstnrList) throws IOException {

        if (snh.subtype == 0x0001) { // snac error
                    decodeSnacError(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0002) { // inviteRequest
                    decodeRequest(fs, snh, d, listener, id, lstnrList);
        }
        else {
                    // Any subtype other than 0x0001 or 0x0002 is logged and closes the connection
                    // with code 23.
                    ErrorMgr.warn("Invite", " got unrecognized SNAC " + snh + " ignoring");
                    fs.close("server sending bad data", 23);
        }
    }
}
