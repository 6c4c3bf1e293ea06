/*
 * Tests the admin service's account jobs for one signed-on user: changing the password, formatting
 * the screen name and changing the e-mail address. A host process and the client are started once
 * for the whole class. The tests then run in name order, so each one starts from the account state
 * the one before it left behind. They drive AWT windows through the Screen helpers and check each
 * result in three places: the client's state, a peer's view, and the host's accounts file, which
 * waitAccounts polls.
 */
package component;

import static org.junit.Assert.assertTrue;

import harness.HostProcess;
import harness.Peer;
import harness.Screen;
import harness.Wait;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import main.Oscar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uiutil.PasswordField;
import util.JUtil;

/** The account jobs over the admin service of the stand-in host, signed on as Carol Ann, a trial member. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminJobsTest {
    /**
     * Shared by all tests: the host process, and the client configuration that signOn creates for
     * the test user.
     */
    static HostProcess host;
    static File cfg;

    @BeforeClass
    public static void signOn() throws Exception {
        host= new HostProcess();
        cfg= host.config("Carol Ann", "carolpw");
        // Starts the client in this JVM with automatic login, so its static fields such as
        // mainTool, config and nickname can be read directly.
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin", "-nosound"});
        host.waitFor("Carol Ann online");
        Wait.until("the main window", () -> Oscar.mainTool!=null);
    }

    static void waitAccounts(String text) throws InterruptedException {
        // Rereads the whole accounts file on each poll. A failed read counts as not yet matched,
        // so a file that is missing or unreadable keeps the wait going instead of failing the
        // test.
        Wait.until("the accounts file holds "+text, () -> {
            try {return new String(Files.readAllBytes(host.accounts.toPath()), "UTF-8").contains(text);}
            catch (Exception e) {return false;}
        });
    }

    /** Enters text into w's field (a password key by key), then waits until w offers Apply. */
    static void enter(Window w, String field, String text) throws Exception {
        Object f= Screen.field(w, field);
        if (f instanceof PasswordField) {
            PasswordField p= (PasswordField)f;
            // Selects everything first, so the keys that follow start from a full selection rather
            // than from whatever the field held before; test b re-enters the old password this
            // way.
            EventQueue.invokeAndWait(p::selectAll);
            Screen.keys(p, text);
        } else
            Screen.type(w, field, text);
        Component apply= (Component)Screen.field(w, "applyButton");
        // An enabled Apply button is taken as the sign that the window has registered the new
        // text.
        Wait.until("Apply is offered", apply::isEnabled);
    }

    /** Preferences ▸ Login ▸ Personal, then its button labelled button. */
    static void personal(String button) throws Exception {
        Oscar.setup((Tool)Oscar.tools.get("Login"), 0);
        Window setup= Screen.find("Change personal information");
        java.awt.Button b= (java.awt.Button)Screen.find(setup, java.awt.Button.class, button);
        // Sends the button's action directly on the event thread instead of clicking it.
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button)));
    }

    @Test
    public void aTrialUserResendsTheConfirmation() throws Exception {
        // The trial-user notice appears after sign-on; Resend makes the host log a confirmation
        // for the account's address.
        Screen.press(Screen.find("You are a trial user"), "Resend");
        host.waitFor("confirm Carol Ann at carol@example.com");
        Screen.press(Screen.find("A confirmation e-mail has been sent"), "OK");
    }

    @Test
    public void bChangePasswordFromTheFileMenu() throws Exception {
        // Reaches the menu item through the fields mainUI and passMenu, because an AWT MenuItem
        // cannot be clicked like a component.
        MenuItem m= (MenuItem)Screen.field(Screen.field(Oscar.mainTool, "mainUI"), "passMenu");
        m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel()));
        Window w= Screen.find("Confirm New Password:");
        enter(w, "oldPasswordField", "carolpw");
        enter(w, "newPasswordField", "newpw1");
        // The confirmation differs from the new password, which must bring up the warning found
        // below.
        enter(w, "dupPasswordField", "newpw2");
        Screen.press(w, "OK");
        // The warning is closed from its window frame, not its OK button
        Window warning= Screen.find("you provided was different");
        EventQueue.invokeAndWait(() -> warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING)));
        Wait.until("the warning closes", () -> !warning.isShowing());
        // Second attempt: the confirmation now matches, but the old password is wrong, so the host
        // refuses it.
        enter(w, "oldPasswordField", "wrongpw");
        enter(w, "dupPasswordField", "newpw1");
        Screen.press(w, "OK");
        Screen.find("Error: invalid old password");
        // Cancel while the window itself holds the focus, as the refusal leaves it: the window
        // closes, and the menu, chosen after that, opens it again
        Wait.until("the window holds the focus", w::isFocusOwner);
        Screen.press(w, "Cancel");
        EventQueue.invokeAndWait(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel())));
        w= Screen.find("Confirm New Password:");
        enter(w, "oldPasswordField", "carolpw");
        enter(w, "newPasswordField", "newpw1");
        enter(w, "dupPasswordField", "newpw1");
        Screen.press(w, "OK");
        Window save= Screen.find("save your new password for login?");
        // The host already holds the new password before the save prompt is answered; the answer
        // only affects the client's own Login.password.
        waitAccounts("Carol Ann\tnewpw1\t");
        Screen.press(save, "Save New Password");
        Wait.until("Login.password is saved", () -> "newpw1".equals(JUtil.getPassword(Oscar.config, "Login.password")));
    }

    @Test
    public void cFormatTheScreenName() throws Exception {
        // A second user whose buddy list names the account, so that the peer reports the account's
        // name as it changes.
        File bob= host.config("bob", "bobpw");
        Files.write(new File(bob, "AIM.cfg").toPath(),
            "Buddy {\n  List {\n    Buddies {\n      carolann\n    }\n  }\n}\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        Peer peer= new Peer(bob);
        peer.waitFor("Carol Ann");
        personal("Nickname...");
        Window w= Screen.find("New Nickname:");
        // Three tries: Caroline is rejected as too long, Carol-Ann as invalid, and CarolAnn is
        // accepted. CarolAnn differs from the current name only in case and spacing.
        enter(w, "newNameField", "Caroline");
        Screen.press(w, "OK");
        Screen.press(Screen.find("The new nickname you entered is too"), "OK");
        enter(w, "newNameField", "Carol-Ann");
        Screen.press(w, "OK");
        Screen.find("Error: invalid nickname");
        enter(w, "newNameField", "CarolAnn");
        Screen.press(w, "OK");
        // The new format must reach the host file, the peer and the client's own nickname.
        waitAccounts("CarolAnn\t");
        peer.waitFor("CarolAnn");
        Wait.until("the client's own name", () -> Oscar.nickname.equals("CarolAnn"));
        assertTrue(Screen.text(Screen.find("Change personal information")).contains("CarolAnn"));
        peer.stop();
    }

    @Test
    public void dChangeTheEmailAddress() throws Exception {
        personal("Email...");
        Window w= Screen.find("New Email Address:");
        // The dialog shows the current address before it is changed.
        assertTrue(Screen.text(w).contains("carol@example.com"));
        enter(w, "newEmailField", "al@example.org");
        Screen.press(w, "OK");
        // The surrounding tabs make the match cover a whole tab-separated field of the account
        // line.
        waitAccounts("\tal@example.org\t");
    }
}
