package tool;

import java.util.EventListener;

// we define our own event listeners for EvilEvent

public interface EvilListener extends EventListener {
    /**
     * Called for every EvilEvent, whatever its id.
     */
    public void sendEvil(EvilEvent e);
}
