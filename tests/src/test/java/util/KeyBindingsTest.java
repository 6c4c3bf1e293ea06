package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** AIM.cfg's text form: a value saved empty reads back as a key with no value. */
public class KeyBindingsTest {
    @Test
    public void emptyValueReadBackCanBeSetAgain() throws Exception {
        KeyBindings saved= new KeyBindings();
        saved.setValue("Browser", "");
        StringWriter w= new StringWriter();
        saved.write(w);
        KeyBindings read= new KeyBindings(new StringReader(w.toString()));
        assertNull(read.getValue("Browser"));
        read.setValue("Browser", "/usr/bin/browser");
        assertEquals("/usr/bin/browser", read.getValue("Browser"));
    }
}
