/*
 * Launches main.Oscar as a separate JVM for each option, with the client's lib jars on the class
 * path, and checks its exit code and what it writes to stdout and stderr. run sends both streams
 * to temporary files and waits for the process to end before reading them back. The -cli case
 * instead points the client at an authorizer on local port 1 and polls its merged output, stopping
 * the process once the first progress line appears.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The command line options of main.Oscar, each run through its real main in a process of its own. */
public class OscarOptionsTest {
    static final String ROOT= System.getProperty("root.dir");

    /** Runs the client with the options; returns the exit code followed by stdout and stderr. */
    static String[] run(String... options) throws Exception {
        // Four fixed words, the java binary, -cp, the class path and the main class, come before
        // the options, hence the length 4 plus the option count.
        String[] cmd= new String[4+options.length];
        cmd[0]= System.getProperty("java.home")+"/bin/java";
        cmd[1]= "-cp";
        cmd[2]= ROOT+"/lib/*";
        cmd[3]= "main.Oscar";
        System.arraycopy(options, 0, cmd, 4, options.length);
        File out= File.createTempFile("out", ".txt"), err= File.createTempFile("err", ".txt");
        // Redirecting to files means nothing has to drain the streams while waitFor blocks.
        Process p= new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
        int code= p.waitFor();
        // ISO-8859-1 maps every byte to one character, so any output reads back without decoding
        // errors.
        return new String[] {String.valueOf(code),
            new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1),
            new String(Files.readAllBytes(err.toPath()), StandardCharsets.ISO_8859_1)};
    }

    @Test
    public void versionPrintsTheNameAndExits() throws Exception {
        String[] r= run("-version");
        assertEquals("0", r[0]);
        assertTrue(r[1].startsWith("Running "));
        assertTrue(r[2], r[2].contains("version 1.0.13 for Java built 12/01/97"));
    }

    @Test
    public void helpListsTheOptions() throws Exception {
        String[] r= run("-help");
        assertEquals("0", r[0]);
        assertTrue(r[2], r[2].contains("-autologin login automatically"));
        assertTrue(r[2], r[2].contains("-nosound turn off all sound effects"));
    }

    @Test
    public void unknownOptionPrintsHelpAndFails() throws Exception {
        String[] r= run("-bogus");
        assertEquals("1", r[0]);
        assertTrue(r[2], r[2].contains("Unknown option `-bogus`."));
        assertTrue(r[2], r[2].contains("-help print this message"));
    }

    @Test
    public void badLogLevelFails() throws Exception {
        String[] r= run("-loglevel", "x");
        assertEquals("1", r[0]);
        assertTrue(r[2], r[2].contains("You must specify an integer between 1 and"));
    }

    /** -cli tries a sign-on from the command line (an unfinished mode) and prints its progress. */
    @Test
    public void cliPrintsLoginUpdates() throws Exception {
        File cfg= Files.createTempDirectory("cfg").toFile();
        Files.write(new File(cfg, "AIM.cfg").toPath(), "Login {\n  authorizer {\n    hostname 127.0.0.1\n    port 1\n  }\n}\n".getBytes());
        File out= File.createTempFile("out", ".txt");
        Process p= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp", ROOT+"/lib/*",
            "main.Oscar", "-root", ROOT, "-config", cfg.getPath(), "-cli").redirectErrorStream(true).redirectOutput(out).start();
        try {
            harness.Wait.until("-cli contacts the authorizer",
                () -> {try {return new String(Files.readAllBytes(out.toPath())).contains("Login Update: 1 Contacting Authorizer");}
                       catch (Exception e) {return false;}});
        } finally {
            // Destroying in finally keeps the client from outliving the test whether or not the
            // wait times out.
            p.destroy();
        }
    }

    @Test
    public void systemPrintsTheProfileOnly() throws Exception {
        String[] r= run("-system");
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].startsWith("Running "));
        // -system must print its profile and leave stderr empty.
        assertEquals("", r[2]);
    }
}
