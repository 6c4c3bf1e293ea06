/*
 * Base window for changing one admin item: a message at the top, a subclass panel in the center,
 * and OK, Cancel and Apply buttons below. Subclasses implement requestChange and call setChanged
 * as the user edits. The buttons either call requestChange or close the window, depending on that
 * flag and on whether a reply is awaited.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uiutil.MultiLineLabel;
import uiutil.TransparentPanel;

public abstract class AdminUI extends StatusFrame implements ActionListener {

  public AdminUI(String what, String message) {
    super("Change "+what);
  
    dataPanel.add("North", new MultiLineLabel(message));
  
    Container p3 = new TransparentPanel(new BorderLayout());
    dataPanel.add("South", p3);
    Container p4 = new TransparentPanel();
    p3.add("North", p4);
    p4.add(okButton = new OscarLabelButton("OK", this, p4)); okButton.addActionListener(this);
    p4.add(cancelButton = new OscarLabelButton("Cancel", this, p4));cancelButton.addActionListener(this);
    p4.add(applyButton = new OscarLabelButton("Apply", this, p4));  applyButton.addActionListener(this);
    // Apply starts disabled until the contents change.
    setChanged(false);
  }
  
  public String getDisplayName() { return "Administration UI";}
  public String getName() { return "AdminUI";}
  public abstract void requestChange(boolean exit);
  
  /**
   * Drops all children and the button references when the native window is released.
   */
  public void removeNotify() {
    removeAll();
    okButton = null;
    cancelButton = null;
    applyButton = null;
    setLayout(null);
    super.removeNotify();    
  }

  public void setChanged(boolean c) {
    changed = c;
    applyButton.setEnabled(changed);
  }

  public void setContents(TransparentPanel panel) {
    dataPanel.add("Center", panel);
    super.setContents(dataPanel);
  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();

    // OK does nothing while a reply is awaited. With changes it sends them and asks to close
    // afterwards (exit true); without changes it just closes.
    if (o.equals(okButton)) {
      if (getStatus() != STATUS_WAITING) {
        if (changed) {
          requestChange(true);
        }
        else {
          super.dispose();
        }
      }
    }
    else if (o.equals(cancelButton)) {
      // Cancel closes at once, even while a reply is pending.
      super.dispose();
    }
    else if (o.equals(applyButton)) {
      // Apply sends changes but keeps the window open (exit false).
      if (changed) {
        if (getStatus() != STATUS_WAITING) {
          requestChange(false);
        }
      }
    }
  }

  /**
   * Field initializers run before the constructor body, so the constructor can fill this panel.
   */
  private TransparentPanel dataPanel = new TransparentPanel(new BorderLayout());
  private OscarLabelButton okButton,
                           cancelButton,
                           applyButton;
  private boolean changed;
}
