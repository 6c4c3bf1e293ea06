/*
 * Callback EList invokes with the index of a row being edited.
 */
package uiutil;

public interface EListListener
{
  public void entryChanged(int index);
}
