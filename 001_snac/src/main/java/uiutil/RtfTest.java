/*
 * Test program that opens a 320x120 frame holding one AolRtfArea, with logging at Log.MAXLEVEL,
 * and shows it at once.
 */
package uiutil;

import java.awt.Cursor;

import util.Log;

// Test frame for AolRtfArea
class RtfTest extends OFrame {

    public static void main(String args[]) {

        new RtfTest();
    }

    RtfTest() {
        super("RtfTest");
        Log.setLogLevel(Log.MAXLEVEL);
        setSize(320, 120);
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        add("Center", new AolRtfArea("test", null, true, true, 10, 1));
        show();
    }

    /**
     * OFrame.windowClosing calls dispose, so closing this window exits the JVM.
     */
    public void dispose() {
        System.exit(0);
    }
}
