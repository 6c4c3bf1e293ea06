/*
 * Decodes incoming SNAC messages whose subtypes decodeSNAC accepts and writes the replies, queued
 * with the value 4 and subtypes 0x0005, 0x0007, 0x0009, 0x000A, 0x000B and 0x000C. decodeSNAC
 * routes by snh.subtype to a private decoder. Each decoder reads the fields in wire order and
 * offers them to the primary listener and then to each other IcbmHostListener in the list, passing
 * one handled_state through all the calls. Writers serialize into an OutputBuffer and pass the
 * bytes to the dispatcher that the constructor sets, so the constructor must run first. Read
 * failures warn and close the socket with code 23; write failures close it with code 28.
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

public class IcbmHostHandler extends SnacHandler {

    /**
     * Tag given to Log.log on every debug line in this class.
     */
    private static final String MODULE = "SNAC";

    /**
     * Assigns the inherited dispatcher field first, because the next line calls through it and
     * every writer below queues output through it. This handler is registered under 4 and 0x0001.
     */
    public IcbmHostHandler(DispatcherListener mgr) {
        this.dispatcher = mgr;
        dispatcher.registerSNACHandler(4, 0x0001, this);
    }

    /**
     * Reads a 16-byte parameter block: 2-byte channel flags, 4 raw channel bytes, three unsigned
     * 2-byte limits and a 32-bit interval. This is the same layout parameterReply writes. Every
     * decoded value goes unchanged to icbmAddParameters on each listener reached.
     */
    private void decodeAddParameters(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got icbmAddParameters SNAC");

        IcbmHostListener listener_spec = (IcbmHostListener) listener;

        try {
            /* start snac specific data */
            int channelFlags;
            byte[] defaultMsgChannel;
            int maxIncomingIcbmLen;
            int maxSourceEvil;
            int maxDestEvil;
            long minIcbmInterval;
            /* middle snac specific data */
            channelFlags = d.readUnsignedShort();
            // Makes a payload that ends after the flags count as a read failure, so it is caught
            // below and closes the connection.
            if (d.available()<4) throw new IOException("read underflow"); 
            byte[] msgChannel = new byte[4];
            d.read(msgChannel, 0, 4);
            defaultMsgChannel = msgChannel;
            maxIncomingIcbmLen = d.readUnsignedShort();
            maxSourceEvil = d.readUnsignedShort();
            maxDestEvil = d.readUnsignedShort();
            minIcbmInterval = JUtil.readU32(d);
            /* end snac specific data */

            int handled_state = initHandledState();
            // The listener passed with the message, if there is one, is called first and starts
            // the handled_state chain.
            if (listener_spec != null) {
                handled_state = updateHandledState(handled_state,
                                                   listener_spec.icbmAddParameters(fs, id, snh.reqID, handled_state,
                    channelFlags, defaultMsgChannel, maxIncomingIcbmLen,
                    maxSourceEvil, maxDestEvil, minIcbmInterval));
            }
            // Each listed listener gets the same decoded values and the state left by the previous
            // call. proceed is checked on that state before every call, and once it is false the
            // method returns and no later listener is called.
            for (int i = 0; lstnrList != null && i < lstnrList.size();
                                                        i++) {
                        if (! proceed(handled_state)) return;
                        IcbmHostListener lspec = (IcbmHostListener) lstnrList.elementAt(i);
                        // The identity test skips the primary listener when it also appears in the
                        // list, so it is not called twice for one message.
                        if (lspec != listener_spec) {
                                    handled_state = updateHandledState(handled_state,
                                                                       lspec.icbmAddParameters(fs, id, snh.reqID, handled_state,
                        channelFlags, defaultMsgChannel, maxIncomingIcbmLen,
                        maxSourceEvil, maxDestEvil, minIcbmInterval));
                                }
            }
        }
        catch (IOException e) {
            // A short or malformed payload makes one of the reads above throw. It is then logged
            // and the socket closed with code 23 before any listener sees the message, and the
            // exception does not propagate to the caller.
            ErrorMgr.warn("Icbm", "got IOException in icbmAddParameters " +
                          e.getMessage(), e);
            fs.close("problems reading from server",
                                    23);
        }
    }

    /**
     * The payload is just the 2-byte channel flags; any bytes after them are left unread. The
     * flags go to icbmDeleteParameters along the same listener chain.
     */
    private void decodeDeleteParameters(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got icbmDeleteParameters SNAC");

        IcbmHostListener listener_spec = (IcbmHostListener) listener;

        try {
            /* start snac specific data */
            int channelFlags;
            /* end snac specific data */
            channelFlags = d.readUnsignedShort();

            int handled_state = initHandledState();
            if (listener_spec != null) {
                handled_state = updateHandledState(handled_state,
                                                   listener_spec.icbmDeleteParameters(fs, id, snh.reqID, handled_state,
                    channelFlags));
            }
            for (int i = 0; lstnrList != null && i < lstnrList.size();
                                                        i++) {
                        if (! proceed(handled_state)) return;
                        IcbmHostListener lspec = (IcbmHostListener) lstnrList.elementAt(i);
                        if (lspec != listener_spec) {
                                    handled_state = updateHandledState(handled_state,
                                                                       lspec.icbmDeleteParameters(fs, id, snh.reqID, handled_state,
                        channelFlags));
                                }
            }
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmDeleteParameters " +
                          e.getMessage(), e);
            fs.close("problems reading from server",
                                    23);
        }
    }

    /**
     * The message carries no fields, so nothing is read from d and no IOException handling is
     * needed. proceed is tested in the loop condition, which stops the chain just as the in-body
     * check in the other decoders does.
     */
    private void decodeParameterQuery(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got icbmParameterQuery SNAC");

        IcbmHostListener listener_spec = (IcbmHostListener) listener;

        /* no snac specific data to decode, fwd request */

        int handled_state = initHandledState();
        if (listener_spec != null) {
            handled_state = updateHandledState(handled_state,
                                               listener_spec.icbmParameterQuery(fs, id, snh.reqID, handled_state));
        }
        for (int i = 0; lstnrList != null && i < lstnrList.size() &&
                                                    proceed(handled_state);
                                                    i++) {
                    IcbmHostListener lspec = (IcbmHostListener) lstnrList.elementAt(i);
                    if (lspec != listener_spec) {
                                handled_state = updateHandledState(handled_state,
                                                                   lspec.icbmParameterQuery(fs, id, snh.reqID, handled_state));
                            }
        }
    }

    /**
     * Builds the 16-byte parameter block in the order decodeAddParameters reads it and queues it
     * as subtype 0x0005. For example, flags 0x0003 and channel bytes 00 00 00 01 start the payload
     * with 00 03 00 00 00 01, followed by the three 2-byte limits and the 4-byte interval.
     */
    public void parameterReply(FLAPSock fs, IcbmHostListener listener_spec,
                                       Object requestData,
                                       int channelFlags,
                                       byte[] defaultMsgChannel,
                                       int maxIncomingIcbmLen,
                                       int maxSourceEvil,
                                       int maxDestEvil,
                                       long minIcbmInterval) {
        Log.log(MODULE, Log.DB1, "writing icbmParameterReply SNAC");

        // Each writer builds its payload in a fresh buffer, so nothing carries over between
        // messages.
        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            buf.d.writeShort(channelFlags); // channel flags
            // The channel field is fixed at 4 bytes. Any other length throws, which skips queueing
            // and closes the socket with code 28.
            if (defaultMsgChannel.length<4) throw new IOException("write underflow");
            if (defaultMsgChannel.length>4) throw new IOException("write overflow");
            buf.d.write(defaultMsgChannel, 0, defaultMsgChannel.length); // default message channel
            // writeShort keeps only the low 16 bits, so values from 0 to 65535 round-trip through
            // decodeAddParameters, which reads them with readUnsignedShort.
            buf.d.writeShort(maxIncomingIcbmLen); // max incoming icbm len
            buf.d.writeShort(maxSourceEvil); // max source evil
            buf.d.writeShort(maxDestEvil); // max dest evil
            // The long is narrowed to its low 32 bits; for instance 0xFFFFFFFFL is written as FF
            // FF FF FF.
            buf.d.writeInt((int) minIcbmInterval); // min icbm interval
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   4, 0x0005, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmParameterReply " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * Reads a message cookie, a 2-byte channel, a screen name and then TLVs up to the end of the
     * payload, and passes all four to icbmChannelMsgTohost along the listener chain.
     */
    private void decodeChannelMsgTohost(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got icbmChannelMsgTohost SNAC");

        IcbmHostListener listener_spec = (IcbmHostListener) listener;

        try {
            /* start snac specific data */
            SnacIcbmCookie cookie;
            int channel;
            SnacNickname screenName;
            TLV tlvList;
            /* middle snac specific data */
            cookie = new SnacIcbmCookie(d); // message cookie
            // The same cookie, name and TLV objects are passed to every listener, so any change
            // one listener makes to them is seen by the next.
            channel = d.readUnsignedShort(); // channel
            screenName = new SnacNickname(d); // destination screen name
            tlvList = new TLV(); // tlvs
            // TLVs are parsed until the stream is exhausted, so they must be the last field. An
            // empty remainder gives an empty TLV list rather than an error.
            while (d.available() > 0) 
                tlvList.addElement(new SnacTlv(d));
            /* end snac specific data */

            int handled_state = initHandledState();
            if (listener_spec != null) {
                handled_state = updateHandledState(handled_state,
                                                   listener_spec.icbmChannelMsgTohost(fs, id, snh.reqID, handled_state,
                    cookie, channel, screenName, tlvList));
            }
            for (int i = 0; lstnrList != null && i < lstnrList.size();
                                                        i++) {
                        if (! proceed(handled_state)) return;
                        IcbmHostListener lspec = (IcbmHostListener) lstnrList.elementAt(i);
                        if (lspec != listener_spec) {
                                    handled_state = updateHandledState(handled_state,
                                                                       lspec.icbmChannelMsgTohost(fs, id, snh.reqID, handled_state,
                        cookie, channel, screenName, tlvList));
                                }
            }
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmChannelMsgTohost " +
                          e.getMessage(), e);
            fs.close("problems reading from server",
                                    23);
        }
    }

    /**
     * Writes the cookie, the channel, a screen name with extra info, and every TLV in list order,
     * then queues the result as subtype 0x0007. Unlike the name in decodeChannelMsgTohost, this
     * name is a SnacNicknameWinfo.
     */
    public void channelMsgToclient(FLAPSock fs, IcbmHostListener listener_spec,
                                       Object requestData,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNicknameWinfo screenName,
                                       TLV tlvList) {
        Log.log(MODULE, Log.DB1, "writing icbmChannelMsgToclient SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            cookie.write(buf.d); // message cookie
            buf.d.writeShort(channel); // channel
            screenName.write(buf.d); // source screen name with warning
            // Each element must be a SnacTlv; any other type raises ClassCastException, which the
            // IOException handler below does not catch.
            for (int i = 0; i < tlvList.size(); i++) {
                ((SnacTlv) tlvList.elementAt(i)).write(buf.d);
            }
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   4, 0x0007, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmChannelMsgToclient " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * Reads a 2-byte request type followed by a screen name and hands both to icbmEvilRequest on
     * each listener reached.
     */
    private void decodeEvilRequest(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got icbmEvilRequest SNAC");

        IcbmHostListener listener_spec = (IcbmHostListener) listener;

        try {
            /* start snac specific data */
            int requestType;
            SnacNickname screenName;
            /* end snac specific data */
            requestType = d.readUnsignedShort();
            screenName = new SnacNickname(d);

            int handled_state = initHandledState();
            if (listener_spec != null) {
                handled_state = updateHandledState(handled_state,
                                                   listener_spec.icbmEvilRequest(fs, id, snh.reqID, handled_state,
                    requestType, screenName));
            }
            for (int i = 0; lstnrList != null && i < lstnrList.size();
                                                        i++) {
                        if (! proceed(handled_state)) return;
                        IcbmHostListener lspec = (IcbmHostListener) lstnrList.elementAt(i);
                        if (lspec != listener_spec) {
                                    handled_state = updateHandledState(handled_state,
                                                                       lspec.icbmEvilRequest(fs, id, snh.reqID, handled_state,
                        requestType, screenName));
                                }
            }
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmEvilRequest " +
                          e.getMessage(), e);
            fs.close("problems reading from server",
                                    23);
        }
    }

    /**
     * Queues a 4-byte payload as subtype 0x0009: the new level, then the request type, each as a
     * 2-byte value. For example, level 50 and type 1 give the bytes 00 32 00 01.
     */
    public void evilReply(FLAPSock fs, IcbmHostListener listener_spec,
                                       Object requestData,
                                       int newEvilLevel,
                                       int requestType) {
        Log.log(MODULE, Log.DB1, "writing icbmEvilReply SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            buf.d.writeShort(newEvilLevel); // new evil level
            buf.d.writeShort(requestType); // request type
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   4, 0x0009, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmEvilReply " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * Writes every element as a SnacIcbmMissedCall, back to back in Vector order, and queues the
     * result as subtype 0x000A. An empty Vector still queues a message, with nothing written to
     * the buffer.
     */
    public void missedCalls(FLAPSock fs, IcbmHostListener listener_spec,
                                       Object requestData,
                                       Vector missedCalls) {
        Log.log(MODULE, Log.DB1, "writing icbmMissedCalls SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            for (int i = 0; i < missedCalls.size(); i++) {
                ((SnacIcbmMissedCall) missedCalls.elementAt(i)).write(buf.d);
            }
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   4, 0x000A, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmMissedCalls " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * Writes the cookie, channel, screen name, 2-byte error reason and trailing bytes in the
     * layout decodeClientErr reads, and queues them as subtype 0x000B.
     */
    public void clientErr(FLAPSock fs, IcbmHostListener listener_spec,
                                       Object requestData,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNickname screenName,
                                       int errReason,
                                       byte[] garbage) {
        Log.log(MODULE, Log.DB1, "writing icbmClientErr SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            cookie.write(buf.d); // message cookie
            buf.d.writeShort(channel); // channel
            screenName.write(buf.d); // dest screen name
            buf.d.writeShort(errReason); // error reason
            if (garbage.length<0) throw new IOException("write underflow");
            // The trailing bytes are capped at 8192, the same limit decodeClientErr enforces on
            // input. A longer array throws and closes the socket with code 28 without queueing
            // anything.
            if (garbage.length>8192) throw new IOException("write overflow");
            buf.d.write(garbage, 0, garbage.length); // garbage
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   4, 0x000B, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmClientErr " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * Reads the same fields that clientErr writes; whatever follows the error reason becomes the
     * garbage array.
     */
    private void decodeClientErr(FLAPSock fs, SNACHeader snh,
                                     DataInputStream d, Listener listener,
                                     Object id,
                                     Vector lstnrList) throws IOException {
        Log.log(MODULE, Log.DB1, "got icbmClientErr SNAC");

        IcbmHostListener listener_spec = (IcbmHostListener) listener;

        try {
            /* start snac specific data */
            SnacIcbmCookie cookie;
            int channel;
            SnacNickname screenName;
            int errReason;
            byte[] garbage;
            /* middle snac specific data */
            cookie = new SnacIcbmCookie(d); // message cookie
            channel = d.readUnsignedShort(); // channel
            screenName = new SnacNickname(d); // dest screen name
            errReason = d.readUnsignedShort(); // error reason
            // All bytes left in the stream form the trailing field, so it must come last. For
            // example, 12 remaining bytes give a 12-byte array, and more than 8192 fail as a read
            // error.
            int maxLen = d.available();
            // The limit is checked before allocating, so the array built here is never longer than
            // 8192 bytes.
            if (maxLen > 8192) throw new IOException("read overflow");
            if (maxLen < 0) throw new IOException("read underflow");
            garbage = new byte[maxLen]; // garbage
            // When nothing is left, the array stays empty and no read is made.
            if (maxLen > 0) d.read(garbage, 0, maxLen);
            /* end snac specific data */

            int handled_state = initHandledState();
            if (listener_spec != null) {
                handled_state = updateHandledState(handled_state,
                                                   listener_spec.icbmClientErr(fs, id, snh.reqID, handled_state,
                    cookie, channel, screenName, errReason, garbage));
            }
            for (int i = 0; lstnrList != null && i < lstnrList.size();
                                                        i++) {
                        if (! proceed(handled_state)) return;
                        IcbmHostListener lspec = (IcbmHostListener) lstnrList.elementAt(i);
                        if (lspec != listener_spec) {
                                    handled_state = updateHandledState(handled_state,
                                                                       lspec.icbmClientErr(fs, id, snh.reqID, handled_state,
                        cookie, channel, screenName, errReason, garbage));
                                }
            }
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmClientErr " +
                          e.getMessage(), e);
            fs.close("problems reading from server",
                                    23);
        }
    }

    /**
     * Writes the cookie, channel and screen name, the same leading fields as clientErr, and queues
     * them as subtype 0x000C.
     */
    public void hostAck(FLAPSock fs, IcbmHostListener listener_spec,
                                       Object requestData,
                                       SnacIcbmCookie cookie,
                                       int channel,
                                       SnacNickname screenName) {
        Log.log(MODULE, Log.DB1, "writing icbmHostAck SNAC");

        OutputBuffer buf = new OutputBuffer(100);

        try {
            /* start snac specific data */
            /* middle snac specific data */
            cookie.write(buf.d); // message cookie
            buf.d.writeShort(channel); // channel
            screenName.write(buf.d); // dest screen name
            /* end snac specific data */
            dispatcher.queueOutput(fs, listener_spec, requestData,
                                   4, 0x000C, null, buf.bytes());
        }
        catch (IOException e) {
            ErrorMgr.warn("Icbm", "got IOException in icbmHostAck " +
                          e.getMessage(), e);
            fs.close("problems writing to server",
                                    28);
        }
    }

    /**
     * Routes each incoming message by subtype: 0x0001 goes to the inherited decodeSnacError and
     * the other accepted subtypes go to the decoders above. Subtypes this class only writes, such
     * as 0x0005 or 0x000C, fall through to the last branch.
     */
    public void decodeSNAC(FLAPSock fs, SNACHeader snh, DataInputStream d,
                                Listener listener, Object id,
                                Vector lstnrList) throws IOException {

        if (snh.subtype == 0x0001) { // snac error
                    decodeSnacError(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0002) { // icbmAddParameters
                    decodeAddParameters(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0003) { // icbmDeleteParameters
                    decodeDeleteParameters(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0004) { // icbmParameterQuery
                    decodeParameterQuery(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0006) { // icbmChannelMsgTohost
                    decodeChannelMsgTohost(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x0008) { // icbmEvilRequest
                    decodeEvilRequest(fs, snh, d, listener, id, lstnrList);
        }
        else if (snh.subtype == 0x000B) { // icbmClientErr
                    // 0x000B is both decoded here and written by clientErr, with the same field
                    // layout in both directions.
                    decodeClientErr(fs, snh, d, listener, id, lstnrList);
        }
        else {
                    // An unrecognized subtype is logged and the connection is closed with code 23,
                    // so no listener sees it.
                    ErrorMgr.warn("Icbm", " got unrecognized SNAC " + snh + " ignoring");
                    fs.close("server sending bad data", 23);
        }
    }
}
