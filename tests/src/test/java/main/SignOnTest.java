package main;

import static org.junit.Assert.assertTrue;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.awt.Component;
import java.io.File;

import org.junit.Test;

/** Sign-on from the login window to the stand-in host, a wrong password and Signup first, then sign-off. */
public class SignOnTest {
    @Test
    public void wrongPasswordFailsThenSignOnAndSignOff() throws Exception {
        HostProcess host= new HostProcess();
        // The config holds a wrong password, so the autologin fails first.
        File cfg= host.config("alice", "wrong");
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin"});
        Screen.press(Screen.find("Login Failed due to mismatch nickname or password"), "OK");

        LoginUI login= (LoginUI)Screen.find("Screen Name:");
        Screen.pressField(login, "registerButton");  // Signup
        // Signup must open a browser on an address that starts with this prefix.
        HostProcess.browsed(cfg, "http://register.");
        // a click into the password field selects the refused password: what is typed replaces it
        Component field= (Component)Screen.field(login, "passwordField");
        Screen.press(field, 5, 5, 1, 1);
        // Keys typed before the focus arrives would go to another component.
        Wait.until("the password field has the focus", field::isFocusOwner);
        // The trailing newline submits the login.
        Screen.keys(field, "alicepw\n");
        host.waitFor("alice online");
        Wait.until("the main window shows", () -> Oscar.mainTool!=null);
        // Finding the window titled SHORT_NAME shows the main window is on screen, not merely
        // created.
        Screen.find(Oscar.SHORT_NAME);

        Oscar.mainTool.signOffAction();
        Screen.press(Screen.find("Are you sure you want to sign off"), "OK");
        host.waitFor("alice left");
        // After sign-off the login window comes back.
        assertTrue(Screen.find("Screen Name:") instanceof LoginUI);
    }
}
