/*
 * Encodes a 16-bit id, a 16-bit member count, and that many SnacID pairs of four bytes each. For
 * example, 3 members take 2 + 2 + 12 = 16 bytes.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SnacRateClassMembers implements SnacConstants
{
    private static final String module = "SNAC";
    public int id;
    public int numMembers;
    public Vector snacidArray;

    // constructor (set the rate-class members)
    public SnacRateClassMembers(int p_id,
                                int p_numMembers,
                                Vector p_snacidArray)
    {
        id = p_id;
        numMembers = p_numMembers;
        snacidArray = p_snacidArray;
    }

    // constructor (read the rate-class members from a DataInputStream)
    SnacRateClassMembers(DataInputStream ds)
        throws IOException
    {
        id = ds.readUnsignedShort();
        numMembers = ds.readUnsignedShort();
        snacidArray = new Vector();
        int j;
        // Reading stops early once nothing is available. Any shortfall against numMembers then
        // throws the underflow below.
        for(j = 0; j < numMembers && ds.available() > 0; j++)
            snacidArray.addElement(new SnacID(ds));
        if (j < numMembers)
            throw new IOException("read underflow");
    }

    // write the rate-class members to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        ds.writeShort(id);
        ds.writeShort(numMembers);
        // Writes the smaller of numMembers and the list size, but the count field is always
        // numMembers. A longer list is cut, and a shorter list writes a count the reader cannot
        // satisfy.
        for(int j = 0; j < numMembers && j < snacidArray.size(); j++)
            ((SnacID)(snacidArray.elementAt(j))).write(ds);
    }
}
