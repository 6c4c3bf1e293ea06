/*
 * Contract for loadable modules: a registration name plus hooks that supply setup folders and
 * their property sheets.
 */
package module;

import component.FolderInfo;
import component.SetupUI;

import uiutil.PropertySheet;

public interface Module 
{
	public String getModuleName();

	/**
	 * Hook into the Config screen.
	 */
	public FolderInfo[] configure(SetupUI ui);
	
	public PropertySheet getPropertySheet(FolderInfo fi, SetupUI ui);
}
