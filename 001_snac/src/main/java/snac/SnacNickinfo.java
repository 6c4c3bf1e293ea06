/*
 * Encodes a 16-bit value, a 16-bit TLV count, and that many TLVs read or written one after another
 * into the attribute list.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacNickinfo implements SnacConstants
{
    private static final String module = "SNAC";
    public int currentEvil;
    public int numTlvs;
    public TLV userAttributes;

    // constructor (set the nickinfo)
    public SnacNickinfo(int p_currentEvil, int p_numTlvs,
                        TLV p_userAttributes)
    {
        currentEvil = p_currentEvil;
        numTlvs = p_numTlvs;
        userAttributes = p_userAttributes;
    }

    // constructor (read the nickinfo from a DataInputStream)
    SnacNickinfo(DataInputStream ds)
        throws IOException
    {
        currentEvil = ds.readUnsignedShort();
        numTlvs = ds.readUnsignedShort();
        userAttributes = new TLV();
        int j;
        // The loop stops early if the stream runs dry. For example, numTlvs 3 with bytes for only
        // 2 leaves j at 2, which triggers the underflow below.
        for (j=0;  j<numTlvs && ds.available() > 0;  j++)
            userAttributes.addElement(new SnacTlv(ds));
        if (j < numTlvs) throw new IOException("read underflow");
    }

    // write the nickinfo to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        ds.writeShort(currentEvil);
        ds.writeShort(numTlvs);
        // At most the smaller of numTlvs and the list size is written, while the count written is
        // numTlvs. The two must agree for the output to read back.
        for(int j = 0;  j < numTlvs && j < userAttributes.size();  j++)
            ((SnacTlv)(userAttributes.elementAt(j))).write(ds);
    }
}
