package uiutil;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.junit.Test;

/** What a password field keeps and shows while the user types, corrects a password and presses End, and what it still holds once its window is gone. */
public class PasswordFieldTest {
    @Test
    public void typedKeysAreKeptAndOnlyEchoCharsShow() throws Exception {
        PasswordField p= new PasswordField(20);
        p.setEchoChar('*');
        Frame f= new Frame();
        f.add(p);
        f.pack();
        f.setVisible(true);
        for (char ch : "abc\bd".toCharArray())
            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED})
                EventQueue.invokeAndWait(() -> p.dispatchEvent(new KeyEvent(p, id, 0, 0,
                    id==KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : ch=='\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(ch), ch)));
        EventQueue.invokeAndWait(() -> p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED)));
        EventQueue.invokeAndWait(() -> {});
        assertEquals("abd", p.getPassword());
        assertEquals("***", p.getText());
        f.dispose();
        assertEquals("abd", p.getPassword());
    }
}
