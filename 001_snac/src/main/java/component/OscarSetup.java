/*
 * Builds and runs the Setup window: a tiled background, a left side with an icon, a hint label and
 * an AWT List of group names, and a SetupUI on the right that shows property folders. At
 * construction, fillSetupList asks each Tool and each Module for its FolderInfo entries, groups
 * them by group name into Folders kept in groups (served by getFolders), and lists each group name
 * once. Selecting a list entry runs editAction, which shows that group in SetupUI. The Import /
 * Export and Browser groups are instead built on their first selection and registered with SetupUI
 * then. removeNotify drops references and tells the SetupListener the window is gone.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Oscar;

import module.Module;
import module.Modules;

import uiutil.IUtil;
import uiutil.Icon;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.TransparentPanel;

import util.JUtil;

public class OscarSetup extends OFrame implements ItemListener, WindowListener
{
  private Font plainFont; // set in addNotify
  private SetupListener listener;
  private Tools tools;
  private SetupUI setupUI;
  private List setupList;
  private MultiLineLabel label;
  private String IMPORT_EXPORT = "Import / Export";
  /**
   * These two flags record whether the Import / Export and Browser folders have already been
   * handed to setupUI, so each is built and added at most once per window.
   */
  private boolean importExportExists = false;
  private boolean browserExists = false;
  private final String BROWSER = "Browser";

  /**
   * Group display name to the Folders made from every FolderInfo sharing that group; filled once
   * by fillSetupList.
   */
  Hashtable groups = new Hashtable(11);

  public OscarSetup(SetupListener listener, Tools tools)
  {
    // A null tool makes the full constructor open the Buddy List group at folder 0.
    this(listener, tools,null,0);
  }

  public OscarSetup(SetupListener listener, Tools tools, Tool tool,int folderid)
  {
    setBackground(Oscar.backgroundColor);
    setResizable(true);
    this.listener=listener;
    this.tools = tools;
    setTitle("Setup");
    setLayout(new BorderLayout());

    ImagePanel panel;
    add("Center", panel = new ImagePanel("main"));

    // The Buddy List tool supplies the background tile and the Setup icon, and later owns every
    // grouped Folders.
    Tool bl = tools.get("Buddy List");
    Image bg = Oscar.images.getImage(bl, Oscar.BG_TILE, panel, true);
    panel.setTile(bg);
    panel.setLayout(new BorderLayout(10, 10));

    ImagePanel left;
    panel.add("Center", left = new ImagePanel("left"));
    left.setBackground(Color.white);
    left.setLayout(new BorderLayout());
    Container c;
    left.add("North", c = new TransparentPanel("panel"));
    c.setLayout(new BorderLayout());
    Icon icon;
    c.add("North", icon =
      new Icon(Oscar.images.getImage(bl, "Setup", left, false)));
    c.add("South", label = new MultiLineLabel("Click to select the tool.",
      MultiLineLabel.CENTER, 5, 5));

    left.add("Center", setupList = new List(5, false));
    setupList.addItemListener(this);

    // setupUI must exist before fillSetupList runs, because each configure call and each Folders
    // constructor receives it.
    panel.add("East", setupUI = new SetupUI(this, tools, bl, bg));

    fillSetupList(setupList);

    // With no tool given, any folderid passed in is ignored and folder 0 of Buddy List is shown.
    if(tool==null)
      {
	tool=bl;
	folderid=0;
      }
    // The folder is shown before pack, so the preferred size pack computes already includes the
    // sheet on display.
    show(tool,folderid);
    pack();
    setVisible(true);
  }

  public void addNotify()
  {
    // The font is read only after the peer exists, when getFont reports the font the frame
    // actually uses; the label gets a plain variant at the same size.
    super.addNotify();
    Font f = getFont();
    plainFont = new Font(f.getName(), Font.PLAIN, f.getSize());
    label.setFont(plainFont);
  }

  /**
   * Export is folder 0 and Import folder 1 of the Import / Export group, and the Folders opens on
   * folder 0; editAction passes Oscar.permit as the tool.
   */
  private Folders configureImportExport(Tool tool)
  {
    FolderInfo folders[] = new FolderInfo[2];
    folders[0] = new FolderInfo(tool, 0, IMPORT_EXPORT, "Export",
      new ExportProps(this, tools, setupUI), true);
    folders[1] = new FolderInfo(tool, 1, IMPORT_EXPORT, "Import",
      new ImportProps(this, tools, setupUI), true);
    return new Folders(setupUI, tool, folders, 0);
  }
  
  /**
   * The Browser group holds a single folder, id 0.
   */
  private Folders configureBrowser(Tool tool)
  {
    FolderInfo folders[] = new FolderInfo[1];
    folders[0] = new FolderInfo(tool, 0, BROWSER, "Browser",
      new BrowserProps(this, setupUI), true);
    return new Folders(setupUI, tool, folders, 0);
        
  }

  private void editAction()
  {
    String name = setupList.getSelectedItem();
    // Nothing selected yields null, and the event is ignored.
    if (name == null)
      return;

    if (name.equals(IMPORT_EXPORT) && !importExportExists)
      {
	Folders folders = configureImportExport(Oscar.permit);
	setupUI.addFolders(IMPORT_EXPORT, folders);
	importExportExists = true;
      }

    if (name.equals(BROWSER) && !browserExists)
      {
	Folders folders = configureBrowser(Oscar.permit);
	setupUI.addFolders(BROWSER, folders);
	browserExists = true;
      }

    // Every group opens on its first folder when chosen from the list, whatever folder was shown
    // before.
    setupUI.showFolders(name,0);
  }

  Folders getFolders(String name)
  {
    return (Folders)groups.get(name);
  }

  /**
   * Tools and modules are scanned separately, but both feed the same map, so groups sharing a name
   * merge. For example, Permission's Permit and Privacy folders both use group "Privacy", giving
   * one entry "Privacy" mapped to a Vector of two FolderInfos, and one list line.
   */
  private void fillSetupList(List setupList)
  {
    Hashtable map = new Hashtable(11);
    // fill map, as group name to vector of FolderInfos
    Tool tool;
    for (Enumeration e = tools.elements();e.hasMoreElements();)
    {
      tool = (Tool)e.nextElement();
      FolderInfo folders[] = tool.configure(setupUI);
      // A tool returning null from configure contributes no folders and no list entry.
      if (folders == null)
        continue;
      for (int i=0; i<folders.length; i++)
      {
        Vector v = (Vector)map.get(folders[i].getGroupName());
        if (v == null)
        {
          v = new Vector(4);
          map.put(folders[i].getGroupName(), v);
        }
        v.addElement(folders[i]);
        if (!IUtil.inList(folders[i].getGroupName(), setupList))
          setupList.addItem(folders[i].getGroupName());
      }
    }
    // fill map, as group name to vector of FolderInfos
    Module m;
    for (Enumeration e = Modules.elements();e.hasMoreElements();)
    {
      m = (Module)e.nextElement();
      FolderInfo folders[] = m.configure(setupUI);
      if (folders == null)
        continue;
      for (int i=0; i<folders.length; i++)
      {
        FolderInfo folder = folders[i];
        // Null slots inside a module's array are skipped.
        if (folder == null)
          continue;
        Vector v = (Vector)map.get(folder.getGroupName());
        if (v == null)
        {
          v = new Vector(4);
          map.put(folder.getGroupName(), v);
        }
        v.addElement(folder);
        if (!IUtil.inList(folder.getGroupName(), setupList))
          setupList.addItem(folder.getGroupName());
      }
    }

    // add each group as Folders to groups hashtable
    Tool ownerTool = tools.get("Buddy List");
    // Each Vector was created only when a FolderInfo was added to it, so it is never empty and
    // infos[0] always carries the key the Vector was stored under.
    for (Enumeration e = map.elements(); e.hasMoreElements();)
    {
      Vector v = (Vector)e.nextElement();
      FolderInfo infos[] = new FolderInfo[v.size()];
      v.copyInto(infos);
      // Every grouped Folders is owned by the Buddy List tool, whichever tool or module
      // contributed its folders, and opens on index 0.
      Folders folders = new Folders(setupUI, ownerTool, infos, 0);
      groups.put(infos[0].getGroupName(), folders);
    }

    // Import / Export is listed only when the debug.importexport setting is true; Browser is
    // always listed; both come after the tool and module groups.
    if (JUtil.isTrue(Oscar.config.getValue("debug.importexport")))
      setupList.addItem(IMPORT_EXPORT);
    setupList.addItem(BROWSER);
  }

  public void itemStateChanged(ItemEvent evt)
  {
    // Only selection changes from setupList drive editAction.
    if (evt.getSource().equals(setupList))
      editAction();
  }

  public void selectToolName(String name)
  {
    // Selects the first entry whose text equals name exactly; when none matches the selection is
    // left unchanged.
    for (int i=0, size = setupList.getItemCount(); i<size; i++)
      if (setupList.getItem(i).equals(name))
      {
        setupList.select(i);
        break;
      }
  }

  public void show(Tool t,int id)
  {
    // The tool's display name is the group key for both SetupUI and the list, so a tool whose
    // folders use another group name will not be found this way.
    String name=t.getDisplayName();
    setupUI.showFolders(name,id);
    selectToolName(name);
  }

  public void removeNotify()
  {
    removeAll();
    plainFont = null;
    // The listener is notified once and then cleared, so a second removeNotify does not notify it
    // again.
    if (listener != null)
    {
      listener.setupDisposed();
      listener = null;
    }
    tools = null;
    setupUI = null;
    setupList = null;
    label = null;
    IMPORT_EXPORT = null;
    setLayout(null);
    super.removeNotify();
  }

//- WindowListener methods
  public void windowActivated(WindowEvent evt) {}
  public void windowClosed(WindowEvent evt) {}
  public void windowClosing(WindowEvent evt)
  {
    // Closing the window is treated as pressing cancel in SetupUI.
    setupUI.cancelAction();
  }
  public void windowDeactivated(WindowEvent evt) {}
  public void windowDeiconified(WindowEvent evt) {}
  public void windowIconified(WindowEvent evt) {}
  public void windowOpened(WindowEvent evt) {}
//- end WindowListener methods
}
