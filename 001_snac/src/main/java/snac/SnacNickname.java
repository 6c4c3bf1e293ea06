/*
 * Encodes a name as a one-byte length from 1 to 32 followed by exactly that many bytes, with the
 * same range check on read and write.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacNickname implements SnacConstants
{
    private static final String module = "SNAC";
    public int length;
    public byte[] data;

    // constructor (set the nickname)
    public SnacNickname(int p_length, byte[] p_data)
    {
        length = p_length;
        data = p_data;
    }

    // constructor (read the nickname from a DataInputStream)
    SnacNickname(DataInputStream ds)
                throws IOException
    {
        length = ds.readUnsignedByte();
        // A length of 0 or above 32 is rejected before any data is read, so at most 32 bytes are
        // ever allocated.
        if (length < 1 || length > 32)
            throw new IOException("length bad value " + length);
        if ((int)ds.available() < length)
            throw new IOException("read underflow");
        data = new byte[length];
        if (length > 0) ds.read(data, 0, length);
    }

    // write the nickname to a DataOutputStream
    public void write(DataOutputStream ds)
                throws IOException
    {
        if (length < 1 || length > 32)
            throw new IOException("length bad value " + length);
        ds.writeByte(length);
        // The array must hold exactly length bytes. For example, length 5 with a 6-byte array
        // throws overflow after the length byte has already been written.
        if (data.length < length)
            throw new IOException("write underflow");
        if (data.length > length)
            throw new IOException("write overflow");
        ds.write(data,0,data.length);
    }
}
