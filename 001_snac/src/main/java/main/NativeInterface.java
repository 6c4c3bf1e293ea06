/*
 * Declares two native methods, for idle time and an auto-connect check, whose bodies come from
 * native code.
 */
package main;

class NativeInterface {
    public native int getIdleTime();
    public native boolean shouldAutoConnect();
}
