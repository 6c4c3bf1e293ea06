/*
 * Lets the user pick which buddy lists and which preference groups go into an export file, and
 * then writes that file. The constructor builds the AWT layout, loads the "ImportExport.export"
 * bindings from Oscar.config and calls setValues to fill the controls from them. Every item or
 * text event marks the sheet changed and passes that on to the ChangeListener, and save stores the
 * current choices and filename back into those bindings. The Export button opens a save dialog,
 * and exportConfiguration then builds fresh bindings, lets each Tool add its properties and writes
 * the result to the chosen file.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

import main.LoginCore;
import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

public class ExportProps extends PropertySheet 
                         implements ActionListener, ChangeListener, ComponentListener,
                                    ImportExportConstants, ItemListener, TextListener {
  private String        MODULE            = "ExportProps";
  private Frame         frame;
  private Tools         tools;
  private ChangeListener changeListener;
  /**
   * Dirty flag read through changed(); set by any listener event and cleared by save and
   * setValues.
   */
  private boolean       changed           = false;
  private List          buddyListList;    // item events
  private Checkbox      buddyCheck;       // item events
  private Checkbox      nicknameCheck;    // item events
  private Checkbox      connectionCheck;  // item events
  private Checkbox      profileCheck;     // item events
  private Checkbox      privacyCheck;     // item events
  private Checkbox      imCheck;          // item events
  private TextField     exportTextField;  // text events
  private Button        exportButton;     // action events
  
  /**
   * Persisted selections under "ImportExport.export"; setValues reads them into the controls and
   * save writes the controls back.
   */
  private KeyBindings   preferences;
  
  public ExportProps(Frame frame, Tools tools, ChangeListener changeListener) {
    this.frame          = frame;
    this.tools          = tools;
    this.changeListener = changeListener;
    setBackground(Oscar.backgroundColor);
    setLayout(new BorderLayout());
    // borders
    add(BorderLayout.NORTH, new Spacer());
    add(BorderLayout.WEST, new Spacer());
    // center
    Container center = new TransparentPanel(new BorderLayout());
    add(BorderLayout.CENTER, center);
    // center-west
    Container centerWest = new TransparentPanel(new BorderLayout());
    center.add(BorderLayout.WEST, centerWest);
    centerWest.add(BorderLayout.NORTH, new Label("Buddy Lists"));
    // Two visible rows with multiple selection enabled, so any subset of buddy lists can be
    // chosen.
    centerWest.add(BorderLayout.CENTER, buddyListList = new List(2, true));
    buddyListList.addItemListener(this);
    // Registered so componentResized can scroll the list back to its first entry.
    buddyListList.addComponentListener(this);
    // center-west - south
    Container centerWestSouth = new TransparentPanel(new GridLayout(0, 1, 0, 0));
    centerWest.add(BorderLayout.SOUTH, centerWestSouth);
    centerWestSouth.add(buddyCheck = new Checkbox("Buddy Preferences"));
    buddyCheck.addItemListener(this);
    centerWestSouth.add(new Spacer());
    centerWestSouth.add(new Spacer());
    centerWestSouth.add(new Spacer());
    // center-east
    Container centerEast = new TransparentPanel(new GridLayout(0, 1, 0, 0));
    center.add(BorderLayout.EAST, centerEast);
    // center-east fill
    centerEast.add(new Spacer());
    // center-east - connectionCheck
    centerEast.add(connectionCheck = new Checkbox("Connection Settings"));
    connectionCheck.addItemListener(this);
    // center-east - nicknameCheck
    centerEast.add(nicknameCheck = new Checkbox("Saved User Name(s)"));
    nicknameCheck.addItemListener(this);
    // center-east - privacyCheck
    centerEast.add(privacyCheck = new Checkbox("Privacy Preferences"));
    privacyCheck.addItemListener(this);
    // center-east - imCheck
    centerEast.add(imCheck = new Checkbox("IM Preferences"));
    imCheck.addItemListener(this);
    // center-east - profileCheck
    centerEast.add(profileCheck = new Checkbox("Personal Profile"));
    profileCheck.addItemListener(this);
    // center-east fill
    centerEast.add(new Spacer());
    centerEast.add(new Spacer());
    centerEast.add(new Spacer());
    // center-south
    Container centerSouth = new TransparentPanel(new BorderLayout());
    center.add(BorderLayout.SOUTH, centerSouth);
    centerSouth.add(BorderLayout.NORTH, new HorizontalRule(5, 5));
    // center-south-center
    Container centerSouthCenter = new TransparentPanel(new BorderLayout());
    centerSouth.add(BorderLayout.CENTER, centerSouthCenter);
    centerSouthCenter.add(BorderLayout.WEST, new Label("Export To:"));
    centerSouthCenter.add(BorderLayout.CENTER, exportTextField = new TextField());
    exportTextField.addTextListener(this);
    // center-south-east buttons
    Container centerSouthEast = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    centerSouthCenter.add(BorderLayout.EAST, centerSouthEast);
    centerSouthEast.add(exportButton = new Button("Export"));
    exportButton.addActionListener(this);
    // borders
    centerSouth.add(BorderLayout.SOUTH, new Spacer());
    // config
    preferences = Oscar.config.getKeyBindingsOrAdd("ImportExport.export");
    // set values
    setValues();
  } // ExportProps

  public void actionPerformed(ActionEvent evt) {
    // Only the Export button registers this listener; the dialog is prefilled from the text field
    // by setFileDialog.
    FileDialog dialog = new FileDialog(frame, "Export File", FileDialog.SAVE);
    setFileDialog(dialog, exportTextField);
    dialog.setVisible(true);
    // getFile is null when the dialog is cancelled, and in that case nothing is exported.
    if(dialog.getFile() != null) {
      String file = new StringBuffer(String.valueOf(dialog.getDirectory())).append(dialog.getFile()).toString();
      // The field is rewritten only when the chosen path differs from its text, ignoring case;
      // exportConfiguration reads the path from the field, so the field must hold it before that
      // call.
      if(file.equalsIgnoreCase(exportTextField.getText()) == false) {
        exportTextField.setText(file);
      }
      exportConfiguration();
    }
  } // actionPerformed

  /**
   * Folders uses this to decide whether the sheet needs saving.
   */
  public boolean changed()                { return changed;  }
  public void componentHidden(ComponentEvent evt) {}
  public void componentMoved(ComponentEvent evt)  {}
  public void componentResized(ComponentEvent evt) {
    buddyListList.makeVisible(0);
  } // componentResized
  public void componentShown(ComponentEvent evt)  {}

  /**
   * Writes the selected preferences to the file named in the export field.
   */
  private void exportConfiguration() {
    // An empty or missing name shows a message and returns before any file is opened.
    String filename = exportTextField.getText();
    if(filename == null || filename.length() == 0) {
      ChoiceUI.newChoiceUI("Import / Export", "Please specify a filename to export to.");
      return;
    }
    FileOutputStream fos;
    try {
      // Opening the stream creates or truncates the file; if it fails, a message is shown and
      // nothing is built or written.
      fos = new FileOutputStream(filename);
    } catch(IOException ioE) {
      ChoiceUI.newChoiceUI("Import / Export", new StringBuffer().append("Unable to open file \"").append(filename).append("\". Export failed.").toString());
      return;
    }
      
    // do export
    KeyBindings cfg  = new KeyBindings();
    cfg.setValue("Config.version", "1");
    
    // bind holds the selection flags as "true" or "false" strings. connectionCheck sets two keys
    // here, the login key and the proxy key, so both follow that one checkbox.
    KeyBindings bind = new KeyBindings();
    saveBuddyListNames(bind);
    bind.setValue(BuddyCore.BUDDY_PREFS_KEY, String.valueOf(buddyCheck.getState()));
    bind.setValue(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.NICKNAME_KEY).toString(), String.valueOf(nicknameCheck.getState()));
    bind.setValue(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.LOGIN_KEY).toString(), String.valueOf(connectionCheck.getState()));
    bind.setValue(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.USE_PROXY_KEY).toString(), String.valueOf(connectionCheck.getState()));
    bind.setValue("Privacy", String.valueOf(privacyCheck.getState()));
    bind.setValue(LocateCore.LOCATE_KEY, String.valueOf(profileCheck.getState()));
    bind.setValue(IcbmCore.IM_KEY, String.valueOf(imCheck.getState()));
    
    Tool tool;
    // Each Tool receives both cfg and the flag bindings through exportProperties, in the order
    // that tools enumerates them.
    Enumeration toolList = tools.elements();
    while(toolList.hasMoreElements()) {
      tool = (Tool)toolList.nextElement();
      tool.exportProperties(cfg, bind);
    }

    // save
    try {
      // The writer uses the platform default charset. Closing it flushes the data, and the save
      // sound plays only after the write and close have both succeeded.
      OutputStreamWriter writer = new OutputStreamWriter(fos);
      cfg.write(writer, '{', '}', 0, false);
      writer.close();
      IUtil.playSound(tools.get("Buddy List"), "save");
    } catch(IOException ioE) {
      ChoiceUI.newChoiceUI("Export", new StringBuffer().append("Error writing to file \"").append(filename).append("\". Export failed.").toString());
    }
  } // exportConfiguration
  
  /**
   * Shows the help text and always returns true.
   */
  public boolean help() {
    ChoiceUI.newChoiceUI("Export Help", new StringBuffer("Export provides a way to selectively save your preferences to a file. The items selected or checked will be exported. Use the Export button to specify the name of the export file and to export your preferences. You can use the export file to transfer your preferences to ").append(Oscar.FULL_NAME).append(" installed on another computer. See help ").append("under Import for information on how to import preferences. ").append("If you want to save the information about how to export ").append("your preferences, press the OK or Apply button in Setup.").toString());
    return true;
  } // help
  
  /**
   * Fires for the buddy list selection and for every checkbox.
   */
  public void itemStateChanged(ItemEvent evt)     { setChanged(true); }

  /**
   * Drops the references to components and collaborators when the sheet leaves the display.
   * Methods that touch these fields must not run after this.
   */
  public void removeNotify() {
    removeAll();
    MODULE            = null;
    tools             = null;
    changeListener    = null;
    buddyListList     = null;
    buddyCheck        = null;
    nicknameCheck     = null;
    connectionCheck   = null;
    profileCheck      = null;
    privacyCheck      = null;
    imCheck           = null;
    exportTextField   = null;
    exportButton      = null;
    preferences       = null;
    super.removeNotify();
  } // removeNotify

  /**
   * @return Validation passed.
   */
  public boolean save() {
    // Writes the same selection flags as exportConfiguration, except the separate proxy key, into
    // the persisted bindings.
    saveBuddyListNames(preferences);
    preferences.setValue(BuddyCore.BUDDY_PREFS_KEY, String.valueOf(buddyCheck.getState()));
    preferences.setValue(IcbmCore.IM_KEY, String.valueOf(imCheck.getState()));
    preferences.setValue(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.NICKNAME_KEY).toString(), String.valueOf(nicknameCheck.getState()));
    preferences.setValue(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.LOGIN_KEY).toString(), String.valueOf(connectionCheck.getState()));
    preferences.setValue(LocateCore.LOCATE_KEY, String.valueOf(profileCheck.getState()));
    preferences.setValue("Privacy", String.valueOf(privacyCheck.getState()));

    String text = exportTextField.getText();
    // An empty field deletes the "file" key, so setValues falls back to an empty filename.
    if((text == null) || (text.length() == 0)) {
      preferences.deleteKey("file");
    } else {
      // Stored with '/' separators and converted back in setValues; for example "C:\a\out.cfg" is
      // stored as "C:/a/out.cfg".
      preferences.setValue("file", text.replace(File.separatorChar, '/'));
    }// else save file
    
    // Performs no validation and always reports success.
    setChanged(false);
    return true;
  } // save

  /**
   * Saves the selected buddy list names to the given bindings.
   */
  private void saveBuddyListNames(KeyBindings bindings) {
    // The key is deleted and then re-added, so it exists but is empty when nothing is selected;
    // the loop then appends each selected name.
    String[] values = buddyListList.getSelectedItems();
    // save buddy list names
    bindings.deleteKey(BuddyCore.BUDDY_LIST_KEY);
    bindings.addKeyBindings(BuddyCore.BUDDY_LIST_KEY);
    for(int i=0; (values != null) && (i < values.length); i++) 
      bindings.appendValue(BuddyCore.BUDDY_LIST_KEY, values[i]);
  } // saveBuddyListNames
  
  /**
   * Only a true value is passed on to the listener; clearing the flag does not notify it.
   */
  public void setChanged(boolean b) { 
    changed = b;
    if(changed == true)
      changeListener.setChanged(true);
  } // setChanged
  
  /**
   * Sets the FileDialog's filename & directory according to the values specified
   * by the TextField.
   * @param fd
   * @param filename
   */
  private void setFileDialog(FileDialog fd, TextField filename) {
    // Splits the text at the last File.separator. For example, "/home/u/out.cfg" gives directory
    // "/home/u" and file "out.cfg". Text with no separator sets only the file name and leaves the
    // dialog's directory as it is.
    String  file   = filename.getText();
    
    if(file != null) {
      int     index  = file.lastIndexOf(File.separator);
      String  name   = null;
      String  dir    = null;
      
      if(index != -1) {
        name = file.substring(index + 1);
        dir  = file.substring(0, index);
      } else name = file;
      
      // fd values
      if(dir != null)
        fd.setDirectory(dir);
      fd.setFile(name);
    } // file != null
  } // setFileDialog
  
  public void setValues() {
    // Every group flag defaults to "true" when its key is absent. The changed flag is cleared
    // last, so loading values leaves the sheet unchanged.
    setValuesForBuddyList(Oscar.config.getKeyBindings(BuddyCore.BUDDY_LIST_KEY), preferences);
    String value = preferences.getValueDefault(BuddyCore.BUDDY_PREFS_KEY, "true");
    buddyCheck.setState(JUtil.isTrue(value));
    value = preferences.getValueDefault(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.NICKNAME_KEY).toString(), "true");
    nicknameCheck.setState(JUtil.isTrue(value));
    value = preferences.getValueDefault(new StringBuffer(LoginCore.LOGIN_KEY).append(".").append(LoginCore.LOGIN_KEY).toString(), "true");
    connectionCheck.setState(JUtil.isTrue(value));
    value = preferences.getValueDefault(LocateCore.LOCATE_KEY, "true");
    profileCheck.setState(JUtil.isTrue(value));
    value = preferences.getValueDefault("Privacy", "true");
    privacyCheck.setState(JUtil.isTrue(value));
    value = preferences.getValueDefault(IcbmCore.IM_KEY, "true");
    imCheck.setState(JUtil.isTrue(value));
    value = preferences.getValueDefault("file", "");
    // Turns the stored '/' separators back into the platform separator for display.
    exportTextField.setText(value.replace('/', File.separatorChar));    
    setChanged(false);
  } // setValues
  
  /**
   * Sets values for "buddy lists" List (how many lists, which ones are selected)
   */
  private void setValuesForBuddyList(KeyBindings saved, KeyBindings preferences) {
    // Rebuilds the list from the buddy lists found in the saved bindings. When preferences yield
    // no stored names, every list is selected; otherwise only names that match are selected. For
    // example, lists A, B and C with stored [B] leave only B selected.
    BuddyList[] bLists;
    Vector      values      = null;
    int         i, j, size  = 0;
    // The tool registered as "Buddy List" is cast to BuddyCore to read the list names.
    BuddyCore   buddyCore   = (BuddyCore)tools.get("Buddy List");
    
    // current buddy lists
    bLists = new BuddyList[0];
    // With no saved bindings the list stays empty.
    if(saved != null) 
      bLists = buddyCore.getBuddyListsFromKeyBindings(saved);
    // Clears the earlier entries so that repeated calls from reset do not duplicate items.
    buddyListList.removeAll();
    // get buddy list names from preferences
    if(preferences != null) 
      values = preferences.getValues(BuddyCore.BUDDY_LIST_KEY);
    if(values != null)
      size = values.size();
    // add names & select where necessary
    for(i=0; i < bLists.length; i++) {
      buddyListList.addItem(bLists[i].name());
      // select the item if no values are found
      if(values == null)
        buddyListList.select(i);
      // Stops at the first name that matches; selecting the same index again would not change
      // anything.
      for(j=0; j < size; j++) {
        if(((String)values.elementAt(j)).equals(bLists[i].name())) {
          buddyListList.select(i);
          break;
        }
      }
    } // for each buddy list
  } // setValuesForBuddyList 
  
  /**
   * Any edit to the export path marks the sheet changed.
   */
  public void textValueChanged(TextEvent evt) { setChanged(true); }
  
} // ExportProps
