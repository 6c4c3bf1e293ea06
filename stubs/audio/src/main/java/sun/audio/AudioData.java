// Stand-in for the removed JDK sun.audio classes: a clip held in memory, as AudioStream.getData() gives it.
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {

    AudioFormat format;
    byte[] buffer;

    AudioData(AudioFormat format, byte[] buffer) {
        this.format = format;
        this.buffer = buffer;
    }
}
