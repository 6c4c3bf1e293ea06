package tool;

import java.util.EventListener;

// we define our own event listeners for BlockEvent

public interface BlockListener extends EventListener {
    /**
     * Called when a BlockEvent with SET_EVENT is delivered.
     */
    public void setBlock(BlockEvent e); // Set Block Event

    public void unsetBlock(BlockEvent e); // Unset Block Event
}
