package component;

import java.util.Vector;

import module.Module;

import uiutil.UIPack;

import util.KeyBindings;

/**
 * A pluggable application tool with an id, a version and preference import and export, started by
 * initiate and stopped by shutdown.
 */
public interface Tool extends UIPack, Module
{
  public static final String disable = "disable";
  public static final String enable = "enable";
  public static final String reconnect = "reconnect";

  /**
   * Returns the ID of this tool.
   */
  public int id();

  /**
   * Returns the version of this tool.
   */
  public int version();

  /**
   * This method withdraws any preferences within the kb1 structure and places
   * all found preferences associated with that/those tool(s) this method
   * represents into the kb2 structure
   */
  public void exportProperties(KeyBindings kb1, KeyBindings kb2);

  /**
   * This method replaces preferences with those in kb1 structure into the kb2
   * structure if replace is true or adds them to the kb2 structure if replace
   * is false.
   */
  public void importProperties(KeyBindings kb1, KeyBindings kb2,
                               KeyBindings defaults, boolean replace);

  /**
   * Receives the other tools and the default bindings; the boolean reports whether initiation
   * succeeded.
   */
  public boolean initiate(Vector tools, KeyBindings default_kb);

  /**
   * Shuts down any services this tool runs.
   */
  public void shutdown();
}
