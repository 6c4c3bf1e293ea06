package uiutil;

/**
 * Receives the exit status before the system exits.
 */
public interface ShutdownListener {
    /** 
     * Called when the system is exiting with the given status.
     */
    void shutdown(int status);
}
