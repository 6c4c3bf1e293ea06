package uiutil;

/** ChoiceListener is for classes that wish to receive callbacks
	from ChoiceUIs. You must implement this if you want to receive
	events from ChoiceUI.newChoiceUI.
	
	@see ChoiceUI
	@see ChoiceConstants
	*/
public interface ChoiceListener extends ChoiceConstants {
	
	/** Receives choice events from any number of ChoiceUI sources. The
		event will come in as a callback from the ChoiceUI itself.
		@param eventId is an id you can specify to differentiate events. 
		@param buttonIndex is the index of the button pressed. It can 
			equal CHOICE_ABORTED if no button is pressed. 
		@param data is an optional object you can supply to the event. */
	public void choiceMade(int eventId, int buttonIndex, Object data);
}
