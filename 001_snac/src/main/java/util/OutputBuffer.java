package util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import uiutil.ErrorMgr;

// buffer used for sending output.
// permits a binary data to be assembled, and then get the entire
// data as a byte array. uses DataOutputStream to allow data to be
// written in a variety of formats.
public class OutputBuffer extends DataOutputStream {
    // ByteArrayOutputStream used for buffering the data
    public ByteArrayOutputStream b;
    public DataOutputStream d = this;

    /**
     * The parent stream writes into a byte array, kept in b so bytes() can read it.
     */
    public OutputBuffer(int size) {
        super(new ByteArrayOutputStream(size));
        this.b = (ByteArrayOutputStream)this.out;
    }

    /**
     * Flushes first so any data still held by the stream is included.
     */
    public byte[] bytes () throws IOException {
        flush();
        return b.toByteArray();
    }

    public String toString() {
        String string = "OutputBuffer:";

        try {
            byte[] bytes = bytes();
            string += " length "+bytes.length+" data "+JUtil.toHexString(bytes);
        } catch (IOException e) {
            string += "XXX problem in output buffer";
            ErrorMgr.warn("OutputBuffer", string, e);
        }

        return string;
    }
}
