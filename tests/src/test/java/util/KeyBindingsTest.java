/*
 * writtenAndRead sets one key in a new KeyBindings, writes it in AIM.cfg's text form and parses
 * that text back. The first test checks that an empty value comes back as null and that the key
 * can still be set afterwards. The second checks that backslashes and double quotes read back
 * exactly as written.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** AIM.cfg's text form: what a saved value reads back as. */
public class KeyBindingsTest {
    static KeyBindings writtenAndRead(String key, String value) throws Exception {
        KeyBindings saved= new KeyBindings();
        saved.setValue(key, value);
        StringWriter w= new StringWriter();
        saved.write(w);
        return new KeyBindings(new StringReader(w.toString()));
    }

    @Test
    public void emptyValueReadBackCanBeSetAgain() throws Exception {
        KeyBindings read= writtenAndRead("Browser", "");
        // The empty string written is read back as null, not as "".
        assertNull(read.getValue("Browser"));
        read.setValue("Browser", "/usr/bin/browser");
        assertEquals("/usr/bin/browser", read.getValue("Browser"));
    }

    @Test
    public void valueWithBackslashesAndQuotesReadsBackAsWritten() throws Exception {
        assertEquals("C:\\tools\\new \"browser\".exe", writtenAndRead("Browser", "C:\\tools\\new \"browser\".exe").getValue("Browser"));
    }
}
