/*
 * Shows a LabelButton built from a 20×20 image in a frame, then removes it and adds it back on the
 * event thread. The test checks that the first image survives the move and that the preferred size
 * stays the same.
 */
package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** A button with its label drawn under its image, taken out of its window and put back. */
public class LabelButtonTest {
    @Test
    public void aButtonPutBackKeepsItsImageAndSize() throws Exception {
        LabelButton b= new LabelButton(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "Send");
        Frame f= new Frame();
        EventQueue.invokeAndWait(() -> {
            f.add(b);
            f.pack();
            f.setVisible(true);
        });
        // Measured after the frame is packed and shown, so the size comparison uses laid-out
        // values.
        Dimension size= b.getPreferredSize();
        EventQueue.invokeAndWait(() -> {
            f.remove(b);
            f.add(b);
        });
        assertNotNull(b.getImages()[0]);
        assertEquals(size, b.getPreferredSize());
        f.dispose();
    }
}
