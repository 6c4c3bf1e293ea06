/*
 * A settings sheet with a "use a proxy" checkbox over a list of proxy names. When a proxy is
 * chosen, the folder tab with the same name is shown through the SetupUI folders and the previous
 * one is hidden; proxyTab remembers which tab is showing. save stores the selected name, or
 * "false", under LoginCore.USE_PROXY_KEY in the login configuration; setValues reads it back. The
 * index of each list row matches the position of the same name in proxyNames.
 */
package main;

import component.Folders;
import component.SetupUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import uiutil.ACheckbox;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

/**
 * Set up the proxies.
 */
public class ProxyProps extends PropertySheet implements ItemListener {
  private ACheckbox proxyCheck;
  private List proxyList;
  private Vector proxyNames;
  private boolean changed = false;
  /**
   * The proxy tab currently shown, or null. It is hidden before another tab is shown so that at
   * most one proxy tab is visible.
   */
  private String proxyTab;
  private KeyBindings config;
  private SetupUI setupUI;
  
  public ProxyProps(SetupUI setupUI, Vector proxyNames) {
    this.setupUI = setupUI;
    this.proxyNames = proxyNames;
    config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
    
    setBackground(Oscar.backgroundColor);
    setLayout(new BorderLayout());
    add("North", new Spacer(20));
    add("West", new Spacer(30));
    add("South", new Spacer(20));
    add("East", new Spacer(30));
    Container panel = null;
    add("Center", (panel = new TransparentPanel(new GridLayout(0, 1, 0, 0))));
    Container top = null;
    panel.add((top = new TransparentPanel(new BorderLayout())));
    top.add("North", proxyCheck = new ACheckbox("Use a proxy to connect"));
    proxyCheck.addItemListener(this);
    top.add("Center", (proxyList = new List()));
    proxyList.addItemListener(this);
    for (int i = 0; i < proxyNames.size(); i++) {
      proxyList.add((String) proxyNames.elementAt(i));
    }
    setValues();
  }
  
  public boolean changed() {
    return changed;
  }
  
  public void itemStateChanged(ItemEvent e) {
    Folders folders = setupUI.getFolders(null);
    if (e.getSource() == proxyCheck) {
      // Unchecking hides any shown tab. Checking shows the tab for the current selection, if there
      // is one.
      proxyList.setEnabled(proxyCheck.getState());
      if (proxyTab != null) {
        folders.hideTab(proxyTab);
      }
      proxyTab = null;
      if (proxyCheck.getState()) {
        int n = proxyList.getSelectedIndex();
        if (n != -1) {
          proxyTab = (String) proxyNames.elementAt(n);
          folders.showTab(proxyTab);
        }
      }
    } else if (e.getSource() == proxyList) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        if (proxyTab != null) {
          folders.hideTab(proxyTab);
        }
        // For an AWT List the event item is the row index as an Integer, which maps straight into
        // proxyNames.
        int n = ((Integer) e.getItem()).intValue();
        proxyTab = (String) proxyNames.elementAt(n);
        folders.showTab(proxyTab);
      }
    }
    setChanged(true);
  }
  
  public boolean help() {
    return false;
  }
  
  public void removeNotify() {
    removeAll();
    setupUI = null;
    setLayout(null);
    super.removeNotify();
  }
  
  public boolean save() {
    // If the box is checked but no row is selected, "false" is stored and the box is cleared, so
    // the sheet matches what was saved.
    if (proxyCheck.getState()) {
      int selected = proxyList.getSelectedIndex();
      if (selected == -1) {
        config.setValue(LoginCore.USE_PROXY_KEY, "false");
        proxyCheck.setState(false);
      } else {
        config.setValue(LoginCore.USE_PROXY_KEY, (String) proxyNames.elementAt(selected));
      }
    } else {
      config.setValue(LoginCore.USE_PROXY_KEY, "false");
    }
    setChanged(false);
    return true;
  }
  
  private void setChanged(boolean changed) {
    this.changed = changed;
    if (changed) {
      setupUI.setChanged(true);
    }
  }
  
  public void setValues() {
    String useProxy = config.getValueDefault(LoginCore.USE_PROXY_KEY, "false");
    // Any stored value that JUtil.isFalse does not treat as false is taken as a proxy name. A
    // match selects that row and returns early. setValues records the name in proxyTab but does
    // not call showTab.
    if (!JUtil.isFalse(useProxy)) {
      for (int i = 0; i < proxyNames.size(); i++) {
        if (useProxy.equals((String) proxyNames.elementAt(i))) {
          proxyList.setEnabled(true);
          proxyList.select(i);
          proxyCheck.setState(true);
          proxyTab = useProxy;
          return;
        }
      }
    } else {
      proxyCheck.setState(false);
      proxyList.setEnabled(false);
    }
    // Reached when the value is false or names no listed proxy; both cases end with the list
    // disabled and the box unchecked.
    proxyList.setEnabled(false);
    proxyCheck.setState(false);
  }
}
