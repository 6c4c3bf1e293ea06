/*
 * Plays an audio stream on its own thread through sun.audio's AudioPlayer. When looping, the
 * stream is read fully and wrapped so it repeats. stopSound stops looped playback and then stops
 * the thread.
 */
package uiutil;

import java.io.InputStream;

import sun.audio.AudioData;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

class SoundThread extends Thread {

    private InputStream is;
    private boolean loop;

    SoundThread(InputStream is, boolean loop) {
        super("SoundThread");
        this.is = is;
        this.loop = loop;
    }

    public void run() {
        if(is == null) return;

        if(loop) { //loop continuously
            try {
                // Reads the whole stream into memory; any failure ends the thread without playing.
                AudioData ad = new AudioStream(is).getData();
                is = new ContinuousAudioDataStream(ad);  
            } catch(Exception e) { return; }
        }

        AudioPlayer.player.start(is);
    }

    public void stopSound() {
        if(loop == true) { //stop loop audio also
            AudioPlayer.player.stop(is); 
        }

        is = null;
        super.stop();
    }
}
