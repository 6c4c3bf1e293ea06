/*
 * Writes an AIM.cfg with Version 2 and the old useDNS key nested under Login and SOCKS, runs
 * Oscar.main in this JVM without -autologin, then rereads the saved file to check the value now
 * sits under LoginCore.LOGIN_KEY plus SOCKSConnector.USEDNS_KEY and the old key is gone.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import harness.HostProcess;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.Test;

import proxy.SOCKSConnector;
import util.KeyBindings;

/** Oscar's configuration update moves the legacy key Login.SOCKS.useDNS to its new name and saves it. */
public class SOCKSKeyRenameTest {
    @Test
    public void legacyUseDNSKeyIsRenamedAndSaved() throws Exception {
        File cfg= Files.createTempDirectory("cfg").toFile(), aim= new File(cfg, "AIM.cfg");
        Files.write(aim.toPath(), "Version 2\nLogin {\n  SOCKS {\n    useDNS true\n  }\n}\n".getBytes("UTF-8"));
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-nosound"});
        KeyBindings saved= new KeyBindings(new FileReader(aim));
        assertEquals("true", saved.getValue(LoginCore.LOGIN_KEY+"."+SOCKSConnector.USEDNS_KEY));
        assertNull(saved.getValue("Login.SOCKS.useDNS"));
    }
}
