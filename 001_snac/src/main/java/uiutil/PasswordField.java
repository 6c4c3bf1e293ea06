package uiutil;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// A java.awt.TextField which keeps the typed password apart from the shown
// text. When an echo character is set, the field shows that character in
// place of each password character.

// Limitations - cuts, pastes and mouse menus are not tracked and do not
// update the stored password.

public class PasswordField extends TextField implements KeyListener {

    /** Password */
    private String password;

    /** Default echo char */
    private char echoChar;

    /** Constructs a PasswordField */
    public PasswordField() {
        // An echoChar of 0 makes setPassword show the password text itself.
        this.password = new String();
        this.echoChar = 0;
        addKeyListener(this);
    }

    /** Constructs a PasswordField */
    public PasswordField(int columns) {
        super(columns);
        this.password = new String();
        this.echoChar = 0;
        addKeyListener(this);
    }

    /** Constructs a PasswordField */
    public PasswordField(String s) {
        super(s);
        this.password = getText();
        this.echoChar = 0;
        addKeyListener(this);
    }

    /** Constructs a PasswordField */
    public PasswordField(String s, int columns) {
        super(s, columns);
        this.password = getText();
        this.echoChar = 0;
        addKeyListener(this);
    }

    /** Always returns false; the echo char is handled by this class itself */
    public boolean echoCharIsSet() {
        return false;
    }

    /** Get the echo char being used */
    public char getEchoChar() {
        return this.echoChar;
    }

    /** Returns the password as a string */
    public String getPassword() {
        return this.password;
    }

    /** Updates the stored password from key strokes */
    public void keyPressed(KeyEvent e) {
        // The shown text always has the same length as password, so its selection positions index
        // the password directly.
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();

        int code = e.getKeyCode();
        char c = e.getKeyChar();
        int newStart = -1;

        switch (code) {
            case KeyEvent.VK_BACK_SPACE:
                newStart = deleteLeft(start, end);
                break;

            case KeyEvent.VK_DELETE:
                newStart = deleteRight(start, end);
                break;

            // Special key presses we need to ignore and not process.
            case KeyEvent.VK_CAPS_LOCK:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_TAB:
            case KeyEvent.VK_UP:
                return;

            default:
                // Any other key with a defined, non-control character is stored as its getKeyChar value.
                if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
                    return;
                }
                newStart = replace(start, end, (int) c);
        }

        if (newStart != -1) {
            // Don't lose the selection status. This sets the text, so do it
            // first.
            setPassword(password);
            select(newStart, newStart);
        }

        // Consuming stops the TextField from inserting the raw character. The shown text comes
        // only from setPassword.
        e.consume();
    }

    /** Capture keystrokes for password update */
    public void keyReleased(KeyEvent e) {
    }

    /** Capture keystrokes for password update */
    public void keyTyped(KeyEvent e) {
        e.consume();
    }

    /** Releases the peer; the stored password is kept for getPassword and a later addNotify. */
    public void removeNotify() {
        super.removeNotify();
    }

    /** Sets the echo character of this password field */
    public void setEchoChar(char c) {
        this.echoChar = c;
    }

    /** Set the password string */
    public void setPassword(String password) {
        if (password == null) {
            password = "";
        }
        this.password = password;
        if (echoChar == 0) {
            setText(password);
        } else {
            // Builds one echoChar per password character, so "abc" with '*' shows "***". The byte
            // cast keeps only the low 8 bits of echoChar.
            int size = password.length();
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) echoChar;
            }
            setText(new String(bytes));
        }
    }

    /** Support for delete left */
    private int deleteLeft(int start, int end) {
        // Example: "abcd" with the caret at 2 gives "acd" with the caret at 1. A selection is
        // removed and the caret goes to its start. At position 0 nothing changes.
        int newStart = start;
        if (start != end) {
            password =
                    password.substring(0, start) + password.substring(end);
            newStart = start;
        } else if (start > 0 && start < password.length()) {
            password =
                    password.substring(0, start - 1) + password.substring(end);
            newStart = start - 1;
        } else if (start > 0) {
            // Caret at the end: the last character is dropped, so "abc" at 3 gives "ab" at 2.
            password = password.substring(0, start - 1);
            newStart = start - 1;
        }
        return newStart;
    }

    /** Support for delete right */
    private int deleteRight(int start, int end) {
        // Example: "abcd" with the caret at 1 gives "acd" with the caret still at 1. At the end of
        // the text nothing changes.
        int newStart = start;
        int length = password.length();

        if (start != end) {
            password =
                    password.substring(0, start) + password.substring(end);
            newStart = start;
        } else if (end < length && length > 0) {
            password =
                    password.substring(0, end) + password.substring(end + 1);
            newStart = end;
        } else if (end < length) {
            password = "";
            newStart = 0;
        }
        return newStart;
    }

    /** Replaces the selection with the typed character */
    private int replace(int start, int end, int c) {
        // Example: "abc" with 1..2 selected and 'x' typed gives "axc", caret 2. At or past the end
        // the character is appended.
        if (start < password.length()) {
            password =
                    password.substring(0, start) +
                    String.valueOf((char) c) +
                    password.substring(end);
        } else {
            password += String.valueOf((char) c);
        }
        return start + 1;
    }
}
