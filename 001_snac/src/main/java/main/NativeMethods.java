/*
 * Static wrappers that call NativeInterface when the library is flagged as loaded and an instance
 * exists. Otherwise they fall back: idle time comes from OFrame.lastEventTime, and auto-connect
 * returns false.
 */
package main;

import uiutil.OFrame;

public class NativeMethods {
    private static boolean libraryLoaded;
    private static NativeInterface ninterface = null;

    public static int getIdleTime() {
	if (libraryLoaded && (ninterface != null)) {
	    return(ninterface.getIdleTime());
	} else {
	    // Seconds since the last UI event.
	    return((int) ((System.currentTimeMillis() -
			   OFrame.lastEventTime) / 1000));
	}
    }

    public static boolean shouldAutoConnect() {
	if (libraryLoaded && (ninterface != null))
	    return(ninterface.shouldAutoConnect());
	// Without the native library the answer is always false.
	return(false);
    }
}
