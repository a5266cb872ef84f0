/*
 * Automatic update task that installs the bundled address book map once. It creates the map folder
 * if needed and copies the map file from the application's addressbookmaps folder into it. Only
 * then does it record a config flag, and needUpdate reports work while that flag is unset, so a
 * failed copy leaves the task due for the next check.
 */
package com.selsavio.updater;

import com.selsavio.base.Application;
import com.selsavio.db.DBConfig;
import com.selsavio.ui.addressbook.AddressBookMapManager;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Install the new bundled address book map.
 *
 */
public class _420InstallAddressBookMap extends UpdateTask {
	private static Logger log = Logger.getLogger(_420InstallAddressBookMap.class);

	private static final String CONFIG_KEY = "u_420AddressBookMap";

	@Override
	public void doUpdate(Updater controller) throws UpdateException {
		controller.setOverallMessage("Installing address book maps...");
		controller.setJobMessage("Copying...");

		File destination=new File(AddressBookMapManager.getInstanceWithoutLoad().getMapPath());
		// Creates the folder and any missing parents; a folder that already exists is left as is.
		destination.mkdirs();
		if (!destination.exists() && destination.canWrite()) throw new UpdateException("Unable to install Stamps address book map.");
		//OK to overwrite here

		File source=new File(Application.getPath()+File.separator+"addressbookmaps"+File.separator+"StampsAddressBook.rsmap");

		try {
			Native.copyFile(source, destination);
		} catch (IOException e) {
			log.error(e, e);
			throw new UpdateException("Unable to install Stamps address book map.");
		}

		DBConfig.setConfig(CONFIG_KEY, new DBString("1"));
	}

	@Override
	public boolean needUpdate() throws UpdateCheckException {
		return !DBConfig.getConfig(CONFIG_KEY).isSet();
	}

	@Override
	public boolean isAutomatic() {
		return true;
	}

}
