package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** The rules of JUtil that the preferences and the login rest on. */
public class JUtilTest {

    /** A password saved on the root and read on the Login subtree survives AIM.cfg's text form. */
    @Test
    public void savedPasswordSurvivesTheConfigFile() throws Exception {
        KeyBindings config= new KeyBindings();
        // A space, a quote, a backslash and a newline: the text form must escape each of them for
        // the password to come back whole.
        String password= "a \"b\\c\nd";
        JUtil.putPassword(config, password, "Login.password");
        StringWriter w= new StringWriter();
        config.write(w);
        KeyBindings read= new KeyBindings(new StringReader(w.toString()));
        // Saved under the full key on the root and read by the short key on the Login subtree.
        // Both names reach the same entry.
        assertEquals(password, JUtil.getPassword(read.getKeyBindings("Login"), "password"));
        read.deleteKey("Login.password");
        // Once the key is deleted, getPassword gives null.
        assertNull(JUtil.getPassword(read, "Login.password"));
    }

    /** Login.useProxy holds "false" or a proxy's name: a name is neither true nor false. */
    @Test
    public void proxyNameIsNeitherTrueNorFalse() {
        // "FALSE" in upper case still counts as false.
        assertTrue(JUtil.isFalse("FALSE"));
        assertFalse(JUtil.isFalse("SOCKS"));
        assertFalse(JUtil.isTrue("SOCKS"));
        // null is not true.
        assertFalse(JUtil.isTrue(null));
    }
}
