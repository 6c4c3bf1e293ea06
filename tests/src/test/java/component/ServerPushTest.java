package component;

import static org.junit.Assert.assertEquals;

import harness.HostProcess;
import harness.Screen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;

import main.Oscar;

import org.junit.Test;

import uiutil.AolRtf;

/**
 * What the host pushes at sign-on, from its settings: the system alert, the popup window, the
 * News URL, the ad service and the billboard. Each URL reaches the configured Browser.
 */
public class ServerPushTest {

    /**
     * Looks only in the object's own class, not its superclasses; Screen.field also searches
     * superclasses.
     */
    static Object field(Object o, String name) throws Exception {
        Field f= o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns the first AolRtf, searching depth first, or null if there is none.
     */
    static AolRtf rtf(Component c) {
        if (c instanceof AolRtf)
            return (AolRtf)c;
        AolRtf r= null;
        // A component that is not a Container is treated as having no children.
        for (Component k : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
            if (r==null)
                r= rtf(k);
        return r;
    }

    @Test
    public void alertPopupNewsAndAds() throws Exception {
        // Each argument is one line of the host's settings file. popup.delay=3 sets the idle delay
        // before the popup shows.
        HostProcess host= new HostProcess("news=http://news.test/today", "alert=http://alert.test/info",
            "popup=<HTML><B>Hello</B> from the host</HTML>", "popup.url=http://popup.test/more",
            "popup.width=300", "popup.height=200", "popup.delay=3", "stats=1");
        File cfg= host.config("alice", "alicepw");
        // -autologin signs on with the name and password saved by host.config.
        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin", "-nosound"});

        Window alert= Screen.find("System Bulletin");
        // The window is found by its text, "System Bulletin", but its title is "System Alert".
        assertEquals("System Alert", ((java.awt.Dialog)alert).getTitle());
        alert.toFront();
        Screen.press(alert, "more info");
        HostProcess.browsed(cfg, "http://alert.test/info");

        // the popup shows after three seconds of idle time
        Window popup= Screen.find("More Info");
        assertEquals(PopupUI.class, popup.getClass());
        assertEquals(330, popup.getWidth());    // the size asked for, with the window's margins
        assertEquals("Hello from the host", rtf(popup).getText().trim());
        popup.toFront();    // no window manager keeps the popup above later dialogs
        Screen.press(popup, "More Info");
        HostProcess.browsed(cfg, "http://popup.test/more");

        // mainUI is private. Calling actionPerformed with newsButton as the source acts as a click
        // on that button.
        MainUI main= (MainUI)field(Oscar.mainTool, "mainUI");
        main.actionPerformed(new ActionEvent(field(main, "newsButton"), ActionEvent.ACTION_PERFORMED, ""));
        HostProcess.browsed(cfg, "http://news.test/today");

        // AdCore took the ad connection; the billboard shows the default ad, and its click is
        // reported over family 11
        host.waitFor("family 5 online for alice");
        BillBoard billBoard= (BillBoard)field(main, "billBoard");
        // The billboard's click handler is given a null event here.
        billBoard.actionPerformed(null);
        // The URL expected is that of the ad the billboard holds, whatever it is.
        HostProcess.browsed(cfg, ((main.Ad)field(billBoard, "ad")).url);
        host.waitFor("alice reported events");
    }
}
