/*
 * Encodes one type-length-value item as a 16-bit type, a 16-bit length capped at 8192, and exactly
 * that many data bytes.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacTlv implements SnacConstants
{
    private static final String module = "SNAC";
    public int type;
    public int length;
    public byte[] data;

    // constructor (set the TLV (type-length-value))
    public SnacTlv(int p_type,       int p_length,
                   byte[] p_data)
    {
        type = p_type;
        length = p_length;
        data = p_data;
    }

    // constructor (read the TLV from a DataInputStream)
    SnacTlv(DataInputStream ds)
        throws IOException
    {
        type = ds.readUnsignedShort();
        length = ds.readUnsignedShort();
        // The cap is 8 * 1024 = 8192. A length of 9000, for example, is rejected before any data
        // is allocated.
        if (length < 0 || length > 8*1024)
            throw new IOException("length bad value " + length);
        // The length is checked against the bytes already available, so a truncated value fails
        // here instead of during the read.
        if ((int)ds.available() < length)
            throw new IOException("read underflow");
        data = new byte[length];
        if (length > 0) ds.read(data, 0, length);
    }

    // write the TLV to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        ds.writeShort(type);
        if (length < 0 || length > 8*1024)
            throw new IOException("length bad value " + length);
        ds.writeShort(length);
        // The data array must match the length exactly. When this throws, type and length are
        // already written.
        if (data.length < length)
            throw new IOException("write underflow");
        if (data.length > length)
            throw new IOException("write overflow");
        ds.write(data,0,data.length);
    }
}
