/*
 * Declares a single callback, translateReply, that receives its reply as a Vector.
 */
package component;

import java.util.Vector;

public interface TranslateUrlListener
{
  public void translateReply(Vector v);
}
