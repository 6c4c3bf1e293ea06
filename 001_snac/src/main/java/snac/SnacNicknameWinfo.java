package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A nickname immediately followed by its info block, with no length between them. Read and write
 * order must match.
 */
public class SnacNicknameWinfo implements SnacConstants
{
    private static final String module = "SNAC";
    public SnacNickname nickname;
    public SnacNickinfo info;

    // constructor (set the nickname + winfo)
    public SnacNicknameWinfo(SnacNickname p_nickname,
                             SnacNickinfo p_info)
    {
        nickname = p_nickname;
        info = p_info;
    }

    // constructor (read the nickname + winfo from a DataInputStream)
    SnacNicknameWinfo(DataInputStream ds)
        throws IOException
    {
        // The nickname must be read first, because SnacNickinfo reads from wherever the stream now
        // stands.
        nickname = new SnacNickname(ds);
        info = new SnacNickinfo(ds);
    }

    // write the nickname + winfo to a DataOutputStream
    public void write(DataOutputStream ds)
        throws IOException
    {
        nickname.write(ds);
        info.write(ds);
    }
}
