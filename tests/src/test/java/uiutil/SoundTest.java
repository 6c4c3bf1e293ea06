/*
 * Writes two half-second mu-law .au clips into the Login pack's sounds directory under a temporary
 * root, points Oscar.ROOT at that root and runs createMediaLocations, then plays them through
 * IUtil. Line is a MixerProvider whose mixer is a proxy that is also its own SourceDataLine: each
 * write adds its byte count to played and sleeps as long as real playback would take. The test
 * checks that playSound returns at once, that an unplaced name fails, and that exactly one clip's
 * worth is played. It also checks that a loop keeps playing until stopped and that playSounds off
 * plays nothing.
 */
package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import main.Oscar;
import org.junit.Test;

import util.KeyBindings;

/** An .au clip placed where Oscar.createMediaLocations looks is played by name, in the background. */
public class SoundTest {
    /** Half a second of 8 kHz mono, as 16-bit samples once the mu-law is decoded. */
    static final int CLIP= 8000;

    /** A sound device for machines without one: counts the bytes written, at the pace of real play. */
    public static class Line extends MixerProvider {
        static final AtomicLong played= new AtomicLong();
        /**
         * Mixer.Info's constructor is protected, hence the empty anonymous subclass.
         */
        static final Mixer.Info INFO= new Mixer.Info("test line", "", "", "") {};
        public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }
        public Mixer getMixer(Mixer.Info info) {
            return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Mixer.class, javax.sound.sampled.SourceDataLine.class}, (p, m, a) -> {
                    switch (m.getName()) {
                    // Every line request is accepted and answered with the proxy itself, with no
                    // limit on the number of lines.
                    case "isLineSupported": return true;
                    case "getLine": return p;
                    case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
                    // a[2] is the length argument of write; at 16 bytes per millisecond (8000
                    // samples of 2 bytes a second) the 8000-byte clip takes 500 ms.
                    case "write": played.addAndGet((Integer) a[2]); Thread.sleep((Integer) a[2] / 16); return a[2];
                    }
                    Class<?> t= m.getReturnType();
                    // Every other method returns false, 0, 0L or null by its return type.
                    return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
                });
        }
    }

    static void writeClip(File f) throws Exception {
        AudioFormat pcm= new AudioFormat(8000, 16, 1, true, true);
        // 8000 zero bytes of 16-bit mono are 4000 frames; converted to mu-law they become 4000
        // one-byte samples, and decoded again for playback they are 8000 bytes written.
        AudioInputStream in= new AudioInputStream(new ByteArrayInputStream(new byte[CLIP]), pcm, CLIP / 2);
        f.getParentFile().mkdirs();
        AudioSystem.write(AudioSystem.getAudioInputStream(AudioFormat.Encoding.ULAW, in), AudioFileFormat.Type.AU, f);
    }

    @Test
    public void placedSoundPlaysWithoutBlockingLoopsUntilStoppedAndNosoundSilences() throws Exception {
        File root= Files.createTempDirectory("root").toFile();
        writeClip(new File(root, "tools/Login/aol.uipack/sounds/Connect.au"));
        writeClip(new File(root, "tools/Login/aol.uipack/sounds/Lognloop.au"));
        Oscar.ROOT= root.getPath() + File.separator;
        Oscar.config= new KeyBindings();
        Oscar.createMediaLocations();
        // The pack is named Login to match the tools/Login directory the clips were written to.
        UIPack login= new UIPack() {
            public String getName() { return "Login"; }
            public String getDisplayName() { return "Login"; }
        };

        long t0= System.currentTimeMillis();
        assertTrue(IUtil.playSound(login, "Connect"));
        // The clip takes 500 ms at the Line's pace, so a result in under 500 ms shows playSound
        // does not wait for the end.
        assertTrue(System.currentTimeMillis() - t0 < 500);
        // No Budarriv.au was placed, so this name is not found.
        assertFalse(IUtil.playSound(login, "Budarriv"));
        while (Line.played.get() < CLIP && System.currentTimeMillis() - t0 < 5000) Thread.sleep(50);
        assertEquals(CLIP, Line.played.get());

        // played already holds one clip from Connect, so reaching 4 × CLIP needs at least three
        // passes of the loop, about 1.5 seconds.
        Thread loop= IUtil.playLoopingSound(login, "Lognloop");
        while (Line.played.get() < 4 * CLIP && System.currentTimeMillis() - t0 < 10000) Thread.sleep(50);
        assertTrue(Line.played.get() >= 4 * CLIP);
        IUtil.stopLoopingSound(loop);
        // After 300 ms to settle, the count must not grow over the next 500 ms.
        Thread.sleep(300);
        long stopped= Line.played.get();
        Thread.sleep(500);
        assertEquals(stopped, Line.played.get());

        // With sounds turned off, neither call plays anything and the looping call returns no
        // thread.
        IUtil.playSounds= false;
        assertFalse(IUtil.playSound(login, "Connect"));
        assertNull(IUtil.playLoopingSound(login, "Lognloop"));
        Thread.sleep(300);
        assertEquals(stopped, Line.played.get());
    }
}
