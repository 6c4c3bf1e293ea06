// Stand-in for the removed JDK sun.audio classes: plays .au streams in the background through
// javax.sound.sampled. Where no audio line can be had, a stream is dropped without a word.
package sun.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The JDK class is itself a Thread that mixes every started stream; this one is not a Thread and
 * plays each stream on its own daemon thread.
 */
public class AudioPlayer {

    public static final AudioPlayer player = new AudioPlayer();

    /** Streams playing now, each to the thread that plays it. */
    private Hashtable playing = new Hashtable();

    private AudioPlayer() {
    }

    /** Returns at once; the stream plays on a thread of its own. */
    public synchronized void start(final InputStream in) {
        Thread t = new Thread("AudioPlayer") {
            public void run() {
                play(in, this);
            }
        };
        t.setDaemon(true);
        playing.put(in, t);
        t.start();
    }

    /** Stops the stream, if it is still playing. */
    public synchronized void stop(InputStream in) {
        playing.remove(in);
    }

    private synchronized boolean isPlaying(InputStream in, Thread t) {
        return playing.get(in) == t;
    }

    private void play(InputStream in, Thread t) {
        SourceDataLine line = null;
        try {
            AudioFormat format;
            InputStream samples;
            if (in instanceof ContinuousAudioDataStream) {
                format = ((ContinuousAudioDataStream) in).data.format;
                samples = in;
            } else {
                AudioInputStream ais = open(in);
                format = ais.getFormat();
                samples = ais;
            }
            line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
            int frame = Math.max(1, format.getFrameSize());
            byte[] buf = new byte[frame * Math.max(1, (int) format.getFrameRate() / 10)];
            int n;
            while (isPlaying(in, t) && (n = samples.read(buf)) > 0)
                line.write(buf, 0, n - n % frame);
            if (isPlaying(in, t))
                line.drain();
        } catch (Exception e) {
            // no audio device, or a clip that cannot be read: nothing is played
        } finally {
            if (line != null) line.close();
            synchronized (this) {
                if (playing.get(in) == t) playing.remove(in);
            }
        }
    }

    /** The samples of an .au stream, as signed PCM where they are mu-law or A-law. */
    static AudioInputStream open(InputStream in) throws IOException {
        AudioInputStream ais;
        try {
            ais = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new IOException(e.getMessage());
        }
        AudioFormat f = ais.getFormat();
        if (f.getEncoding() == AudioFormat.Encoding.ULAW || f.getEncoding() == AudioFormat.Encoding.ALAW)
            ais = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, ais);
        return ais;
    }
}
