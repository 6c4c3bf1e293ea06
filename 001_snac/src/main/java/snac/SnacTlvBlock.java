/*
 * Encodes a 16-bit count followed by that many TLVs, each read and written through SnacTlv.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacTlvBlock implements SnacConstants
{
    private static final String module = "SNAC";
    public int tlvElements;
    public TLV tlv;

    // constructor (set the tlv block)
    public SnacTlvBlock(int p_tlvElements,
                        TLV p_tlv)
    {
        tlvElements = p_tlvElements;
        tlv = p_tlv;
    }

    // constructor (read the tlv block from a DataInputStream)
    SnacTlvBlock(DataInputStream ds)
        throws IOException
    {
        tlvElements = ds.readUnsignedShort();
        tlv = new TLV();
        int j;
        // Reading stops early once nothing is available. For example, a count of 4 with data for 3
        // leaves j at 3 and throws underflow.
        for (j=0; j<tlvElements && ds.available() > 0; j++)
            tlv.addElement(new SnacTlv(ds));
        if (j < tlvElements) throw new IOException("read underflow");
    }

    // write the tlv block to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        ds.writeShort(tlvElements);
        // The written count is tlvElements even if the list holds fewer items, so the list must
        // have at least that many for the output to read back.
        for (int j=0; j<tlvElements && j<tlv.size(); j++)
            ((SnacTlv)(tlv.elementAt(j))).write(ds);
    }
}
