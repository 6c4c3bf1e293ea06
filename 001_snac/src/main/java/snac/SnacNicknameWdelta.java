/*
 * Encodes a length-prefixed nickname followed by a 16-bit transition value that must be 1 or 2 on
 * both read and write.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SnacNicknameWdelta implements SnacConstants
{
    private static final String module = "SNAC";
    public SnacNickname nickname;
    public int transition;

    // constructor (set the nickname + transition)
    public SnacNicknameWdelta(SnacNickname p_nickname,
                              int p_transition)
    {
        nickname = p_nickname;
        transition = p_transition;
    }

    // constructor (read the nickname + transition from a DataInputStream)
    SnacNicknameWdelta(DataInputStream ds)
        throws IOException
    {
        // The nickname consumes its own length byte and data, so the transition starts directly
        // after it.
        nickname = new SnacNickname(ds);
        transition = ds.readUnsignedShort();
        if (transition < 1 || transition > 2)
            throw new IOException("transition bad value " + transition);
    }

    // write the nickname + transition to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        nickname.write(ds);
        // The check comes after the nickname is written, so a bad transition leaves the nickname
        // bytes in the stream.
        if (transition < 1 || transition > 2)
            throw new IOException("transition bad value " + transition);
        ds.writeShort(transition);
    }
}
