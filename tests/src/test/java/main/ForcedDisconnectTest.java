package main;

import static org.junit.Assert.assertTrue;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.io.File;

import org.junit.Test;

/**
 * With no News URL from the host the News button warns. The same account signing on elsewhere
 * sends the first client back to the login window with the host's reason; signing on again from
 * there brings the ad service back too.
 */
public class ForcedDisconnectTest {
    /**
     * The limit -1 keeps trailing empty parts, so a match at the very end still counts. part is a
     * regular expression. For example, "x a x" split on "x" gives 3 parts, so the count is 2.
     */
    static int count(String text, String part) {
        return text.split(part, -1).length-1;
    }

    @Test
    public void noNewsThenSignedOnElsewhere() throws Exception {
        HostProcess host= new HostProcess();
        File cfg= host.config("alice", "alicepw");
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin", "-nosound"});
        // The news check needs a signed-on client.
        host.waitFor("alice online");
        Oscar.mainTool.newsAction();
        Screen.press(Screen.find("News is not currently available."), "OK");

        // A second client signs on to the same account from a fresh config in its own process. Its
        // output is discarded.
        Process other= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
            HostProcess.ROOT+"/lib/*", "main.Oscar", "-root", HostProcess.ROOT, "-config",
            host.config("alice", "alicepw").getPath(), "-autologin", "-nosound").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            LoginUI login= (LoginUI)Screen.find("You have been disconnected");
            assertTrue(Screen.text(login).replace('\n', ' ').contains("because you logged in from another machine"));

            // Two sign-ons in all: this client's and the other client's.
            Wait.until("the other client online", () -> count(host.output(), "alice online")==2);
            login.startLogin();
            // Three ad service sign-ons: this client's first, the other client's, and this one
            // again.
            Wait.until("the ad service online again", () -> count(host.output(), "family 5 online for alice")==3);
        } finally {
            // The other client is ended even if an assertion fails.
            other.destroy();
        }
    }
}
