/*
 * Pairs two unsigned 16-bit values, group then type, and reads or writes them as four big-endian
 * bytes. SnacRateClassMembers uses it as the element type of its list.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacID implements SnacConstants
{
    private static final String module = "SNAC";
    public int group;
    public int type;

    public SnacID(int p_group,
                  int p_type)
    {
        group = p_group                                     ;
        type = p_type                                       ;
    }

    SnacID(DataInputStream ds)
        throws IOException
    {
        group = ds.readUnsignedShort()                      ;
        type = ds.readUnsignedShort()                       ;
    }

    public void write(DataOutputStream ds)
        throws IOException
    {
        // writeShort keeps only the low 16 bits, so a value above 65535 is written truncated.
        ds.writeShort(group)                                ;
        ds.writeShort(type)                                 ;
    }
}
