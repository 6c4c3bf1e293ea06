package util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Static helpers shared by the whole client: preference values, hex and base64 text, dates and
 * saved passwords.
 */
public class JUtil {
    /**
     * Indexed by Calendar.MONTH, where January is 0.
     */
    public static String[] months= {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** @return true for "true" in any case, false for anything else and null */
    public static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value);
    }// isTrue

    /**
     * Not the negation of isTrue: a value such as a proxy's name is neither true nor false.
     * @return true only for "false" in any case
     */
    public static boolean isFalse(String value) {
        return "false".equalsIgnoreCase(value);
    }// isFalse

    public static boolean isInteger(String value) {
        if ((value==null) || (value.length()==0))
            return false;
        // parseInt takes a sign, as in "-5", but nothing beyond int range: "99999999999" is false.
        try {Integer.parseInt(value);}
        catch (NumberFormatException e) {return false;}
        return true;
    }// isInteger

    /** @return the bytes as lowercase hex, two digits each */
    public static String toHexString(byte[] bytes) {
        if (bytes==null)
            return "null";
        StringBuffer s= new StringBuffer(bytes.length*2);
        for (int i=0; i<bytes.length; i++) {
            // The shift extends the sign, but & 0xf keeps only the high digit: byte 0xAB gives
            // "ab".
            s.append(Character.forDigit((bytes[i]>>4) & 0xf, 16));
            s.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return s.toString();
    }// toHexString

    /** @return 0-15 for a hex digit, 0 for any other character */
    public static int hexVal(char c) {
        int v= Character.digit(c, 16);
        // Non-hex characters read as 0, so bad stored text still decodes, just to other bytes.
        return (v<0) ? 0 : v;
    }// hexVal

    /** Reads a big-endian unsigned 32 bit value. */
    public static long readU32(DataInputStream d) throws IOException {
        return d.readInt() & 0xFFFFFFFFL;
    }// readU32

    /** One character for each byte. */
    public static String bytesToString(byte[] bytes) {
        if (bytes==null)
            return null;
        char[] c= new char[bytes.length];
        for (int i=0; i<bytes.length; i++)
            c[i]= (char) (bytes[i] & 0xff);
        return new String(c);
    }// bytesToString

    public static String toBase64(String s) {
        // getBytes and new String use the platform charset, so text round-trips only where both
        // ends share it.
        return Base64.getEncoder().encodeToString(s.getBytes());
    }// toBase64

    public static String fromBase64(String s) {
        return new String(Base64.getDecoder().decode(s));
    }// fromBase64

    /**
     * Passwords are kept as hex so that the stored text holds no quote, backslash or newline,
     * which KeyBindings could not write back.
     * @param key "password" on the Login bindings or "Login.password" on the root
     */
    public static void putPassword(KeyBindings bindings, String password, String key) {
        try {
            // UTF-8 is a charset every JVM must support, so the catch is not expected to run.
            bindings.setValue(key, toHexString(password.getBytes("UTF-8")));
        } catch (IOException e) {}
    }// putPassword

    /** @return the password putPassword stored under key, or null */
    public static String getPassword(KeyBindings bindings, String key) {
        String hex= bindings.getValue(key);
        if (hex==null)
            return null;
        ByteArrayOutputStream b= new ByteArrayOutputStream();
        // A trailing odd digit is ignored: "abc" gives the single byte 0xab.
        for (int i=0; i+1<hex.length(); i+= 2)
            b.write((hexVal(hex.charAt(i))<<4) | hexVal(hex.charAt(i+1)));
        try {
            return b.toString("UTF-8");
        } catch (IOException e) {return null;}
    }// getPassword

    /** @return "Mon d yyyy hh:mm" for seconds since the epoch, "" for none */
    public static String shortDate(long secondsSinceEpoch) {
        if (secondsSinceEpoch<=0)
            return "";
        Calendar c= Calendar.getInstance();
        // The product is a long, and the date is shown in the default time zone.
        c.setTime(new Date(secondsSinceEpoch*1000));
        int minute= c.get(Calendar.MINUTE);
        // Only minutes are padded, so 9:05 stays "9:05".
        return months[c.get(Calendar.MONTH)]+" "+c.get(Calendar.DAY_OF_MONTH)+" "
            +c.get(Calendar.YEAR)+" "+c.get(Calendar.HOUR_OF_DAY)+":"
            +(minute<10 ? "0" : "")+minute;
    }// shortDate

    /** @return the idle time as hours and minutes, "" when not idle */
    public static String timeString(int minutes) {
        if (minutes<=0)
            return "";
        if (minutes<60)
            return minutes+" min";
        // 135 gives "2 h 15 min"; 60 gives "1 h 0 min".
        return (minutes/60)+" h "+(minutes%60)+" min";
    }// timeString

    /** @param gc run the garbage collector first */
    public static String memAvail(boolean gc) {
        Runtime r= Runtime.getRuntime();
        if (gc)
            r.gc();
        return "memory "+(r.freeMemory()/1024)+"K free of "+(r.totalMemory()/1024)+"K";
    }// memAvail

    /** Plain text to the HTML that AolRtf reads. */
    public static String htmlize(String text) {
        StringBuffer s= new StringBuffer("<HTML>");
        for (int i=0; i<text.length(); i++) {
            char c= text.charAt(i);
            if (c=='\n')
                s.append("<BR>");
            else if (c!='\r')
                s.append(c);
        }
        return s.append("</HTML>").toString();
    }// htmlize

    public static String stackTrace(Throwable t) {
        StringWriter w= new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }// stackTrace

    public static void sleep(long ms) {
        try {Thread.sleep(ms);}
        catch (InterruptedException e) {}
    }// sleep

    public static boolean inArray(int value, int[] array) {
        for (int i=0; (array!=null) && (i<array.length); i++)
            if (array[i]==value)
                return true;
        return false;
    }// inArray

    /** @return the elements of a then b, in one Vector; null if both are null */
    public static Vector append(Vector a, Vector b) {
        // a is changed in place and returned; when a is null, b itself is returned.
        if (a==null)
            return b;
        if (b!=null)
            for (int i=0; i<b.size(); i++)
                a.addElement(b.elementAt(i));
        return a;
    }// append
}// class JUtil
