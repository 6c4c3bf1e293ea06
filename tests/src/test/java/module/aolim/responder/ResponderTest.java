package module.aolim.responder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.Nickname;
import main.Oscar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import tool.icbm.IcbmEvent;
import tool.icbm.IcbmListener;

import uiutil.AolRtf;
import uiutil.OFrame;

import util.EventBus;
import util.KeyBindings;

/**
 * The responder module of alice (in this JVM, aolim.responder.jar chosen in im.subtools) answers
 * bob (his own JVM, main below): first while away, then while idle after "I'm back!".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResponderTest {
    /**
     * The host, config directory, child process and its input stream are set once in start and
     * shared by both tests.
     */
    static HostProcess host;
    static File cfg;
    static Process bob;
    static PrintStream bobIn;
    /**
     * Filled by the reader thread, drained by bobSends and by the silence check in the away test.
     */
    static final LinkedBlockingQueue<String> autoResponses= new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void start() throws Exception {
        host= new HostProcess();
        cfg= host.config("alice", "alicepw");
        // APPEND keeps what host.config wrote and adds the module list after it, the UI jar first
        // and the responder jar second.
        Files.write(new File(cfg, "AIM.cfg").toPath(), ("im {\n  subtools {\n    \"aolim.ui.jar\"\n"
            +"    \"aolim.responder.jar\"\n  }\n}\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        // With bob idle-checked at 21 minutes this template yields "Hi bob, idle 21 min. Later!",
        // as the idle test expects.
        Files.write(new File(cfg, "Idle.msg").toPath(),
            "%[Hi;Hi] %n, %(i;0;just gone;idle %i min). Later!".getBytes("UTF-8"));
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin", "-nosound"});
        bob= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp", HostProcess.ROOT+"/lib/*"
            +File.pathSeparator+new File(ResponderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
            ResponderTest.class.getName(), HostProcess.ROOT, host.config("bob", "bobpw").getPath())
            .redirectErrorStream(true).start();
        BufferedReader out= new BufferedReader(new InputStreamReader(bob.getInputStream()));
        // Lines without the "AUTO " prefix are dropped; the loop ends when bob's output closes,
        // and a read error ends it quietly.
        Thread t= new Thread(() -> {
            try {
                for (String line; (line= out.readLine())!=null;)
                    if (line.startsWith("AUTO "))
                        autoResponses.add(line.substring(5));
            } catch (IOException e) {}
        });
        // As a daemon the reader does not keep this JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // Autoflush on, so each println reaches bob at once.
        bobIn= new PrintStream(bob.getOutputStream(), true);
        // Both clients must be online before any test sends a message.
        host.waitFor("alice online");
        host.waitFor("bob online");
    }

    @AfterClass
    public static void stop() {
        bob.destroy();
    }

    /** bob sends alice an IM and gets back the text of the first auto-response. */
    static String bobSends(String text) throws Exception {
        // Returns null if no auto-response arrives within 30 seconds; it takes the oldest queued
        // response, so a leftover earlier one would be returned instead.
        bobIn.println(text);
        return autoResponses.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void awayMessageIsSavedWholeAndAnswersBob() throws Exception {
        MenuBar bar= null;
        // The last frame in the window list that has a menu bar is used.
        for (Window x : Window.getWindows())
            if (x instanceof Frame && ((Frame)x).getMenuBar()!=null)
                bar= ((Frame)x).getMenuBar();
        Menu away= null;
        // The Away menu is taken as the last item of the People menu.
        for (int i= 0; i<bar.getMenuCount(); i++)
            if (bar.getMenu(i).getLabel().equals("People"))
                away= (Menu)bar.getMenu(i).getItem(bar.getMenu(i).getItemCount()-1);
        assertEquals("Away", away.getLabel());
        MenuItem newMessage= away.getItem(0);
        assertEquals("New Message", newMessage.getLabel());
        // Dispatching the ActionEvent runs the item's listeners as a menu click would.
        EventQueue.invokeAndWait(() -> newMessage.dispatchEvent(
            new ActionEvent(newMessage, ActionEvent.ACTION_PERFORMED, newMessage.getActionCommand())));

        Window w= Screen.find("Enter new Away Message");
        AolRtf text= Screen.find(w, AolRtf.class, null);
        String message= "Out. Back soon, %n!";
        // Each character goes in as its own KEY_TYPED event, all on the event thread.
        EventQueue.invokeAndWait(() -> {
            for (char c : message.toCharArray())
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        });
        Screen.press(Screen.find(w, Component.class, "Save for later use."), 5, 5, 1, 1);
        Screen.press(Screen.find(w, Component.class, "I'm Away"), 5, 5, 1, 1);
        Window shown= Screen.find("The following Away message will be sent");

        // %n in the saved text is replaced by the sender's name, bob.
        assertEquals("<HTML>Out. Back soon, bob!</HTML>", bobSends("Hi"));
        assertEquals(message, away.getItem(2).getLabel());
        // bob is answered once while away, and again once the message is picked anew from the menu
        bobIn.println("Hi again");
        // A second IM in the same away period gets no reply within 3 seconds.
        assertNull(autoResponses.poll(3, TimeUnit.SECONDS));
        MenuItem saved= away.getItem(2);
        // Picking the saved message again from the menu lets the next IM be answered once more.
        EventQueue.invokeAndWait(() -> saved.dispatchEvent(
            new ActionEvent(saved, ActionEvent.ACTION_PERFORMED, saved.getActionCommand())));
        assertEquals("<HTML>Out. Back soon, bob!</HTML>", bobSends("Back yet?"));
        // the next start reads the menu back from AIM.cfg
        Oscar.saveConfiguration();
        KeyBindings read= new KeyBindings(new FileReader(new File(cfg, "AIM.cfg")));
        // The saved message is the first key under im.responder.messages.
        assertEquals(message, read.getKeyBindings("im.responder.messages").getKeyAt(0));

        // Ending away here leaves only the idle state for the next test.
        Screen.press(Screen.find(shown, Component.class, "I'm back!"), 5, 5, 1, 1);
        Wait.until("the away window closes", () -> !shown.isShowing());
    }

    @Test
    public void idleMessageAnswersBobAfterTheIdleTime() throws Exception {
        // Moving the last user event 21 minutes back makes alice idle for 21 minutes, the %i in
        // Idle.msg.
        OFrame.lastEventTime= System.currentTimeMillis()-21*60*1000L;
        assertEquals("<HTML>Hi bob, idle 21 min. Later!</HTML>", bobSends("Still there?"));
    }

    /** bob: signs on (root, config directory), sends alice each line read, prints auto-responses. */
    public static void main(String[] a) throws Exception {
        Oscar.main(new String[] {"-root", a[0], "-config", a[1], "-autologin", "-nosound"});
        // Only auto-responses are printed, with the "AUTO " prefix the parent's reader looks for.
        EventBus bus= EventBus.joinBus("AOLIM");
        bus.addListenerFor(new IcbmListener() {
            public void receiveMessage(IcbmEvent e) {
                if (e.isAutoResponse())
                    System.out.println("AUTO "+e.getMessage());
            }
            public void sendMessage(IcbmEvent e) {}
            public void initiateMessage(IcbmEvent e) {}
            public void payloadError(IcbmEvent e) {}
        }, IcbmEvent.class);
        BufferedReader in= new BufferedReader(new InputStreamReader(System.in));
        // Each line read is wrapped in HTML and posted to the bus as a send to alice.
        for (String line; (line= in.readLine())!=null;)
            bus.postEvent(new IcbmEvent(bus, IcbmEvent.SEND_EVENT, 1, new Nickname("alice"), "<HTML>"+line+"</HTML>"));
        // Reached once stdin closes; the explicit exit ends the JVM that Oscar's windows would
        // otherwise keep running.
        System.exit(0);
    }
}
