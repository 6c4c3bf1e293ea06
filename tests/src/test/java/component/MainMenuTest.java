/*
 * Drives the signed-on main window's menus the way a menu peer would: items are found by their
 * labels and sent action or item events on the event thread, and each effect is checked through a
 * dialog, the host's output or the browser record in the config directory. The host, the config
 * directory and the client are started once in signOn and shared by every test. Name order matters
 * because test c signs off and on again, leaving the client signed on under the same host. Exit
 * runs in a JVM of its own because it ends the process.
 */
package component;

import static org.junit.Assert.assertEquals;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import main.Oscar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uiutil.EList;
import util.Log;

/**
 * The main window's menus, signed on to the stand-in host: help and find items (the URLs reach the
 * browser named by the Browser key), Debug, Edit Preferences, Sign Off; Exit in a process of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * The host process all tests talk to; test c counts the "alice online" lines in its output to
     * tell a second sign-on from the first.
     */
    static HostProcess host;
    /**
     * Alice's config directory; the help test looks up the browser record in it with
     * HostProcess.browsed.
     */
    static File cfg;

    @BeforeClass
    public static void signOn() throws Exception {
        host= new HostProcess();
        cfg= host.config("alice", "alicepw");
        // With -autologin the client signs on without a press in the login window; the two waits
        // below keep any test from starting before both the host and the main window are ready.
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin", "-nosound"});
        host.waitFor("alice online");
        Wait.until("the main window shows", () -> window(MainUI.class)!=null);
    }

    /**
     * Returns the first showing window that is an instance of k, or null; hidden windows of the
     * same class are skipped, so a closed setup or login window is not returned.
     */
    static Window window(Class k) {
        for (Window w : Window.getWindows())
            if (k.isInstance(w) && w.isShowing())
                return w;
        return null;
    }

    static Dialog dialog(String title) throws Exception {
        // The one-element array lets the polling lambda hand its find back out; the title must
        // match exactly, so test a asks for "About " with its trailing space, and if several
        // showing dialogs match, the last in getWindows order is kept.
        Dialog[] d= new Dialog[1];
        Wait.until("a dialog "+title, () -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
                    d[0]= (Dialog)w;
            return d[0]!=null;
        });
        return d[0];
    }

    static void ok(Dialog d, String button) throws Exception {
        // Presses button 1 once at (5, 5) inside the button, then waits until the dialog hides, so
        // the next step never acts while it is still up.
        Screen.press(Screen.find(d, OscarLabelButton.class, button), 5, 5, 1, 1);
        Wait.until(d.getTitle()+" closes", () -> !d.isShowing());
    }

    /** Chooses the item at path in the menu bar of the showing frame of class k, as its peer does. */
    static void menu(Class k, String... path) throws Exception {
        // The frame of class k must be showing, since window returns null otherwise and the cast
        // or getMenuBar fails.
        MenuBar bar= ((Frame)window(k)).getMenuBar();
        MenuItem item= null;
        // A top menu is matched by label with no break, so if two menus share a label the later
        // one is used.
        for (int i= 0; i<bar.getMenuCount(); i++)
            if (bar.getMenu(i).getLabel().equals(path[0]))
                item= bar.getMenu(i);
        // Each later path element is looked up among the items of the menu found so far, and the
        // first item with that label is taken.
        for (int p= 1; p<path.length; p++)
            for (int i= 0; i<((Menu)item).getItemCount(); i++)
                if (((Menu)item).getItem(i).getLabel().equals(path[p])) {
                    item= ((Menu)item).getItem(i);
                    break;
                }
        MenuItem chosen= item;
        // invokeAndWait runs the dispatch on the event thread and returns only after the item's
        // listeners have run.
        EventQueue.invokeAndWait(() -> {
            // A checkbox item is flipped first and then sent ITEM_STATE_CHANGED with SELECTED or
            // DESELECTED matching its new state; a plain item gets ACTION_PERFORMED with its label
            // as the command.
            if (chosen instanceof CheckboxMenuItem) {
                CheckboxMenuItem c= (CheckboxMenuItem)chosen;
                c.setState(!c.getState());
                c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(),
                    c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
            } else
                chosen.dispatchEvent(new ActionEvent(chosen, ActionEvent.ACTION_PERFORMED, chosen.getLabel()));
        });
    }

    @Test
    public void aHelpAndFindItemsShowTheirTextOrOpenTheirUrl() throws Exception {
        menu(MainUI.class, "Help", "Version");
        ok(dialog("Version"), "OK");
        menu(MainUI.class, "Help", "About AOL Instant Messenger");
        ok(dialog("About "), "OK");
        menu(MainUI.class, "Help", "Quick Start Help");
        ok(dialog("Quick Start Help"), "OK");
        // Report a Bug and Find a Buddy By Name open no dialog; browsed checks that the browser
        // was handed these paths.
        menu(MainUI.class, "Help", "Report a Bug");
        HostProcess.browsed(cfg, "/cgi-bin/javabugs.cgi?ver=beta&num=1.0.13&plat=Java");
        menu(MainUI.class, "People", "Find a Buddy", "By Name");
        HostProcess.browsed(cfg, "/netfind/person.im.html");
    }

    @Test
    public void bDebugTurnsVerboseLoggingOnAndOff() throws Exception {
        menu(MainUI.class, "File", "Options", "Debug");
        ok(dialog("Debug"), "OK");
        // The first OK leaves logging at MAXLEVEL and the second brings it back to INFO, so the
        // same item toggles the level and the test ends at INFO.
        assertEquals(Log.MAXLEVEL, Log.getLogLevel());
        menu(MainUI.class, "File", "Options", "Debug");
        ok(dialog("Debug"), "OK");
        assertEquals(Log.INFO, Log.getLogLevel());
    }

    static void addGroup(OscarSetup s, String name) throws Exception {
        // Adds a group by firing the Add Group button, typing the name into the first TextField of
        // the DataChoiceUI window and pressing Create, then waits for that window to close.
        java.awt.Button add= Screen.find(s, java.awt.Button.class, "Add Group");
        EventQueue.invokeAndWait(() -> add.dispatchEvent(new ActionEvent(add, ActionEvent.ACTION_PERFORMED, "")));
        Wait.until("the group name dialog", () -> window(DataChoiceUI.class)!=null);
        Window d= window(DataChoiceUI.class);
        Screen.find(d, TextField.class, null).setText(name);
        Screen.press(Screen.find(d, OscarLabelButton.class, "Create"), 5, 5, 1, 1);
        Wait.until("the group is made", () -> !d.isShowing());
    }

    @Test
    public void cBuddyGroupsFromPreferencesReachTheHostAndSignOffAndOnAgain() throws Exception {
        menu(MainUI.class, "File", "Options", "Edit Preferences");
        Wait.until("the setup window", () -> window(OscarSetup.class)!=null);
        OscarSetup s= (OscarSetup)window(OscarSetup.class);
        addGroup(s, "Friends");
        java.awt.Button addBuddy= Screen.find(s, java.awt.Button.class, "Add Buddy");
        EList list= Screen.find(s, EList.class, null);
        // Add Buddy and the typed keys go in one event-thread task; each character is sent as
        // KEY_PRESSED with its extended key code, and the newline as VK_ENTER.
        EventQueue.invokeAndWait(() -> {
            addBuddy.dispatchEvent(new ActionEvent(addBuddy, ActionEvent.ACTION_PERFORMED, ""));
            for (char ch : "alice\n".toCharArray()) // her own name: the host reports her online
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0,
                    ch=='\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch), ch));
        });
        // The second group is made after the buddy was typed, so Friends holds only alice.
        addGroup(s, "Empty");
        PreferencesTest.okAndWaitClosed(s);
        BuddyCore core= (BuddyCore)Oscar.tools.get(BuddyCore.BUDDY_NAME);
        // Waits until the host's report of alice reaches the Friends list as one buddy online.
        Wait.until("the host reports the new buddy", () -> core.getBuddyList("Friends").getBuddiesOnline()==1);

        menu(MainUI.class, "File", "Sign Off");
        ok(dialog("Sign Off"), "OK");
        // The host prints "alice left" once the sign-off reaches it.
        host.waitFor("alice left");
        Class loginUI= Class.forName("main.LoginUI");
        Wait.until("the login window", () -> window(loginUI)!=null);
        Window login= window(loginUI);
        // The login window's actionButton field is private, so it is read by reflection and
        // pressed to sign on again with the saved account.
        java.lang.reflect.Field f= login.getClass().getDeclaredField("actionButton");
        f.setAccessible(true);
        Screen.press((Component)f.get(login), 5, 5, 1, 1);
        // split with limit -1 keeps the trailing empty piece, so two "alice online" lines, from
        // signOn and from this sign-on, give length 3.
        Wait.until("signed on again", () -> host.output().split("alice online", -1).length==3);
        // The Friends group and its buddy survive the sign-off and are reported online again.
        Wait.until("the buddy is online again", () -> core.getBuddyList("Friends").getBuddiesOnline()==1);
    }

    /** Runs the client signed on and chooses File, Exit, OK: the process ends with 0. */
    public static class ExitDriver {
        public static void main(String[] a) throws Exception {
            // a[0] is the root directory and a[1] the config directory, as passed by test d.
            Oscar.main(new String[] {"-root", a[0], "-config", a[1], "-autologin", "-nosound"});
            Wait.until("the main window shows", () -> window(MainUI.class)!=null);
            menu(MainUI.class, "File", "Exit");
            ok(dialog("Exit"), "OK");
            // If Exit does not end the process, it exits with 3 after a minute, so the test fails
            // on the exit code rather than waiting forever.
            Thread.sleep(60000);
            System.exit(3);
        }
    }

    @Test
    public void dExitEndsTheProgram() throws Exception {
        // A second host process with its own config directory, so the shared host and its
        // signed-on alice are left as they are.
        HostProcess other= new HostProcess();
        File cfg= other.config("alice", "alicepw");
        // The child uses the same java binary and class path as this JVM; its output is merged and
        // discarded.
        Process p= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
            System.getProperty("java.class.path"), ExitDriver.class.getName(), HostProcess.ROOT, cfg.getPath())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor blocks until the child ends and returns its exit code, which is 0 only when Exit
        // ended it.
        assertEquals(0, p.waitFor());
        other.waitFor("alice left");
        other.stop();
    }
}
