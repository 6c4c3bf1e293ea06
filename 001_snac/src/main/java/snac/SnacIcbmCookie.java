/*
 * Holds a value of exactly eight bytes, read from or written to a data stream, and rejects any
 * other length in both directions.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacIcbmCookie implements SnacConstants
{
    private static final String module = "SNAC";
    public byte[] data;

    public SnacIcbmCookie(byte[] p_data)
    {
        data = p_data                                       ;
    }

    SnacIcbmCookie(DataInputStream ds)
        throws IOException
    {
        // The check uses available(), so it fails before allocating when fewer than 8 bytes are
        // buffered.
        if ((int)ds.available() < 8) throw new IOException("read underflow");
        data = new byte[8]                                              ;
        ds.read(data, 0, 8)                                 ;
    }

    public void write(DataOutputStream ds)
        throws IOException
    {
        // Together the two checks require exactly 8 bytes. A null data array throws
        // NullPointerException here.
        if (data.length < 8) throw new IOException("write underflow")  ;
        if (data.length > 8) throw new IOException("write overflow")   ;
        ds.write(data, 0, data.length)                      ;
    }
}
