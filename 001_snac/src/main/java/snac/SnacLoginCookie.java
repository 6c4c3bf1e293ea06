/*
 * Holds a byte blob of 16 to 256 bytes. When read, it takes up everything still available in the
 * input stream.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacLoginCookie implements SnacConstants
{
    private static final String module = "SNAC";
    public byte[] data;

    public SnacLoginCookie(byte[] p_data)
    {
        data = p_data                                       ;
    }

    SnacLoginCookie(DataInputStream ds)
        throws IOException
    {
        // The size comes from available(), so the cookie must be the last item in the stream. For
        // example, 20 remaining bytes give a 20-byte cookie.
        int size = (int)ds.available();
        if (size > 256) throw new IOException("read overflow")         ;
        if (size < 16) throw new IOException("read underflow")         ;
        data = new byte[size];
        if (size > 0) ds.read(data, 0, size)                ;
    }

    public void write(DataOutputStream ds)
        throws IOException
    {
        // The bytes are written raw with no length prefix, so a reader finds the end only from the
        // end of the stream.
        if (data.length < 16) throw new IOException("write underflow") ;
        if (data.length > 256) throw new IOException("write overflow") ;
        ds.write(data, 0, data.length)                      ;
    }
}
