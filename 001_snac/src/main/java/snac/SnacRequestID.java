/*
 * Holds an identifier of exactly four bytes, read from or written to a data stream, and rejects
 * any other length in both directions.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacRequestID implements SnacConstants
{
    private static final String module = "SNAC";
    public byte[] id;

    public SnacRequestID(byte[] p_id)
    {
        id = p_id                                           ;
    }

    SnacRequestID(DataInputStream ds)
        throws IOException
    {
        // The check uses available(), so it fails before allocating when fewer than 4 bytes are
        // buffered.
        if ((int)ds.available() < 4) throw new
            IOException("read underflow")                   ;
        id = new byte[4]                                    ;
        ds.read(id, 0, 4)                                   ;
    }

    public void write(DataOutputStream ds)
        throws IOException
    {
        // Together the two checks require exactly 4 bytes. A null id array throws
        // NullPointerException here.
        if (id.length < 4) throw new IOException("write underflow")    ;
        if (id.length > 4) throw new IOException("write overflow")     ;
        ds.write(id, 0, id.length)                          ;
    }
}
