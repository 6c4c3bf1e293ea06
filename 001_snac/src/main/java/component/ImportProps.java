/*
 * Provides a Setup property sheet that reads an exported configuration file, lets the user pick
 * which buddy lists and preference groups to bring in, and either merges them into the running
 * configuration or replaces it. Changing the path field reloads the file through getImportConfig,
 * refills the buddy list list, and enables the selection controls only when the file loaded with
 * content. Import passes the file's bindings, an empty output set and a set of per-group
 * true/false flags to each tool's importProperties, then installs the output as Oscar.config and
 * saves it. The sheet's own choices are kept under ImportExport.import: save writes them and
 * setValues restores them.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import main.LoginCore;
import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;
import util.Log;

/**
 * 
 * Import user interface.  Provides a way to import buddy lists, connection
 * configuration and preferences for other tools, such as buddy lists.
 * 
 **/

public class ImportProps
	extends PropertySheet
	implements	ActionListener, ChangeListener, ChoiceListener,
				ComponentListener, ImportExportConstants,
				ItemListener, TextListener {
	
	/**
	 * Tag passed to Log.log for the warnings raised while reading an import file.
	 */
	private String MODULE =		"ImportProps";
	private Frame frame;									// Parent of the file dialog
	private Tools tools;									// All tools
	private ChangeListener changeListener;					// Tell Setup when settings changed
	/**
	 * Set by any item or text change and cleared by save and setValues; only the change to true is
	 * passed on to changeListener.
	 */
	private boolean changed =	false;						// Tells us when we need to save
	private	Label			buddyListLabel;
	private	List			buddyListList;
	private	Checkbox		buddyCheck;						// Buddy preferences
	private	Checkbox		nicknameCheck;					// User name(s)
	private	Checkbox		connectionCheck;				// Connection preferences
	private	Checkbox		profileCheck;					// Personal profile
	private	Checkbox		privacyCheck;					// Privacy settings
	private	Checkbox		imCheck;						// Icbm settings
	private CheckboxGroup	typeGroup;
	private Checkbox		mergeCheck;						// Merge imported preferences
	private Checkbox		replaceCheck;					// Replace current preferences
	private TextField		importTextField;
	private Button			openButton;
	private Button			importButton;
	private Label			importTypeLabel;
	/**
	 * The ImportExport.import node of Oscar.config. It is fetched again, or created, in save,
	 * setValues and textValueChanged, so it follows whatever Oscar.config holds at that moment.
	 */
	private KeyBindings		preferences;

	/**
	 * Lays out the path field and Browse button on top, the buddy list list with the buddy
	 * preferences box on the left, the group boxes on the right, and the merge/replace pair with
	 * the Import button at the bottom. Every control reports to this sheet. setValues runs last
	 * because it reads and writes every control field assigned above.
	 */
	public ImportProps(Frame frame, Tools tools, ChangeListener changeListener) {
		super();
		this.frame = frame;
		this.tools = tools;
		this.changeListener = changeListener;
		Container	container, header, fileRow, browsePanel, listPanel,
					buddyPanel, optionsPanel, footer, footerRow, typePanel,
					importPanel;
		setBackground(Oscar.backgroundColor);
		setLayout(new BorderLayout());
		add("North", new Spacer());
		add("West", new Spacer());
		add(	"Center",
				container = new TransparentPanel(new BorderLayout()));
		container.add(
				"North",
				header = new TransparentPanel(new BorderLayout()));
		header.add(
				"North",
				fileRow = new TransparentPanel(new BorderLayout()));
		fileRow.add("West", new Label("Import From:"));
		fileRow.add("Center", importTextField = new TextField());
		importTextField.addTextListener(this);
		fileRow.add(
				"East",
				browsePanel = new TransparentPanel(new FlowLayout(FlowLayout.CENTER,
																5, 0)));
		browsePanel.add(openButton = new Button("Browse"));
		openButton.addActionListener(this);
				
		header.add("South", new HorizontalRule(5, 5));
		container.add(	"West",
						listPanel = new TransparentPanel(new BorderLayout()));
		listPanel.add("North", buddyListLabel = new Label("Buddy Lists"));
		// The true argument turns on multiple selection, so several buddy lists can be chosen and
		// getSelectedItems returns all of them.
		listPanel.add("Center", buddyListList = new List(2, true));	// MULTIPLE_MODE
		buddyListList.addItemListener(this);
		// Registered so that componentResized can scroll the list back to its first entry.
		buddyListList.addComponentListener(this);
		listPanel.add(	"South",
					buddyPanel =
						new TransparentPanel(new GridLayout(0, 1, 0, 0)));
		buddyPanel.add(buddyCheck = new Checkbox("Buddy Preferences"));
		buddyCheck.addItemListener(this);
		buddyPanel.add(new Spacer());
		buddyPanel.add(new Spacer());
		container.add(	"East",
				optionsPanel =
					new TransparentPanel(new GridLayout(0, 1, 0, 0)));
		optionsPanel.add(new Spacer());
		optionsPanel.add(connectionCheck = new Checkbox("Connection Settings"));
		connectionCheck.addItemListener(this);
		optionsPanel.add(nicknameCheck = new Checkbox("Saved User Name(s)"));
		nicknameCheck.addItemListener(this);
		optionsPanel.add(privacyCheck = new Checkbox("Privacy Preferences"));
		privacyCheck.addItemListener(this);
		optionsPanel.add(imCheck = new Checkbox("IM Preferences"));
		imCheck.addItemListener(this);
		optionsPanel.add(profileCheck = new Checkbox("Personal Profile"));
		profileCheck.addItemListener(this);
		optionsPanel.add(new Spacer());
		optionsPanel.add(new Spacer());
		container.add(	"South",
				footer =
					new TransparentPanel(new BorderLayout()));
		footer.add("North", new HorizontalRule(5, 5));
		footer.add(	"Center",
						footerRow = new TransparentPanel(new BorderLayout()));
		footerRow.add(	"Center",
					typePanel =
						new TransparentPanel(new FlowLayout(FlowLayout.LEFT,
																0, 0)));
		typePanel.add(importTypeLabel = new Label("Import Type:"));
		typeGroup = new CheckboxGroup();
		// Merge starts selected, and setValues then selects whichever option the stored type
		// names. Within one CheckboxGroup, selecting one box clears the other.
		typePanel.add(mergeCheck = new Checkbox("Merge", typeGroup, true));
		mergeCheck.addItemListener(this);
		typePanel.add(replaceCheck = new Checkbox("Replace", typeGroup, false));
		replaceCheck.addItemListener(this);
		footerRow.add(
				"East",
				importPanel =
					new TransparentPanel(new FlowLayout(FlowLayout.CENTER,
															5, 0)));
		importPanel.add(importButton = new Button("Import"));
		importButton.addActionListener(this);
		footer.add("South", new Spacer());
		setValues();
	}
	

	/**
	 * Browse opens a load dialog seeded from the current path, and writes the chosen full path
	 * into the field when it differs, ignoring case, from the text already there. Import with
	 * Replace selected first asks for confirmation, and the answer arrives in choiceMade; with
	 * Merge selected it imports straight away.
	 */
	public void actionPerformed(ActionEvent event) {
		Object	src =	event.getSource();
		if (src.equals(openButton)) {
			FileDialog	dialog;
			String		file;
			dialog = new FileDialog(frame, "Import File", FileDialog.LOAD);
			setFileDialog(dialog, importTextField);
			dialog.setVisible(true);
			file = dialog.getFile();
			if (file != null) {
				// The directory and file name are joined by plain concatenation, for example
				// "/home/u/" and "x.cfg" give "/home/u/x.cfg".
				file = dialog.getDirectory() + file;
				if (!file.equalsIgnoreCase(importTextField.getText())) {
					importTextField.setText(file);
					return;
				}
			}
		} else 	if (src.equals(importButton)) {
			// This sheet is passed as the listener, so the user's answer comes back through
			// choiceMade.
			if (replaceCheck.getState())
				ChoiceUI.newChoiceUI(
					this,
					0,
					null,
					"Import Confirmation",
					"You have chosen to completely replace your current preferences with the imported preferences. All your current preferences will be lost. Are you sure you want to do this?",
					"Yes",
					"Cancel",
					null,
					Oscar.WARNING_SOUND);
			else
				importConfiguration();
		}
	}
	

	public boolean changed() {
		return changed;
	}

	
	/**
	 * Callback from the Replace confirmation. Only choice 0 runs the import; any other choice does
	 * nothing, and group and obj are ignored.
	 */
	public void choiceMade(int group, int choice, Object obj) {
		if (choice ==0)
			importConfiguration();
	}

	
	public void componentHidden(ComponentEvent event) {}
	public void componentMoved(ComponentEvent event) {}
	/**
	 * Scrolls the list back to its first entry after each resize.
	 */
	public void componentResized(ComponentEvent event) {
		buddyListList.makeVisible(0);
	}
	public void componentShown(ComponentEvent event) {}
	

	/**
	 * Has three outcomes. A null path, a file that cannot be opened, or a read error yields an
	 * empty KeyBindings of size 0. A file that parses but whose Config.version is not exactly "1"
	 * yields null. Otherwise it returns the parsed bindings. Callers treat both null and empty as
	 * nothing to import. verbose only controls logging; textValueChanged passes false so that each
	 * keystroke in the path field does not log a warning.
	 */
	private KeyBindings getImportConfig(String file, boolean verbose) {
		KeyBindings kb = null;
		FileInputStream in = null;
		if (file != null) {
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException exception) {
				in = null;
				if (verbose)
					Log.log(MODULE,
							Log.WARNING,
							"Unable to open import file \"" + file + "\".");
 			}
 		}
		
		if (in != null) {
			try {
				kb = new KeyBindings();
				// Parses the stream as bindings whose nested groups are enclosed in '{' and '}'.
				kb.read(kb.getTokenizer(new InputStreamReader(in)), '{', '}', false);
			} catch (IOException exception) {
				kb = null;
				if (verbose) {
					Log.log(MODULE,
							Log.WARNING,
							"Error reading import file \"" + file + "\".");
				}
			}
		}
		
		if (kb != null) {
			// A missing version, or a value such as "2", discards the parsed bindings and returns
			// null.
			String version =	kb.getValue("Config.version");
			if (	version == null ||
					!version.equals("1")) {
				kb = null;
				if (verbose)
					Log.log(
						MODULE,
						Log.WARNING,
						"Unrecognized import file format version " +
							version +
							".");
			}
		} else {
			// Covers both the unopened and the unreadable case, so the caller gets an empty set
			// rather than null.
			kb = new KeyBindings();
		}
		
		return kb;
	}
	

	public boolean help() {
		ChoiceUI.newChoiceUI(
				"Import Help",
				"Import provides a way to selectively import " +
					"preferences to " + Oscar.FULL_NAME + ". Specify " +
					"a file to import from with the Browse button. " +
					"(The file must have been created using the Export " +
					"feature of " + Oscar.FULL_NAME + ".) Once you've " +
					"specified an import file, select the buddy lists " +
					"and other preferences you want to import. Press " +
					"the Import button to update your preferences. If " +
					"you want to save the information about how to " +
					"import your preferences, press the OK or Apply " +
					"button in Setup.");
		return true;
	}
	

	/**
	 * Reads the named file again at the moment of import. common holds one "true"/"false" flag per
	 * preference group plus the selected buddy list names, and each tool uses these flags and the
	 * replace state to decide what to copy from preferences into out. Because out then becomes the
	 * whole Oscar.config, anything that no tool writes into out is not kept, except the
	 * ImportExport node, which is copied over.
	 */
	private void importConfiguration() {
		KeyBindings	preferences = getImportConfig(importTextField.getText(),
												  true);
		
		// Don't do anything if there are no preferences to import
		if (preferences != null && preferences.size() != 0) {
			KeyBindings	out = new KeyBindings();
			KeyBindings	common = new KeyBindings();

			// Buddy list
			saveBuddyListNames(common);
			common.setValue(	BuddyCore.BUDDY_PREFS_KEY,
								String.valueOf(buddyCheck.getState()));
			
			// User name(s)
			common.setValue(
					LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY,
					String.valueOf(nicknameCheck.getState()));
			
			// Connection preferences
			common.setValue(
					LoginCore.LOGIN_KEY + "." + LoginCore.LOGIN_KEY,
					String.valueOf(connectionCheck.getState()));			
			// The proxy setting uses the connection checkbox as well, so it travels together with
			// the connection settings.
			common.setValue(
					LoginCore.LOGIN_KEY + "." + LoginCore.USE_PROXY_KEY,
					String.valueOf(connectionCheck.getState()));
			
			// Privacy preferences
			common.setValue("Privacy",
							String.valueOf(privacyCheck.getState()));
			
			// Personal profile
			common.setValue(
					LocateCore.LOCATE_KEY,
					String.valueOf(profileCheck.getState()));
			
			// IM preferences
			common.setValue(	IcbmCore.IM_KEY,
								String.valueOf(imCheck.getState()));
			
			// Every tool receives the same source, output and flag sets in turn, so each one adds
			// its own part to out.
			Enumeration enumeration = tools.elements();
			while (enumeration.hasMoreElements())
				((Tool) enumeration.nextElement()).importProperties(
					preferences,
					out,
					common,
					replaceCheck.getState());
			
			// Copy preferences over so the file used the next time is saved
			KeyBindings	keyBindings;
			// Read from the old configuration before Oscar.config is swapped on the next lines;
			// reading it afterwards would find the new out instead.
			keyBindings = Oscar.config.getKeyBindings("ImportExport");
			if (keyBindings != null)
				out.setValues("ImportExport", keyBindings);
			// From here on the global configuration is the output set built above, and
			// saveConfiguration writes that set.
			Oscar.config = out;
			Oscar.saveConfiguration();
			
			ChoiceUI.newChoiceUI(
					"Import",
					"Your preferences were successfully imported. " +
						"Please restart " +
						Oscar.FULL_NAME +
						" for the new preferences to take effect.",
					"save");
		}
	}
	

	/**
	 * Any checkbox, radio button or list selection change marks the sheet as changed.
	 */
	public void itemStateChanged(ItemEvent event) {
		setChanged(true);
	}
		

	/**
	 * Removes the children and clears every field before calling super. A later event, save or
	 * setValues on this instance would then find null fields.
	 */
	public void removeNotify() {
		removeAll();
		MODULE =			null;
		frame =				null;
		tools =				null;
		changeListener =	null;
		buddyListLabel =	null;
		buddyListList =		null;
		buddyCheck =		null;
		nicknameCheck =		null;
		connectionCheck =	null;
		profileCheck =		null;
		privacyCheck =		null;
		imCheck =			null;
		typeGroup =			null;
		mergeCheck =		null;
		replaceCheck =		null;
		importTextField =	null;
		openButton =		null;
		importButton =		null;
		importTypeLabel =	null;
		preferences =		null;
		super.removeNotify();
	}
	

	/**
	 * Writes the current choices into ImportExport.import of Oscar.config. The path is stored with
	 * '/' separators, so on Windows "C:\x\y.cfg" becomes "C:/x/y.cfg", and setValues converts it
	 * back. An empty field removes the "file" key. Clears the changed flag and returns true.
	 */
	public boolean save() {
		// Set up preferences node
		preferences = Oscar.config.getKeyBindingsOrAdd("ImportExport.import");
		
		// Set values
		saveBuddyListNames(preferences);
		preferences.setValue(BuddyCore.BUDDY_PREFS_KEY,
							 String.valueOf(buddyCheck.getState()));
		preferences.setValue(IcbmCore.IM_KEY,
							 String.valueOf(imCheck.getState()));
		preferences.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY,
							 String.valueOf(nicknameCheck.getState()));
		preferences.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.LOGIN_KEY,
							 String.valueOf(connectionCheck.getState()));
		preferences.setValue(LocateCore.LOCATE_KEY,
							 String.valueOf(profileCheck.getState()));
		preferences.setValue("Privacy",
							 String.valueOf(privacyCheck.getState()));
		// setValues treats any stored type other than "replace" (in any case) as merge.
		if (replaceCheck.getState())
			preferences.setValue("type", "replace");
		else
			preferences.setValue("type", "merge");
		String file = importTextField.getText();
		if (file != null && file.length() != 0) {
			preferences.setValue("file",
								 file.replace(File.separatorChar, '/'));
		} else {
			preferences.deleteKey("file");
		}
		
		// Finished
		setChanged(false);
		return true;
	}
	

	/**
	 * Deletes and re-adds the buddy list key so that names from an earlier call do not pile up. It
	 * then appends each selected name in list order, so with no selection the key is left present
	 * but empty.
	 */
	private void saveBuddyListNames(KeyBindings kb) {
		String[]	names = buddyListList.getSelectedItems();
		kb.deleteKey(BuddyCore.BUDDY_LIST_KEY);
		kb.addKeyBindings(BuddyCore.BUDDY_LIST_KEY);
		for (int i = 0; names != null && i < names.length; i++)
			kb.appendValue(BuddyCore.BUDDY_LIST_KEY, names[i]);
	}
	

	/**
	 * Only true is forwarded to the listener; passing false clears just the local flag.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		if (changed)
			changeListener.setChanged(true);
	}
	

	/**
	 * Splits the field at the last File.separator: "/a/b/c.cfg" gives directory "/a/b" and file
	 * "c.cfg". With no separator, the whole text becomes the file and the dialog keeps its default
	 * directory.
	 */
	private void setFileDialog(FileDialog dialog, TextField textField) {
		String dir = null;
		String file = null;
		int index = 0;
		String value = textField.getText();
		if (value != null) {
			index = value.lastIndexOf(File.separator);
			if (index != -1) {
				file = value.substring(index +1);
				dir = value.substring(0, index);
			} else
				file = value;
			if (dir != null)
				dialog.setDirectory(dir);
			dialog.setFile(file);
		}		
	}
	

	/**
	 * Enables or greys out every selection control and the Import button together. The path field
	 * and Browse button are left alone, so a usable file can still be chosen.
	 */
	private void settingsEnabled(boolean enabled) {
		buddyListLabel.setEnabled(enabled);
		buddyListLabel.setAlignment(Label.LEFT);
		buddyListList.setEnabled(enabled);
		buddyCheck.setEnabled(enabled);
		nicknameCheck.setEnabled(enabled);
		connectionCheck.setEnabled(enabled);
		profileCheck.setEnabled(enabled);
		privacyCheck.setEnabled(enabled);
		imCheck.setEnabled(enabled);
		importTypeLabel.setEnabled(enabled);
		importTypeLabel.setAlignment(Label.LEFT);
		mergeCheck.setEnabled(enabled);
		replaceCheck.setEnabled(enabled);
 		importButton.setEnabled(enabled);
	}
	
	
	/**
	 * Restores the sheet from ImportExport.import. It loads the stored file to list its buddy
	 * lists and sets each group box, defaulting to true when unset. It picks merge unless the type
	 * is "replace", fills the path field with native separators, and enables the controls only
	 * when the file loaded with content. setChanged(false) comes last so that the programmatic
	 * updates above do not leave the sheet marked as changed.
	 */
	public void setValues() {
		KeyBindings importConfig;
		String value, file, type;
		
		// Set up preferences node
		preferences = Oscar.config.getKeyBindingsOrAdd("ImportExport.import");
		
		// Prepare the preferences file for info on the buddy lists
		file = preferences.getValue("file");
		if (file != null)
			file = file.replace('/', File.separatorChar);
		importConfig = getImportConfig(file, true);
		
		// Set values
		setValuesForBuddyList(	importConfig == null ? null :
									importConfig.getKeyBindings(
											BuddyCore.BUDDY_LIST_KEY),
								preferences);
		value =	preferences.getValueDefault(BuddyCore.BUDDY_PREFS_KEY,
											"true");
		buddyCheck.setState(JUtil.isTrue(value));
		value =	preferences.getValueDefault(LoginCore.LOGIN_KEY + "." +
											  LoginCore.NICKNAME_KEY,
											"true");
		nicknameCheck.setState(JUtil.isTrue(value));		
		value =	preferences.getValueDefault(LoginCore.LOGIN_KEY + "." +
					  LoginCore.LOGIN_KEY,
											"true");
		connectionCheck.setState(JUtil.isTrue(value));
		value =	preferences.getValueDefault(LocateCore.LOCATE_KEY,
											"true");
		profileCheck.setState(JUtil.isTrue(value));
		value =	preferences.getValueDefault("Privacy",
											"true");
		privacyCheck.setState(JUtil.isTrue(value));
		value =	preferences.getValueDefault(IcbmCore.IM_KEY,
											"true");
		imCheck.setState(JUtil.isTrue(value));
		type = preferences.getValueDefault("type", "merge");
		if (type.equalsIgnoreCase("replace"))
			replaceCheck.setState(true);
		else
			mergeCheck.setState(true);
		value = preferences.getValueDefault("file", "");
		importTextField.setText(value.replace('/', File.separatorChar));
		settingsEnabled(	importConfig != null && importConfig.size() > 0);
		
		// Finished
		setChanged(false);
	}
	

	/**
	 * Replaces the list with the names of the buddy lists that BuddyCore finds in buddyListKb, or
	 * no names when it is null. When no names are stored under the buddy list key, every entry is
	 * selected; otherwise only entries whose names exactly equal a stored name are selected. For
	 * example, if the file has "Friends" and "Work" and the stored names are ["Work"], only "Work"
	 * is selected.
	 */
	private void setValuesForBuddyList(	KeyBindings buddyListKb,
										KeyBindings preferences) {
		BuddyList[] buddyLists;
		Vector listNames = null;	// Null means select all buddy lists
		// Fetches the tool registered as "Buddy List" and casts it to BuddyCore, which turns the
		// bindings into BuddyList objects.
		BuddyCore buddyCore = (BuddyCore) tools.get("Buddy List");
		buddyLists = new BuddyList[0];	// Default to no buddy lists
		if (buddyListKb != null)
			buddyLists =
				buddyCore.getBuddyListsFromKeyBindings(buddyListKb);
		buddyListList.removeAll();
		if (preferences != null)
			listNames = preferences.getValues(BuddyCore.BUDDY_LIST_KEY);
		int listSize = (listNames == null ? 0 : listNames.size());
		for (int i = 0; i < buddyLists.length; i++) {
			buddyListList.addItem(buddyLists[i].name());
			if (listNames == null)
				buddyListList.select(i);
			for (int j =	0; j < listSize; j++) {
				if (	((String) listNames.elementAt(j)).equals(
								buddyLists[i].name())) {
					buddyListList.select(i);
					break;
				}
			}
		}
	}
	

	/**
	 * Reloads the file on every change to the path text without logging, and rebuilds the buddy
	 * list list. The selection comes from the names stored under ImportExport.import, not from
	 * what was selected before. It then re-enables or disables the controls based on the result
	 * and marks the sheet as changed.
	 */
	public void textValueChanged(TextEvent event) {
		KeyBindings importConfig;
		
		// Set up preferences node
		preferences = Oscar.config.getKeyBindingsOrAdd("ImportExport.import");
		
		// Set values
		importConfig =	getImportConfig(importTextField.getText(), false);
		setValuesForBuddyList(	importConfig == null ? null :
					importConfig.getKeyBindings(
					BuddyCore.BUDDY_LIST_KEY),
						  preferences);
		settingsEnabled(	importConfig != null && importConfig.size() > 0);
		setChanged(true);
	}
}
