package component;

/**
 * These are callback methods for the SetupUI
 */
public interface SetupListener
{
  /**
   * Called once the setup window has been disposed.
   */
  public void setupDisposed();
}
