package component;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.TransparentPanel;

/**
 * This is the display object for OscarSetup. It handles the display of the
 * title label, the folder cards and the control panel buttons at the bottom
 * panel. It keeps the Folders added during the setup session and saves all
 * of them on Apply. Only one Folders is shown at a time and that one is the
 * current Folders.
 */
public class SetupUI extends ImagePanel
  implements ChoiceListener, ChangeListener, ActionListener
{
  /**
   * Button indexes from the unsaved-changes dialog: 0 is Save, 1 is Discard, and 2 (Setup) leaves
   * setup open.
   */
  private static int SAVE_CHOICE = 0;

  private static int CANCEL_CHOICE = 1;

  private OscarSetup oscarSetup;

  private Tools tools;

  private Tool tool;

  private String title; // The title of the currently active Folders

  private ImageLabel titleLabel; // The label for the title

  private OscarLabelButton helpButton;

  private OscarLabelButton okButton;

  private OscarLabelButton cancelButton;

  private OscarLabelButton applyButton;

  private ImagePanel folderPanel;

  private CardLayout folderLayout;

  /**
   * Folders keyed by title; the same key is used as the card name in folderPanel, so get and show
   * stay consistent.
   */
  private Hashtable folderStore = new Hashtable();

  private Folders currentFolders;

  /**
   * Standard Constructor. SetupUI sets the parent, title and tool of
   * this piece along with its buttons and layout.
   */
  public SetupUI(OscarSetup o, Tools tools, Tool tool, Image bg) {
    oscarSetup = o;
    this.tools = tools;
    this.tool = tool;
    title = "";
    setTile(bg);
    setLayout(new BorderLayout());
    add("North", titleLabel = new ImageLabel(title, 1));
    add("Center", folderPanel = new ImagePanel());
    folderPanel.setLayout(folderLayout = new CardLayout());
    folderPanel.setTile(bg);

    Container cont;
    add("South", cont = new TransparentPanel());
    cont.setLayout(new BorderLayout());
    cont.add("West", cont = new TransparentPanel());
    cont.add(helpButton = new OscarLabelButton("Help", tool, cont));
    helpButton.addActionListener(this);

    // Climbs back from the West panel to the South panel so the East panel is added beside it.
    cont = (TransparentPanel)(cont.getParent());
    cont.add("East", cont = new TransparentPanel());
    cont.add(okButton = new OscarLabelButton("OK", tool, cont));
    okButton.addActionListener(this);
    cont.add(cancelButton = new OscarLabelButton("Cancel", tool, cont));
    cancelButton.addActionListener(this);
    cont.add(applyButton = new OscarLabelButton("Apply", tool, cont));
    applyButton.addActionListener(this);

    setChanged(false);
  }

  public void actionPerformed(ActionEvent ae) {
    Object obj = ae.getSource();

    if(obj == helpButton)
      helpAction();
    else if(obj == okButton)
      okAction();
    else if(obj == cancelButton)
      cancelAction();
    else if(obj == applyButton)
      applyAction();
  }

  public void addFolders(String name, Folders f) {
    folderPanel.add(name, f);
    folderStore.put(name, f);
  }

  /**
   * Since the components hold data in memory until saved, clicking the Apply
   * button goes thru each folder and lets it save its settings, then saves
   * the configuration.
   */
  public boolean applyAction() {
    boolean saved = false;
    Folders fold;
    Enumeration fEnum = folderStore.elements();

    while(fEnum.hasMoreElements()) {
      fold = (Folders)fEnum.nextElement();

      // Every folder is saved; the loop does not stop early, so one folder's save never skips the
      // others. Configuration is written even when nothing reported saving.
      if(fold.save())
        saved = true;
    }

    if(saved) {
      IUtil.playSound(tool, "save");
      setChanged(false);
    }

    Oscar.saveConfiguration();
    return(saved);
  }

  public void cancelAction() {
    if(changed()) {
      ChoiceUI.newChoiceUI(this, 0, null, "Unsaved Changes", "You changed one "
                           + "or more of your preference settings which you "
                           + "have not saved. You may choose to save now, "
                           + "discard your changes or continue using setup.",
                           "Save", "Discard", "Setup", Oscar.WARNING_SOUND);
    } else
      oscarSetup.dispose();
  }

  public boolean changed() {
    boolean changed = false;
    Enumeration fEnum = folderStore.elements();

    // Setup counts as changed if any folder is changed.
    while(fEnum.hasMoreElements())
      if(((Folders)fEnum.nextElement()).changed()) {
        changed = true;
        break;
      }

    return(changed);
  }

  public void choiceMade(int mode, int button, Object data) {
    if(button == SAVE_CHOICE)
      okAction();
    else if(button == CANCEL_CHOICE)
      oscarSetup.dispose();
  }

  public void helpAction() {
    //The help button was clicked - show help information.
    if(currentFolders != null && !currentFolders.help()) {
      ChoiceUI.newChoiceUI("Setup",
                           "There's no help available for this screen of "
                           + title + ".", Oscar.WARNING_SOUND);
    }
  }

  public void okAction() {
    // When nothing changed, the window is disposed without saving.
    if(changed() && !applyAction())
      return; // Nothing was saved, so keep setup open.
    else
      oscarSetup.dispose();
  }

  public void removeNotify() {
    removeAll();
    oscarSetup = null;
    tools = null;
    tool = null;
    title = null;
    titleLabel = null;
    helpButton = null;
    okButton = null;
    cancelButton = null;
    applyButton = null;
    folderPanel = null;
    folderLayout = null;

    // Emptying the table while walking its elements passes the Folders as keys; the table is then
    // dropped anyway.
    if(folderStore != null) {
      Enumeration fEnum = folderStore.elements();

      while(fEnum.hasMoreElements()) {
        folderStore.remove(fEnum.nextElement());
      }

      folderStore = null;
    }

    currentFolders = null;
    setLayout(null);
    super.removeNotify();
  }

  public void reset() {
    Enumeration fEnum = folderStore.elements();

    while(fEnum.hasMoreElements())
      ((Folders)fEnum.nextElement()).reset();
  }

  public void setChanged(boolean c) {
    applyButton.setEnabled(c);
  }

  // OscarSetup delegate methods
  public Folders getFolders(String title) {
    if(title == null)
      return(currentFolders);

    return((Folders)folderStore.get(title));
  }

  /**
   * Folders are loaded lazily from OscarSetup on first display and then cached. An unknown title
   * leaves the current view unchanged.
   */
  public void showFolders(String title, int key) {
    Folders fold = (Folders)folderStore.get(title);

    if(fold == null) {
      System.out.println("Getting the folder from oscarSetup");
      fold = oscarSetup.getFolders(title);

      if(fold != null)
        addFolders(title, fold);
    }

    if(fold != null) {
      // -1 is passed to selectCard before the card is shown.
      fold.selectCard(-1);
      folderLayout.show(folderPanel, title);
      currentFolders = fold;
      this.title = title;
    }
  }
}
