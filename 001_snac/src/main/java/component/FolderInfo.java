package component;

import module.Module;

import uiutil.PropertySheet;

/**
 * Maintains info about a folder.
 */
public class FolderInfo {
	/**
	 * Describes one tab in the setup folders. propertySheet can stay null until the tab is first
	 * shown, and enabled controls whether the tab is drawn and can be clicked.
	 */
	Module module;
	int folderId;
	String groupName;
	String folderName;
	PropertySheet propertySheet;
	boolean enabled;

	/**
	 * The constructor
	 * @param module
	 * @param folderId
	 * @param groupName
	 * @param folderName
	 */
	public FolderInfo(Module module, int folderId, String groupName, String folderName) {
		// Starts with no sheet and enabled, so the sheet is created later on demand.
		this(module, folderId, groupName, folderName, null, true);
	}// FolderInfo
	public FolderInfo(Module module, int folderId, String groupName, String folderName, PropertySheet propertySheet, boolean enabled) {
		this.module = module;
		this.folderId = folderId;
		this.groupName = groupName;
		this.folderName = folderName;
		this.propertySheet = propertySheet;
		this.enabled = enabled;
	} // constructor
	
	/**
	 * mutator: disabled/enabled methods for use when adding tabs dynamically
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	/**
	 * accessor
	 * @return Module
	 */
	public Module getModule() { return module; }
	
	public int getFolderId()         { return folderId;             }
	public String getGroupName()     { return groupName;     }
	public String getFolderName()    { return folderName;    }
	public PropertySheet getPropertySheet() { return propertySheet; }
  public boolean isEnabled()       { return enabled;       }
} // FolderInfo
