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
        // w must be a Frame or a Dialog; any other Window fails the cast.
        s.append(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()).append('\n');
        collect(w, s);
        return s.toString();
    }

    /**
     * Walks depth first: a component's own text comes before the texts of its children.
     */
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
        // Children are visited even when the component's own text was taken.
        if (c instanceof Container)
            for (Component k : ((Container)c).getComponents())
                collect(k, s);
    }

    /** Presses, as a user does, the component in w whose own text is label, such as an image button. */
    public static void press(Window w, String label) throws Exception {
        Component c= find(w, Component.class, label);
        if (c==null)
            throw new AssertionError("no "+label+" in "+text(w));
        // The press lands at the centre of the component.
        press(c, c.getWidth()/2, c.getHeight()/2, 1, 1);
    }

    /** Presses, as a user does, the component held in the field of that name of w (a window, or a part of one). */
    public static void pressField(Object w, String field) throws Exception {
        Component c= (Component)field(w, field);
        press(c, c.getWidth()/2, c.getHeight()/2, 1, 1);
    }

    /**
     * Mouse button 1 pressed and released at x, y in c, as a click of count clicks arrives; button 3
     * is pressed and held (what it shows is there until the next release).
     */
    public static void press(Component c, int x, int y, int button, int clicks) throws Exception {
        // Button 3 also carries META_DOWN_MASK and is flagged as a popup trigger.
        int down= button==1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK|InputEvent.META_DOWN_MASK;
        EventQueue.invokeAndWait(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, down, x, y, clicks, button==3, button));
            // Only button 1 is released. Whatever button 3 shows stays until the next release.
            if (button==1)
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, clicks, false, button));
        });
        // The empty task lets events posted while the press was handled run before this returns.
        EventQueue.invokeAndWait(() -> {});
    }

    /** The value of o's field of that name, declared in its class or a superclass. */
    public static Object field(Object o, String name) throws Exception {
        // Walks from the object's own class upward, so the nearest declaration of a shadowed name
        // wins.
        for (Class<?> k= o.getClass(); k!=null; k= k.getSuperclass())
            try {
                Field f= k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {}
        throw new AssertionError("no field "+name+" in "+o);
    }

    /** Types text into o's field of that name: a text field takes it whole, a rich-text area key by key. */
    public static void type(Object w, String field, String text) throws Exception {
        Component c= (Component)field(w, field);
        if (c instanceof TextComponent) {
            ((TextComponent)c).setText(text);
            return;
        }
        // A component that is not a text component is expected to hold an rtf field, which takes
        // the keys.
        keys((Component)field(c, "rtf"), text);
    }

    /** Types text into c key by key: each character pressed, typed and released, as from a keyboard. */
    public static void keys(Component c, String text) throws Exception {
        for (char ch : text.toCharArray())
            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED})
                EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0,
                    id==KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.getExtendedKeyCodeForChar(ch), ch)));
    }

    /** The first component of the class k under c whose getLabel() is label (any, if null). */
    public static <T> T find(Component c, Class<T> k, String label) {
        try {
            // A component without getLabel matches only when label is null; the reflection failure
            // is swallowed.
            if (k.isInstance(c) && (label==null || label.equals(c.getClass().getMethod("getLabel").invoke(c))))
                return k.cast(c);
        } catch (Exception e) {}
        // Depth first in component order, so the first match in that order is returned.
        if (c instanceof Container)
            for (Component d : ((Container)c).getComponents()) {
                T f= find(d, k, label);
                if (f!=null)
                    return f;
            }
        return null;
    }

    /**
     * toString runs only when the timeout message is built. The list then shows the windows open
     * at that time, not at the call.
     */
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
        // An array, so the lambda can hand the window out.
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
        // as a user takes a moment to read it: a modal dialog's opener is still entering its loop
        Thread.sleep(300);
        return found[0];
    }
}
