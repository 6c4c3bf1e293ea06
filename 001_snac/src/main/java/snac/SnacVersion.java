/*
 * Encodes four unsigned 16-bit fields in order: group, version, toolid and toolVersion. Toolid
 * must be 1 to 6 on both read and write.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacVersion implements SnacConstants
{
    private static final String module = "SNAC";
    public int group;
    public int version;
    public int toolid;
    public int toolVersion;

    // constructor (set the snac version)
    public SnacVersion(int p_group,
                       int p_version,
                       int p_toolid,
                       int p_toolVersion)
    {
        group = p_group;
        version = p_version;
        toolid = p_toolid;
        toolVersion = p_toolVersion;
    }

    // constructor (read the snac version from a DataInputStream)
    SnacVersion(DataInputStream ds)
        throws IOException
    {
        group = ds.readUnsignedShort();
        version = ds.readUnsignedShort();
        toolid = ds.readUnsignedShort();
        // The check runs before toolVersion is read. On failure, the last two bytes of the record
        // stay unread in the stream.
        if (toolid < 1 || toolid > 6)
            throw new IOException("toolid bad value " + toolid);
        toolVersion = ds.readUnsignedShort();
    }

    // write the snac version to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        ds.writeShort(group);
        ds.writeShort(version);
        // When this throws, group and version have already been written to the stream.
        if (toolid < 1 || toolid > 6)
            throw new IOException("toolid bad value " + toolid);
        ds.writeShort(toolid);
        ds.writeShort(toolVersion);
    }
}
