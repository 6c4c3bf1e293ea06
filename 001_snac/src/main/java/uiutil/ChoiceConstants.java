package uiutil;

/**
	<code>ChoiceConstants</code> defines constants common to all types of
	choice UIs. Includes the identifiers for standard buttons (OK, Cancel, etc)
	and the CHOICE_ABORTED value which is sent to a ChoiceListener when
	the UI is closed without a choice. */
public interface ChoiceConstants {

	/**
	 * Negative so it can never match a button index, which is 0 to 3.
	 */
	static int		CHOICE_ABORTED = -1;	// Sent when the UI is aborted
	static String	CHOICE_OK = "OK";
	static String	CHOICE_CANCEL = "Cancel";
	static String	CHOICE_YES = "YES";
	static String	CHOICE_NO = "NO";

}
