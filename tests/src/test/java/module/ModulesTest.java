/*
 * Two checks on how IM modules are chosen and described. The first signs alice on to a HostProcess
 * host, calls Oscar.setup and finds its window, and opens the Modules group. It then checks the IM
 * selector's two rows and opens the Away Responder details, picks row 1 and presses OK. Last, it
 * reads the saved AIM.cfg and loads im.subtools through Modules.loadModules, as the next start
 * would. The second feeds JarFile.readManifest a hand-written manifest and checks the title and
 * the bean names it yields.
 */
package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import main.Oscar;

import org.junit.Test;

import tool.icbm.IcbmSubModule;

import util.JarFile;
import util.KeyBindings;

/** Preferences ▸ Modules ▸ IM lists the aolim.* jars; the choice goes to im.subtools and is loaded from there. */
public class ModulesTest {
    /** Selects row i of l as the user's click does. */
    static void select(List l, int i) throws Exception {
        // AWT's List.select fires no ItemEvent when called from code, so the event is dispatched
        // by hand on the event thread for the selection listeners to react as to a click.
        EventQueue.invokeAndWait(() -> {
            l.select(i);
            l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, l.getItem(i), ItemEvent.SELECTED));
        });
    }

    @Test
    public void responderChosenInTheSelectorLoadsFromItsJarAtTheNextStart() throws Exception {
        HostProcess host= new HostProcess();
        File cfg= host.config("alice", "alicepw");
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin", "-nosound"});
        host.waitFor("alice online");
        Oscar.setup(null, 0);
        Window setup= Screen.find("Click to select the tool.");
        List groups= Screen.find(setup, List.class, null);
        // The row is found by its label, not by a fixed index, so the order of the groups does not
        // matter.
        select(groups, java.util.Arrays.asList(groups.getItems()).indexOf("Modules"));
        ModuleSelector selector= Screen.find(setup, ModuleSelector.class, null);
        assertEquals("[IM Windows, Away Responder]", java.util.Arrays.toString(selector.list.getItems()));

        // An ACTION_PERFORMED on a List is what a double-click on a row produces; its command is
        // the row's label.
        EventQueue.invokeAndWait(() -> selector.list.dispatchEvent(
            new ActionEvent(selector.list, ActionEvent.ACTION_PERFORMED, "Away Responder")));
        Window detail= Screen.find("Detail Information On: Away Responder");
        assertTrue(Screen.text(detail), Screen.text(detail).contains("Description: Away and idle auto-replies"));
        Screen.press(detail, "OK");
        // Waits for the details dialog to go before the setup window is used again.
        Wait.until("the details close", () -> !detail.isShowing());

        // Row 1 is Away Responder, per the list checked above.
        select(selector.list, 1);
        Component b= Screen.find(setup, component.OscarLabelButton.class, "OK");
        // The OK button is driven by mouse press and release rather than an ActionEvent; (5, 5)
        // lies inside its bounds.
        EventQueue.invokeAndWait(() -> {
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        });
        Screen.press(Screen.find("will not take effect until you restart"), "OK");

        KeyBindings next= new KeyBindings(new FileReader(new File(cfg, "AIM.cfg")));
        Vector loaded= Modules.loadModules(next.getKeyBindings("im.subtools"), IcbmSubModule.class);
        // The responder is expected second, matching its row in the selector.
        assertEquals("AolImResponder", ((Module)loaded.elementAt(1)).getModuleName());
    }

    @Test
    public void manifestNamesOnlyTheEntriesMarkedAsBeans() throws Exception {
        JarFile jar= new JarFile(HostProcess.ROOT+"/modules/aolim.ui.jar");
        // The main section gives ModuleTitle; of the two named sections only the one with
        // Java-Bean: True is listed, its path a/b/Bean.class becoming a.b.Bean.
        jar.readManifest(new ByteArrayInputStream(("Manifest-Version: 1.0\r\nModuleTitle: T\r\n\r\n"
            +"Name: a/Helper.class\r\nX: y\r\n\r\nName: a/b/Bean.class\r\nJava-Bean: True\r\n").getBytes("UTF-8")));
        assertEquals("T", jar.getModuleTitle());
        assertEquals("[a.b.Bean]", jar.getBeanNames().toString());
    }
}
