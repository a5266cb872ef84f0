/*
 * needUpdate asks for work while either data file is still under the native preferences folder.
 * doUpdate then moves both files to the same names under the application's preferences folder,
 * setting the controller's job message before each move. Because each path is rebuilt from the
 * folder getters on every call, the check and the move always look at the same locations.
 */
package com.selsavio.updater;

import com.selsavio.base.Application;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;

/**
 * Moves preferences.dat and license.dat from the old preferences folder into the
 * application's preferences folder.  Runs automatically at an early stage.
 */
public class _PreferencesAndLicenceRelocation extends UpdateTask {

	@Override
	public void doUpdate(Updater controller) throws UpdateException {
		controller.setOverallMessage("Moving preferences.dat and license.dat to the Library Folder...");
		
		File oldPreferences = new File(getOldPreferencesFilePath());
		File oldLicense = new File(getOldLicenseFilePath());
		File newPreferences = new File(getNewPreferencesFilePath());
		File newLicense = new File(getNewLicenseFilePath());
		
		controller.setJobMessage("Moving preferences.dat...");
		// Both moves are made one after the other with no existence check here, so a missing old
		// file is left to SUtility.moveFile to handle.
		SUtility.moveFile(oldPreferences, newPreferences);
		controller.setJobMessage("Moving license.dat...");
		SUtility.moveFile(oldLicense, newLicense);
	}

	@Override
	public boolean needUpdate() throws UpdateCheckException {
		// Either file is enough, so a run where only one of the two was moved still triggers the
		// task again.
		return new File(getOldPreferencesFilePath()).exists() 
		|| new File(getOldLicenseFilePath()).exists();
	}

	public String getOldPreferencesFilePath() {
		// Old and new paths use the same file names and differ only in folder: Native's
		// preferences folder versus Application's.
		return Native.getPreferencesFolder()+File.separator+"preferences.dat";
	}
	public String getOldLicenseFilePath() {
		return Native.getPreferencesFolder()+File.separator+"license.dat";
	}
	public String getNewPreferencesFilePath() {
		return Application.getPreferencesFolder()+File.separator+"preferences.dat";
	}
	public String getNewLicenseFilePath() {
		return Application.getPreferencesFolder()+File.separator+"license.dat";
	}
	
	@Override
	public boolean isAutomatic() {
		return true;
	}
	@Override
	public boolean isEarlyStage() {
		return true;
	}
}
