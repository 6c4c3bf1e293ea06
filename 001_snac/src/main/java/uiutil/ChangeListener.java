package uiutil;

/** ChangeListener is notified when a state changes. */
public interface ChangeListener {
	/**
	 * Called with true or false as the watched state changes.
	 */
	public void setChanged(boolean changed);
}
