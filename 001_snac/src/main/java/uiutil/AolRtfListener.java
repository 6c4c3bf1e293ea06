/*
 * Callbacks for style updates and send key presses, passed by AolRtfArea into AolRtf.
 */
package uiutil;

public interface AolRtfListener {
    public void styleUpdate();

    public void sendKeyPressed();
}
