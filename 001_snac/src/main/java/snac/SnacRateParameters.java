/*
 * Encodes a 16-bit id followed by seven signed 32-bit integers, making a fixed record of 2 + 7 * 4
 * = 30 bytes. Read and write use the same field order and do no range checks.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacRateParameters implements SnacConstants
{
    private static final String module = "SNAC";
    public int id;
    public int windowSize;
    public int clearThreshold;
    public int alertThreshold;
    public int limitThreshold;
    public int disconnectThreshold;
    public int currentAverage;
    public int maxAverage;

    // constructor (set the rate parameters)
    public SnacRateParameters(int p_id,        int p_windowSize,
                              int p_clearThreshold,
                              int p_alertThreshold,
                              int p_limitThreshold,
                              int p_disconnectThreshold,
                              int p_currentAverage,
                              int p_maxAverage)
    {
        id = p_id;
        windowSize = p_windowSize;
        clearThreshold = p_clearThreshold;
        alertThreshold = p_alertThreshold;
        limitThreshold = p_limitThreshold;
        disconnectThreshold = p_disconnectThreshold;
        currentAverage = p_currentAverage;
        // The constructor stores every argument as given. Out-of-range values show up only when
        // write truncates or wraps them.
        maxAverage = p_maxAverage;
    }

    // constructor (read the rate parameters from a DataInputStream)
    SnacRateParameters(DataInputStream ds)
        throws IOException
    {
        // The id is read unsigned, so it lies in 0 to 65535.
        id = ds.readUnsignedShort();
        // readInt is signed, so a wire value above 2147483647 comes back negative.
        windowSize = ds.readInt();
        clearThreshold = ds.readInt();
        alertThreshold = ds.readInt();
        limitThreshold = ds.readInt();
        disconnectThreshold = ds.readInt();
        currentAverage = ds.readInt();
        maxAverage = ds.readInt();
    }

    // write the rate parameters to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        // Field order mirrors the reading constructor exactly. Reordering either side breaks the
        // round trip, because no field is tagged.
        ds.writeShort(id);
        ds.writeInt(windowSize);
        ds.writeInt(clearThreshold);
        ds.writeInt(alertThreshold);
        ds.writeInt(limitThreshold);
        ds.writeInt(disconnectThreshold);
        ds.writeInt(currentAverage);
        ds.writeInt(maxAverage);
    }
}
