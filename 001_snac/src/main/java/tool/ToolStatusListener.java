package tool;

import java.util.EventListener;

// we define our own event listeners for ToolStatusEvent

public interface ToolStatusListener extends EventListener {
    /**
     * Listeners get every tool's events and must check getToolName themselves.
     */
    public void connect(ToolStatusEvent e); // separate toolname?

    public void disconnect(ToolStatusEvent e); // separate toolname?

    public void enableUI(ToolStatusEvent e); // separate toolname!

    public void disableUI(ToolStatusEvent e); // separate toolname!
}
