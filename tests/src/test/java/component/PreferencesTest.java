/*
 * Starts the client without -autologin from a fresh temporary config directory, then opens the
 * Preferences window, changes values on its sheets and checks them in the saved AIM.cfg, in
 * Oscar.config or in the tool that uses them. The tests share that directory and the running
 * client, and run in name order so import, which replaces the preferences, comes last.
 * MainMenuTest reuses okAndWaitClosed.
 */
package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Screen;
import harness.Wait;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import main.Oscar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uiutil.AolRtf;

/**
 * The Preferences window offline, opened from the login window: sheets, the profile, export and
 * import. Import replaces the preferences until a restart, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreferencesTest {
    static File cfg;

    @BeforeClass
    public static void start() throws Exception {
        // A new directory per run, so nothing saved by an earlier run is read back.
        cfg= Files.createTempDirectory("cfg").toFile();
        // AIM.cfg starts with only the Version line and the debug key importexport set to true.
        Files.write(new File(cfg, "AIM.cfg").toPath(),
            "Version 2\ndebug {\n  importexport true\n}\n".getBytes("UTF-8"));
        Oscar.main(new String[] {"-root", System.getProperty("root.dir"), "-config", cfg.getPath(), "-nosound"});
    }

    static String aimCfg() throws Exception {
        // Reads the whole file as UTF-8 so the tests can look for a saved line in it.
        return new String(Files.readAllBytes(new File(cfg, "AIM.cfg").toPath()), "UTF-8");
    }

    static OscarSetup openSetup() throws Exception {
        // Opens the setup window with no tool named, then waits for it to show.
        Oscar.setup(null, 0);
        Wait.until("the setup window shows", () -> setup()!=null);
        return setup();
    }

    static OscarSetup setup() {
        for (Window w : Window.getWindows())
            if (w instanceof OscarSetup && w.isShowing())
                return (OscarSetup)w;
        return null;
    }

    static void okAndWaitClosed(OscarSetup s) throws Exception {
        // Presses OK, which saves the sheets, and waits until the window hides.
        Screen.press(Screen.find(s, OscarLabelButton.class, "OK"), 5, 5, 1, 1);
        Wait.until("the setup window closes", () -> !s.isShowing());
    }

    @Test
    public void buddySheetFromSetupButtonSavedByOkReachesConfigAndCore() throws Exception {
        Window login= Screen.find("Screen Name:");
        // setupButton is a private field of the login window, read by reflection.
        java.lang.reflect.Field f= login.getClass().getDeclaredField("setupButton");
        f.setAccessible(true);
        Screen.press((Component)f.get(login), 5, 5, 1, 1);
        Wait.until("the setup window shows", () -> setup()!=null);
        OscarSetup s= setup();
        assertEquals("Buddy List", Screen.find(s, List.class, null).getSelectedItem());
        Folders folders= Screen.find(s, Folders.class, null);
        // The General tab is pressed by position, so the test waits until Folders has drawn its
        // tabs into its offscreen image.
        java.lang.reflect.Field drawn= Folders.class.getDeclaredField("offscreen");
        drawn.setAccessible(true);
        Wait.until("the tabs are drawn", () -> {
            try {return drawn.get(folders)!=null;} catch (Exception e) {return false;}
        });
        Screen.press(folders, 123, 10, 1, 1); // the General tab
        // Toggling Warnings and pressing OK must write showEvil true to AIM.cfg and make BuddyCore
        // return true for SHOW_EVIL.
        Screen.press(Screen.find(s, uiutil.ACheckbox.class, "Warnings"), 5, 5, 1, 1);
        okAndWaitClosed(s);
        assertTrue(aimCfg(), aimCfg().contains("showEvil true"));
        assertTrue(((BuddyCore)Oscar.tools.get(BuddyCore.BUDDY_NAME)).getValue(BuddyCore.SHOW_EVIL, false));
    }

    @Test
    public void createProfileOpensTheProfileSheetAndTypedTextIsSaved() throws Exception {
        LocateCore locate= (LocateCore)Oscar.tools.get("Locate");
        // With missingWarning on and no profile yet, getSignature shows the Missing Profile alert.
        Oscar.config.setValue("Locate.missingWarning", "true");
        locate.getSignature(); // as at sign-on: no profile yet
        Window alert= Screen.find("Alert: Missing Profile");
        Screen.press(Screen.find(alert, OscarLabelButton.class, "Create Profile"), 5, 5, 1, 1);
        Wait.until("the setup window shows", () -> setup()!=null);
        OscarSetup s= setup();
        // Create Profile opens the setup window on the Profile sheet with its editor showing.
        assertEquals("Profile", Screen.find(s, List.class, null).getSelectedItem());
        AolRtf rtf= Screen.find(s, AolRtf.class, null);
        assertTrue(rtf.isShowing());
        Screen.keys(rtf, "Hi there");
        okAndWaitClosed(s);
        assertTrue(new String(locate.readSignature()).contains("Hi there"));
    }

    @Test
    public void exportThenImportBringsThePreferencesBack() throws Exception {
        // Both values are true at export, set to false, then must be true again after import, so
        // the import is what restores them.
        Oscar.config.setValue("Buddy.Prefs.showIdleTime", "true");
        Oscar.config.setValue("IM.anonymousEvil", "true");
        OscarSetup s= openSetup();
        List tools= Screen.find(s, List.class, null);
        EventQueue.invokeAndWait(() -> {
            // Import / Export is the second-last tool; select alone fires no ItemEvent, so one is
            // dispatched to make the sheet switch.
            tools.select(tools.getItemCount()-2);
            tools.dispatchEvent(new ItemEvent(tools, ItemEvent.ITEM_STATE_CHANGED, tools.getItemCount()-2, ItemEvent.SELECTED));
        });
        assertEquals("Import / Export", tools.getSelectedItem());
        File file= new File(cfg, "exported.cfg");
        ExportProps export= Screen.find(s, ExportProps.class, null);
        Screen.find(export, TextField.class, null).setText(file.getPath());
        // what the Export button does once its file dialog has given the name
        Method m= ExportProps.class.getDeclaredMethod("exportConfiguration");
        m.setAccessible(true);
        EventQueue.invokeAndWait(() -> {
            try {m.invoke(export);} catch (Exception e) {throw new RuntimeException(e);}
        });
        Oscar.config.setValue("Buddy.Prefs.showIdleTime", "false");
        Oscar.config.setValue("IM.anonymousEvil", "false");

        ImportProps imp= Screen.find(s, ImportProps.class, null);
        TextField from= Screen.find(imp, TextField.class, null);
        Button importButton= Screen.find(imp, Button.class, "Import");
        // The TEXT_VALUE_CHANGED event lets the sheet see the path, and the check below needs the
        // Import button enabled.
        EventQueue.invokeAndWait(() -> {
            from.setText(file.getPath());
            from.dispatchEvent(new java.awt.event.TextEvent(from, java.awt.event.TextEvent.TEXT_VALUE_CHANGED));
        });
        assertTrue(importButton.isEnabled());
        EventQueue.invokeAndWait(() -> importButton.dispatchEvent(
            new ActionEvent(importButton, ActionEvent.ACTION_PERFORMED, "Import")));
        assertEquals("true", Oscar.config.getValue("Buddy.Prefs.showIdleTime"));
        assertEquals("true", Oscar.config.getValue("IM.anonymousEvil"));
        // The imported values are saved to AIM.cfg as well as placed in Oscar.config.
        assertTrue(aimCfg(), aimCfg().contains("showIdleTime true"));
    }
}
