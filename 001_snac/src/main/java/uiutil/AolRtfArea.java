/*
 * Wraps an AolRtf text view in a Panel with an optional vertical Scrollbar and a drawn black
 * border, and most public methods forward straight to that AolRtf. The scrollbar is created first
 * because it is handed to the AolRtf constructor. destroy drops both references, so it must be the
 * last call.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.KeyListener;

// TODO:
//    - expose style functionality from AolRtf

public class AolRtfArea extends Panel {
    AolRtf rtf;
    Scrollbar sb;

    public AolRtfArea(String text, AolRtfListener listener, boolean scrollbar, boolean editable, int maxInput, int id) {
        this.setLayout(new BorderLayout(0, 0));

        // Without the flag, sb stays null and AolRtf receives null for its scrollbar.
        if (scrollbar)
            this.add("East", sb = new Scrollbar());

        this.add("Center", rtf = new AolRtf(text, listener, sb, editable, maxInput, id));
    }

    /** Typing goes to the text area, which holds the focus, so its listeners are added there. */
    public synchronized void addKeyListener(KeyListener l) {
        rtf.addKeyListener(l);
    }

    /**
     * Afterwards rtf is null, so any later forwarding call throws NullPointerException.
     */
    public void destroy() {
        rtf.destroy();
        rtf = null;
        sb = null;
    }

    /**
     * Only space, tab and newline count as blank, and empty text gives true. A carriage return or
     * any other character counts as content, so " \t\n" is empty but " x" is not.
     */
    public boolean isEmpty() {
        String chatstr = getText();

        int num = chatstr.length();

        for (int i = 0; i < num; i++) {
            char c = chatstr.charAt(i);

            switch (c) {
            case ' ':
            case '\t':
            case '\n':
                break;

            default:
                return false;
            }
        }

        return true;
    }

    public void setWindowColor(Color bg) {
        rtf.setWindowColor(bg);
    }

    /**
     * The border sits inside the two-pixel insets that getInsets reserves, so the scrollbar and
     * text laid out by BorderLayout do not cover it.
     */
    public void paint(Graphics g) {
        super.paint(g);

        g.setColor(Color.black);
        g.drawRect(1, 1, getSize().width - 2, getSize().height - 2);
    }

    public Insets getInsets() {
        return new Insets(2, 2, 2, 2);
    }

    public String toString() {
        return rtf.toString();
    }

    public String getText() {
        return rtf.getText();
    }

    public String getTextAsHTML() {
        return rtf.getTextAsHTML();
    }

    public void setText(String text) {
        rtf.setText(text);
    }

    public void appendText(String text) {
        rtf.appendText(text);
    }

    public void setHTML(String html) {
        rtf.setHTML(html);
    }

    public void appendHTML(String html) {
        rtf.appendHTML(html);
    }

    public void setFG(Color fg) {
        rtf.setFG(fg);
    }

    public void setBG(Color bg) {
        rtf.setBG(bg);
    }

    public void setStyle(char style, boolean setting) {
        rtf.setStyle(style, setting);
    }

    public boolean selectionIsInStyle(char style) {
        return rtf.selectionIsInStyle(style);
    }

    public void enlargeFont() {
        rtf.enlargeFont();
    }

    public void shrinkFont() {
        rtf.shrinkFont();
    }

    public void resetFontSize() {
        rtf.resetFontSize();
    }

    /**
     * Static, so it changes AolRtf's class-wide defaults rather than anything on this instance.
     */
    public static void setDefaultFont(String name, int style) {
        AolRtf.setDefaultFont(name, style);
    }

    public static void setDefaultColor(Color fg, Color bg) {
        AolRtf.setDefaultColor(fg, bg);
    }
}
