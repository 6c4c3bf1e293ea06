package component;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import util.Log;

/**
 * This container object maintains a table of the currently available
 * Tool objects. The most recently created instance is also reachable
 * through the static getTool method.
 */
public class Tools extends Hashtable
{
  private static final String MODULE = "Tools";
  private static Tools tools;

  /**
   * Each new instance replaces the one getTool uses, so only the latest table is reachable
   * statically.
   */
  public Tools() { tools = this; }

  public Tool get(String name) {
    return((Tool)super.get(name));
  }

  /**
   * Returns the tool previously registered under the name, or null.
   */
  public Tool register(String name, Tool tool) {
    return((Tool)put(name, tool));
  }

  public void shutdown() {
    Log.log(MODULE, Log.INFO, "Tools shutdown, there are " + size() + " tools");
    Enumeration tEnum = elements();

    // A NoSuchElementException ends the shutdown loop without logging; the remaining tools are
    // then skipped.
    try {
      while(tEnum.hasMoreElements())
        ((Tool)tEnum.nextElement()).shutdown();
    }
    catch(NoSuchElementException nsee) {
    }
  }

  /**
   * Fails with a NullPointerException if no Tools instance has been made yet.
   */
  public static Tool getTool(String name) {
    return(tools.get(name));
  }
}
