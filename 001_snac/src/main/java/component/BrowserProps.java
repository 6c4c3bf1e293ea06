/*
 * A preferences sheet that chooses which web browser opens Web documents: the built-in default, or
 * an executable path typed in or picked through a file dialog. The constructor builds the radio
 * pair, text field and Browse button, then setValues loads the "Browser" config entry and mirrors
 * it into UrlViewer.defaultBrowser. A radio toggle, key press or action marks the sheet changed
 * and notifies the ChangeListener. save writes the choice back to the config and to
 * UrlViewer.defaultBrowser.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UrlViewer;

public class BrowserProps extends PropertySheet implements ActionListener, ItemListener, KeyListener
{
  private Frame frame;
  private ChangeListener changeListener;

  private ACheckbox      defaultCheck;
  private ACheckbox      specifCheck;
  private ACheckboxGroup cbgroup;

  private TextField browserName;
  private Button    openBrowser;

  /**
   * Local dirty flag; setChanged passes only a true value on to the ChangeListener.
   */
  private boolean changed = false;

  public BrowserProps(Frame frame,ChangeListener changeListener)
  {
    this.frame = frame;
    this.changeListener = changeListener;

    setBackground(Oscar.backgroundColor);
    setLayout(new BorderLayout(5,5));

    add("West",  new Spacer());
    add("East",  new Spacer());
    add("North", new Spacer());

    cbgroup = new ACheckboxGroup();

    defaultCheck = new ACheckbox("The default browser",cbgroup,true,5);
    defaultCheck.addItemListener(this);

    specifCheck = new ACheckbox("The browser specified below:",cbgroup,false,5);
    specifCheck.addItemListener(this);

    browserName=new TextField(20);
    browserName.addKeyListener(this);
    browserName.addActionListener(this);

    openBrowser=new Button("Browse");
    openBrowser.addActionListener(this);

    // Both start disabled to match the preselected default radio; setValues enables them again if
    // a specific browser is configured.
    browserName.setEnabled(false);
    openBrowser.setEnabled(false);

    Container browserPanel = new TransparentPanel();
    browserPanel.add(browserName);
    browserPanel.add(openBrowser);

    Container mainPanel;
    add("Center",mainPanel = new TransparentPanel(new GridLayout(6,1)));
    mainPanel.add(new Label("View Web documents with:"));

    Container radioPanel = new TransparentPanel(new GridLayout(2,1));
    radioPanel.add(defaultCheck);
    radioPanel.add(specifCheck);
    mainPanel.add(radioPanel);
    mainPanel.add(browserPanel);

    // Must run last, because it reads and sets the checkboxes, text field and button built above.
    setValues();
  }

  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource()==specifCheck) {
      browserName.setEnabled(true);
      openBrowser.setEnabled(true);
    } else if (e.getSource()==defaultCheck) {
      browserName.setEnabled(false);
      openBrowser.setEnabled(false);
    }
    // Runs for either radio, so reselecting the current choice also marks the sheet changed.
    setChanged(true);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == openBrowser) {
      // The dialog is modal, so setVisible returns only once it closes. getFile is null on cancel,
      // which leaves the text as it was, but the sheet is still marked changed below.
      FileDialog f = new FileDialog(frame,"Open File",FileDialog.LOAD);
      f.setVisible(true);
      if (f.getFile()!=null) {
        // Directory and file name are joined directly, e.g. directory "/usr/bin/" and file
        // "browser" give "/usr/bin/browser".
        String s = new StringBuffer(String.valueOf(f.getDirectory())).append(f.getFile()).toString();
        browserName.setText(s);
      }
    } else if (e.getSource() == browserName) {
      // Pressing Enter in the text field moves focus to the next component.
      browserName.transferFocus();
    }
    setChanged(true);
  }

  /**
   * Any key press, including navigation keys, counts as a change.
   */
  public void keyPressed(KeyEvent k)
  {
    setChanged(true);
  }

  public void keyReleased(KeyEvent k)
  {
  }

  public void keyTyped(KeyEvent k)
  {
  }

  public boolean changed()
  {
    return changed;
  }

  public boolean help()
  {
    ChoiceUI.newChoiceUI("Browser Help",
"You should specify the location of a browser only if the `default' option doesn't work. To specify a browser to use, click on the second radio button and enter the browser's full path in the text field. You can use the 'Browse' button to help you locate the full path to the browser you want to use."
    );

    return true;
  }

  /**
   * Drops the child components and the field references when the sheet leaves the display, so save
   * and setValues need to run while it is shown.
   */
  public void removeNotify()
  {
    this.removeAll();

    frame        = null;
    defaultCheck = null;
    specifCheck  = null;
    cbgroup      = null;
    browserName  = null;
    openBrowser  = null;

    this.setLayout(null);
    super.removeNotify();
  }

  public boolean save()
  {
    // The default choice is stored as the literal "default" with a null UrlViewer.defaultBrowser,
    // and setValues reads it back the same way.
    if (defaultCheck.getState()) {
      Oscar.config.setValue("Browser","default");
      UrlViewer.defaultBrowser = null;
    }
    if (specifCheck.getState()) {
      String browser = browserName.getText();
      if (browser != null) {
        // The config keeps '/' separators, e.g. "C:\Apps\browser.exe" is stored as
        // "C:/Apps/browser.exe", while UrlViewer gets the text with native separators.
        browser = browser.replace(File.separatorChar,'/');
      }
      Oscar.config.setValue("Browser",browser);
      UrlViewer.defaultBrowser = browserName.getText();
    }
    return true;
  }

  private void setChanged(boolean b)
  {
    changed = b;
    if (changed)
      changeListener.setChanged(true);
  }


  public void setValues()
  {
    // A missing, null or "default" entry selects the default browser. Anything else is treated as
    // a path and converted back to native separators, which reverses the conversion done in save.
    String browser = Oscar.config.getValueDefault("Browser","default");
    if ((browser == null) || (browser.equals("default"))) {
      cbgroup.setCurrent(defaultCheck);
      browserName.setEnabled(false);
      openBrowser.setEnabled(false);
      UrlViewer.defaultBrowser = null;
    }
    else {
      browser = browser.replace('/',File.separatorChar);
      cbgroup.setCurrent(specifCheck);
      browserName.setText(browser);
      browserName.setEnabled(true);
      openBrowser.setEnabled(true);
      UrlViewer.defaultBrowser = browser;
    }
    // Resets only the local flag; the ChangeListener is not told.
    setChanged(false);
  }
}
