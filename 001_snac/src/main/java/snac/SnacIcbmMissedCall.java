/*
 * Encodes a record of a 16-bit channel, a nickname-with-info block, a 16-bit count and a 16-bit
 * reason, in that order. The reason must lie in 1 to 8 on both read and write.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacIcbmMissedCall implements SnacConstants
{
    private static final String module = "SNAC";
    public int channel;
    public SnacNicknameWinfo nickWinfo;
    public int numMissed;
    public int reason;

    public SnacIcbmMissedCall(int p_channel,
                              SnacNicknameWinfo p_nickWinfo,
                              int p_numMissed,
                              int p_reason)
    {
        channel = p_channel                                 ;
        nickWinfo = p_nickWinfo                             ;
        numMissed = p_numMissed                             ;
        reason = p_reason                                   ;
    }

    SnacIcbmMissedCall(DataInputStream ds)
        throws IOException
    {
        channel = ds.readUnsignedShort()                    ;
        // The nested block consumes a variable number of bytes, so the count and reason are read
        // only after it, in stream order.
        nickWinfo = new SnacNicknameWinfo(ds)               ;
        numMissed = ds.readUnsignedShort()                  ;
        reason = ds.readUnsignedShort()                     ;
        // An out-of-range reason rejects the record after every field has already been consumed
        // from the stream.
        if (reason < 1 || reason > 8) throw new
            IOException("reason bad value " + reason);
    }

    public void write(DataOutputStream ds)
        throws IOException
    {
        ds.writeShort(channel)                              ;
        nickWinfo.write(ds)                                 ;
        ds.writeShort(numMissed)                            ;
        // The check runs after channel, nickname block and count are written, so a bad reason
        // leaves a partial record in the stream.
        if (reason < 1 || reason > 8) throw new
            IOException("reason bad value " + reason);
        ds.writeShort(reason)                               ;
    }
}
