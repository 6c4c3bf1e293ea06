/*
 * Shows the module files found in the root and config modules directories as a multi-select list
 * and writes the selection back into a set of key bindings. setValues fills the list and the
 * parallel jars vector together, so list item i names the file at jars index i, and save relies on
 * that pairing to add or delete one key per file. Selecting items only marks the sheet changed.
 * Double-clicking opens a details dialog read from the file's manifest, and nothing is loaded
 * until restart.
 */
package module;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JarFile;
import util.KeyBindings;

public class ModuleSelector extends PropertySheet implements ItemListener, ActionListener
{
	String prefix;
	List list;
	ChangeListener changeListener;
	/**
	 * Reset to false by setValues and save; only setChanged(true) also notifies changeListener.
	 */
	boolean changed = false;
	KeyBindings keys;
	
	Vector jars = new Vector();

   public ModuleSelector(KeyBindings keys, String prefix, ChangeListener ui)
   {
	  Container cont;
	  
	  this.keys = keys;
	  this.prefix = prefix;
	  this.changeListener = ui;
	  
	  setLayout(new BorderLayout());
	  add("North", new Spacer());
	  add("West", new Spacer());
	  add("East", new Spacer());
	  add("South", new Spacer());

	  add("Center", cont = new TransparentPanel(new BorderLayout()));

	  cont.add("North", new Label("Select modules to use.  Double click for more info."));

	  cont.add("Center", list = new List());
	  list.setMultipleMode(true);
	  list.addItemListener(this);
	  list.addActionListener(this);
	  
	  setValues();
   }
   
   public boolean changed()
   {
	  return changed;
   }
   
   public boolean help()
   {
	  ChoiceUI.newChoiceUI("Module Selection Help", "Selection which modules you want loaded.");
	  return true;
   }
   
   public boolean save()
   {
	  // Jar file names contain dots, so keys are handled with '#' as the separator during the
	  // update, and '.' is restored before returning.
	  keys.setKeySeparator('#');
	  
	  for (int i = 0; i < jars.size(); i++)
	  {
		 String jar = (String)jars.elementAt(i);
		 int j;
		 // Looks for a key equal to this file name; when found and the item is deselected the key
		 // is deleted, and the loop stops either way with j left at the match.
		 for(j = keys.size()-1; j >= 0; j--)
		 {
			String key = keys.getKeyAt(j);

			if (key.equals(jar))
			{
			   if (!list.isIndexSelected(i))
			   {
				  keys.deleteKey(key);
			   }
			   break;
			}
		 }
		 /**
		  * The entry is not in there. Add it if it is selected.
		  */
		 if ((j==-1) && (list.isIndexSelected(i)))
		 {
			// An empty value is enough, since only a key equal to the file name marks a module as
			// chosen; for example, selecting aolim.ui.jar stores the key aolim.ui.jar.
			keys.setValue(jar, "");
		 }
	  }
	  
	  setChanged(false);
	  
	  keys.setKeySeparator('.');

	  ChoiceUI.newChoiceUI("Module Selection", "These changes will not take effect until you restart " + Oscar.FULL_NAME + ".");

	  return true;
   }
   
   void addDirToList(File f) throws IOException
   {
	  String[] list2 = f.list();
	  int count = keys.size();
	  
	  for(int i = 0; i < list2.length; i++)
	  {
		 // Only files whose names start with the prefix are offered, shown by their manifest title
		 // or by the file name when the manifest has none.
		 if (list2[i].startsWith(prefix))
		 {
			JarFile aol = new JarFile(f +File.separator+ list2[i]);
			aol.loadManifest();
			String title = aol.getModuleTitle();
			if (title == null)
			   title = list2[i];

			// Titles already listed are skipped, so because setValues scans the root directory
			// first, a config copy with the same title is not added.
			if (IUtil.inList(title, list) == false)
			{
			   list.addItem(title);
			   jars.addElement(list2[i]);

			   for (int j = 0; j < count; j++)
			   {
				  String k = keys.getKeyAt(j);
				  if (k.equals(list2[i]))
				  {
					 // The newly added item is preselected when a key equals its file name.
					 list.select(list.getItemCount()-1);
					 break;
				  }
			   }
			}
		 }
	  }
   }
   
   public void setValues()
   {
	  // Rebuilds from scratch; any I/O or manifest failure prints a trace and stops scanning,
	  // keeping the entries added so far.
	  setChanged(false);
	  
	  list.removeAll();
	  jars.removeAllElements();
	  
	  try 
	  {
		 File f = new File(Oscar.ROOT +"modules");
		 if (f.exists())
		 {
			addDirToList(f);
		 }
		 
		 f = new File(Oscar.CONFIG_DIR +"modules");
		 if (f.exists() == false)
		   return;
		 
		 addDirToList(f);
	  }
	  catch (Exception e)
	  {
		 e.printStackTrace();
		 return;
	  }
   }

   public void setChanged(boolean b)
   {
	 changed = b;
	 // Clearing the flag is not reported to the listener, only setting it.
	 if (b)
		changeListener.setChanged(true);
   }

   public void itemStateChanged(ItemEvent e)
   {
	  setChanged(true);
   }

   public void actionPerformed(ActionEvent e)
   {
	  String action = e.getActionCommand();
	  
	  // The action command is the item's label, so it is matched back to an index to find the
	  // file; the config directory is checked before the root one.
	  for (int i = 0; i < list.getItemCount(); i++)
	  {
		 if (action.equals(list.getItem(i)))
		 {
			try 
			{
			   File f = new File(Oscar.CONFIG_DIR +"modules"+ File.separator + (String)jars.elementAt(i));
			   if (f.exists() == false)
			   {
				  f = new File(Oscar.ROOT +"modules"+ File.separator + (String)jars.elementAt(i));
			   }
			   if (f.exists() == false)
				 return;
			   
			   
			   JarFile aol = new JarFile(f.getPath());
			   aol.loadManifest();
			   
			   ChoiceUI.newChoiceUI("Detail Information On: " + action, 
				 "Version: " + aol.getModuleVersion()+" \n" + 
				 "Author: " + aol.getModuleAuthor() +" \n" +
				 "Description: " + aol.getModuleDescription());
			}
			catch (Exception ee)
			{
			   ee.printStackTrace();
			}
			break;
		 }
	  }
   }
}
