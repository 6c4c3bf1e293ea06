// Stand-in for the removed JDK sun.audio classes: reads a whole Sun .au clip (through javax.sound.sampled).
package sun.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;

public class AudioStream {

    private AudioInputStream ais;

    public AudioStream(InputStream in) throws IOException {
        ais = AudioPlayer.open(in);
    }

    /** Reads the rest of the clip into memory. */
    public AudioData getData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = ais.read(buf)) > 0)
            out.write(buf, 0, n);
        return new AudioData(ais.getFormat(), out.toByteArray());
    }
}
