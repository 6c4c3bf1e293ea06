// Stand-in for the removed JDK sun.audio classes: the samples of an AudioData, over and over without end.
package sun.audio;

import java.io.InputStream;

public class ContinuousAudioDataStream extends InputStream {

    AudioData data;
    private int pos;

    public ContinuousAudioDataStream(AudioData data) {
        this.data = data;
    }

    public int read() {
        if (data.buffer.length == 0) return -1;
        if (pos == data.buffer.length) pos = 0;
        return data.buffer[pos++] & 0xff;
    }

    /** Fills all of len, starting the clip again at its end; -1 only for an empty clip. */
    public int read(byte[] b, int off, int len) {
        if (data.buffer.length == 0) return -1;
        for (int done = 0; done < len; ) {
            if (pos == data.buffer.length) pos = 0;
            int n = Math.min(len - done, data.buffer.length - pos);
            System.arraycopy(data.buffer, pos, b, off + done, n);
            pos += n;
            done += n;
        }
        return len;
    }
}
