package tool.icbm;

import java.util.EventListener;

// we define our own event listeners for IcbmEvent

public interface IcbmListener extends EventListener {
    /**
     * Each method runs for one IcbmEvent id, from ERROR_EVENT through INITIATE_EVENT.
     */
    public void receiveMessage(IcbmEvent e); // New Incoming Message

    public void sendMessage(IcbmEvent e); // Response Message

    public void initiateMessage(IcbmEvent e); // Initiate

    public void payloadError(IcbmEvent e); // Error Message
}
