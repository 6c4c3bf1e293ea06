/*
 * Runs alice's client in this JVM and bob's in another, each from its own config directory, with
 * one host process started in signOnBoth; alice's windows are driven directly and bob's through
 * Peer.tell commands that name an action, a window title and its target. The static fields are
 * shared and each test builds on the last: c leaves the IM windows open that d, f and h use, f
 * lifts its block before g, and h stops bob, so the fixed name order is needed. Most checks wait
 * for a window title or text on either side rather than asserting at once.
 */
package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.HostProcess;
import harness.Peer;
import harness.Screen;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import main.Oscar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uiutil.TreeNode;

/**
 * The buddy list, IM, warning, info, blocking and invite jobs between alice, signed on here, and
 * bob, a second client in its own process; each from its own config directory, with the stand-in
 * host. The tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagingTest {
    static HostProcess host;
    static Peer bob;
    static MainUI main;
    static BuddyDisplay display;

    /**
     * Appends a Buddy block to the AIM.cfg made by the host, listing buddy in the group Buddies,
     * so each side starts with the other on its list.
     */
    static File config(String name, String password, String buddy) throws Exception {
        File cfg= host.config(name, password);
        Files.write(new File(cfg, "AIM.cfg").toPath(), ("Buddy {\n  List {\n    Buddies {\n      "+buddy
            +"\n    }\n  }\n}\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        return cfg;
    }

    @BeforeClass
    public static void signOnBoth() throws Exception {
        host= new HostProcess();
        File alice= config("alice", "alicepw", "bob");
        File b= config("bob", "bobpw", "alice");
        // Bob's profile is written to his config directory before his client starts.
        Files.write(new File(b, "Info.sig").toPath(), "Bob likes chess".getBytes("UTF-8"));
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", alice.getPath(), "-autologin", "-nosound"});
        host.waitFor("alice online");
        // The title "Buddies 0/1" means one listed buddy and none online, which holds because bob
        // starts only afterwards.
        main= (MainUI)Screen.find("Buddies 0/1");
        // buddyDisplay is read from the buddy tool's UI through Screen.field.
        display= (BuddyDisplay)Screen.field(((BuddyCore)Oscar.tools.get(BuddyCore.BUDDY_NAME)).getUI(), "buddyDisplay");
        bob= new Peer(b);
        host.waitFor("bob online");
    }

    /** The part of class k in c (c itself or a component in it). */
    static <T> T part(java.awt.Component c, Class<T> k) {
        // Searches depth first and returns the first component of class k, or null.
        if (k.isInstance(c))
            return k.cast(c);
        if (c instanceof java.awt.Container)
            for (java.awt.Component d : ((java.awt.Container)c).getComponents())
                if (part(d, k)!=null)
                    return part(d, k);
        return null;
    }

    /** Presses the row of node in the buddy list with mouse button 1 or 3, clicks times. */
    static void pressRow(TreeNode node, int button, int clicks) throws Exception {
        // Presses at x 30 and the vertical middle of the row: with rowNumber 2 and height 16, y is
        // 2*16+8 = 40.
        int h= (Integer)Screen.field(node, "height");
        Screen.press((java.awt.Component)Screen.field(display, "tree"), 30,
            (Integer)Screen.field(node, "rowNumber")*h+h/2, button, clicks);
    }

    @Test
    public void a_missingProfileAlertAtSignOnCreatesTheProfileInTheConfigDirectory() throws Exception {
        Window alert= Screen.find("Alert: Missing Profile");
        Screen.press(alert, "Create Profile");
        Window setup= Screen.find("Enter your profile information");
        Screen.type(part(setup, LocateProps.class), "editArea", "Alice plays go");
        Screen.press(setup, "OK");
        LocateCore locate= (LocateCore)Oscar.tools.get("Locate");
        assertTrue(new String(locate.readSignature()).contains("Alice plays go"));
        // No Info.sig under the root directory, so the profile went to alice's config directory.
        assertTrue(!new File(HostProcess.ROOT, "Info.sig").exists());
    }

    @Test
    public void b_buddyArrivesGroupCollapsesRightClickShowsInfoDoubleClickOpensAnIm() throws Exception {
        // Waits until bob is shown online, 1 of 1.
        Screen.find("Buddies 1/1");
        TreeNode group= display.get("Buddies"), row= display.get(group, "bob");
        // A double click on the group row collapses it and a second one expands it again, so bob's
        // row stays visible for the later steps.
        pressRow(group, 1, 2);
        assertTrue(group.isCollapsed());
        pressRow(group, 1, 2);
        assertTrue(!group.isCollapsed());

        // A single right click shows the info popup, whose first line is the buddy's name.
        pressRow(row, 3, 1);
        Window popup= (Window)Screen.field(display, "popupWindow");
        assertTrue(popup.isShowing());
        String[] lines= (String[])Screen.field(Screen.field(display, "popupLabel"), "lines");
        assertEquals("bob", lines[0]);
        assertTrue(String.join("\n", lines).contains("Warnings:0"));

        // A double click on bob's row opens an IM window addressed to him; it is cancelled so test
        // c opens its own.
        pressRow(row, 1, 2);
        Window im= Screen.find("To:");
        assertTrue(Screen.text(im).contains("bob"));
        Screen.press(im, "Cancel");
    }

    @Test
    public void c_imFromTheImButtonReachesBobWhoRepliesAndAliceRepliesBack() throws Exception {
        // The IM button writes to the selected buddy, so bob's row is selected when nothing is.
        if (display.getSelectedNode()==null)
            pressRow(display.get(display.get("Buddies"), "bob"), 1, 1);
        Screen.pressField(main, "icbmButton");
        Window im= Screen.find("To:");
        Screen.type(im, "inputArea", "hello bob");
        Screen.press(im, "Send");
        bob.waitFor("hello bob");

        // Bob answers through his "IM From: alice" window, which Respond turns into a reply
        // window.
        bob.tell("press", "IM From: alice", "Respond");
        bob.tell("type", "IM From: alice", "inputArea", "hi alice");
        bob.tell("press", "IM From: alice", "Send");
        Window fromBob= Screen.find("hi alice");
        assertTrue(Screen.text(fromBob).startsWith("IM From: bob"));
        Screen.press(fromBob, "Respond");
        Screen.type(fromBob, "inputArea", "how are you");
        Screen.press(fromBob, "Send");
        bob.waitFor("how are you");

        // A closing tag with no opening one must not keep the message from showing.
        bob.tell("type", "IM From: alice", "inputArea", "a lone </b> closing tag");
        bob.tell("press", "IM From: alice", "Send");
        Screen.find("closing tag");
    }

    @Test
    public void d_warnGivesTheWarnerTheLevelAndTheOtherSideItsNoticeAndIcon() throws Exception {
        // The zap window comes from bob's IM, left open by test c.
        Screen.pressField(Screen.find("IM From: bob"), "zapButton");
        Screen.pressField(Screen.find("Zap bob"), "evilButton");
        Window warned= Screen.find("You Warned bob with 100 units of Warning");
        assertTrue(Screen.text(warned).contains("level of 100."));
        Screen.press(warned, "OK");
        bob.waitFor("You were just warned by alice.");
        bob.tell("press", "Warning Notice", "OK");

        // Bob warns alice anonymously back; alice's warning icon then shows 30, and she is told
        // only that the warning was anonymous.
        bob.tell("pressField", "IM From: alice", "zapButton");
        bob.tell("pressField", "Zap alice", "anonymousCheck");
        bob.tell("pressField", "Zap alice", "evilButton");
        bob.waitFor("level of 30.");
        bob.tell("press", "Warning Confirmation", "OK");
        Screen.press(Screen.find("You were just warned anonymously."), "OK");
        assertEquals(30, Screen.field(Screen.field(main, "evilIcon"), "value"));
    }

    @Test
    public void e_infoButtonAsksForANameAndShowsTheProfileEachSideSet() throws Exception {
        // Pressing the selected row again clears the selection, so the Info button asks for a
        // name.
        if (display.getSelectedNode()!=null)
            pressRow(display.getSelectedNode(), 1, 1);
        Screen.pressField(main, "locateButton");
        Window ask= Screen.find("Get Info On:");
        Screen.type(ask, "nicknameField", "bob");
        Screen.press(ask, "Send");
        Window info= Screen.find("Info: bob");
        assertTrue(Screen.text(info).contains("Bob likes chess"));
        // Bob asks for alice's info and must see the profile she typed in test a.
        bob.tell("info", "alice");
        bob.waitFor("Alice plays go");
    }

    @Test
    public void f_ignoreBlocksBobUntilPrivacyAllowsAllAgain() throws Exception {
        Screen.pressField(Screen.find("IM From: bob"), "zapButton");
        // Blocking hides each side from the other: both lists drop to 0/1 and bob's IM is told
        // alice is not logged in.
        Screen.pressField(Screen.find("Zap bob"), "blockButton");
        Screen.press(Screen.find("You have blocked bob."), "OK");
        Screen.find("Buddies 0/1");
        bob.waitFor("Buddies 0/1");
        bob.tell("type", "IM From: alice", "inputArea", "are you there");
        bob.tell("press", "IM From: alice", "Send");
        bob.waitFor("alice is not logged in");
        bob.tell("press", "Not logged in", "OK");

        // Opens the privacy sheet; ticking permitAllCheck and pressing OK allows everyone again,
        // so both lists return to 1/1.
        Oscar.setup(Oscar.permit, 0);
        Window privacy= Screen.find("Allow all members to see or contact me.");
        Screen.pressField(part(privacy, PermitProps.class), "permitAllCheck");
        Screen.press(privacy, "OK");
        bob.waitFor("Buddies 1/1");
        Screen.find("Buddies 1/1");
    }

    @Test
    public void g_signOnAFriendIsAcknowledgedAndFindABuddyListsNames() throws Exception {
        // Menu items are run by calling actionPerformed with the item as the event source.
        main.actionPerformed(new ActionEvent(Screen.field(main, "signFriendMenu"), ActionEvent.ACTION_PERFORMED, ""));
        Window invite= Screen.find("Sign on a Friend");
        Screen.type(invite, "emailField", "carl@example.com");
        Screen.type(invite, "messageArea", "join us");
        Screen.press(invite, "Send");
        Screen.find("Your invitation has been sent.");
        // The host prints the invite's address and message once it receives them.
        host.waitFor("invite carl@example.com: join us");

        main.actionPerformed(new ActionEvent(Screen.field(main, "byEmailMenu"), ActionEvent.ACTION_PERFORMED, ""));
        Window find= Screen.find("Find a Buddy");
        Screen.type(find, "emailField", "bob@example.com");
        Screen.press(find, "Find");
        Window names= Screen.find("Nickname(s) for bob@example.com:");
        // Bob's address lists bob on a line of his own; an address the host does not know gives
        // the not-a-member notice.
        assertTrue(Screen.text(names).contains("\nbob\n"));
        Screen.type(find, "emailField", "nobody@example.com");
        Screen.press(find, "Find");
        Screen.find("This person is not a member.");
    }

    @Test
    public void h_bobLeavingIsShownAndThenNeitherImNorInfoReachHim() throws Exception {
        // Stopping bob's client makes alice show 0/1 and dim his row.
        bob.stop();
        Screen.find("Buddies 0/1");
        assertTrue((Boolean)Screen.field(display.get(display.get("Buddies"), "bob"), "dimmed"));

        // An IM and an info request to bob now both end in the not-logged-in notice.
        Window im= Screen.find("IM From: bob");
        Screen.type(im, "inputArea", "still there?");
        Screen.press(im, "Send");
        Screen.press(Screen.find("bob is not logged in"), "OK");

        // locateAction(null) does what the Info button does with nothing selected.
        Oscar.mainTool.locateAction(null);
        Window ask= Screen.find("Get Info On:");
        Screen.type(ask, "nicknameField", "bob");
        Screen.press(ask, "Send");
        Screen.find("bob is not logged in");
    }
}
