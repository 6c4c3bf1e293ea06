package util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Wraps a ByteArrayInputStream and a DataInputStream around a byte array,
 * and also lets you ask for the buffer referenced.
 */

public class InputBuffer {
	/**
	 * The array is shared, not copied; bytes() returns the same array the streams read from.
	 */
	private byte[] buf;
	public DataInputStream d;
	
    public ByteArrayInputStream b;  

        public InputBuffer(byte[] data) {
                buf = data;
                b = new ByteArrayInputStream(buf);
                d = new DataInputStream(b);
        }

        /**
         * Counts bytes still unread in the stream, not the buffer length.
         */
        public int available() throws IOException {
                return b.available();
        }

        public byte[] bytes() {
                return buf;
        }

        public String toString() {
                String rv = "InputBuffer:";
                rv += " length "+buf.length;
                rv += " data "+JUtil.toHexString(buf);
                return rv;
        }

}
