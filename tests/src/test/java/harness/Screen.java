package harness;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

/** Reads what the client's open windows show, for tests that check a job's result on screen. */
public class Screen {
    /** @return the title and every text shown in the window, one per line */
    public static String text(Window w) {
        StringBuffer s= new StringBuffer();
        s.append(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()).append('\n');
        collect(w, s);
        return s.toString();
    }

    private static void collect(Component c, StringBuffer s) {
        if (c instanceof Label)
            s.append(((Label)c).getText()).append('\n');
        else if (c instanceof TextComponent)
            s.append(((TextComponent)c).getText()).append('\n');
        else if (c instanceof Button)
            s.append(((Button)c).getLabel()).append('\n');
        else if (c instanceof java.awt.List)
            s.append(String.join("\n", ((java.awt.List)c).getItems())).append('\n');
        else if (c instanceof uiutil.AolRtfArea)
            s.append(((uiutil.AolRtfArea)c).getText()).append('\n');
        else if (c instanceof uiutil.ImageTree)
            for (int i= 0; i<((uiutil.ImageTree)c).getCount(); i++)
                s.append(((uiutil.ImageTree)c).get(i).getFirstString()).append('\n');
        else // the client's own labels keep their text in a String or String[] field
            for (Field f : c.getClass().getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    Object v= f.get(c);
                    if (v instanceof String && !f.getName().equals("name"))
                        s.append(v).append('\n');
                    else if (v instanceof String[])
                        s.append(String.join("\n", (String[])v)).append('\n');
                } catch (Exception e) {}
            }
        if (c instanceof Container)
            for (Component k : ((Container)c).getComponents())
                collect(k, s);
    }

    private static Component component(Component c, String label) {
        try {
            if (label.equals(c.getClass().getMethod("getLabel").invoke(c)))
                return c;
        } catch (Exception e) {}
        if (c instanceof Container)
            for (Component k : ((Container)c).getComponents()) {
                Component f= component(k, label);
                if (f!=null)
                    return f;
            }
        return null;
    }

    private static Object shown() {
        return new Object() {
            public String toString() {
                String s= "";
                for (Window w : Window.getWindows())
                    if (w.isShowing())
                        s+= "\n["+text(w)+"]";
                return s;
            }
        };
    }

    /** Waits for a showing window whose title or text holds text, and returns it. */
    public static Window find(String text) throws InterruptedException {
        final Window[] found= new Window[1];
        Wait.until("a window shows "+text+" among "+shown(), () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (w instanceof Frame || w instanceof Dialog)
                    && text(w).contains(text)) {
                    found[0]= w;
                    return true;
                }
            return false;
        });
        return found[0];
    }
}
