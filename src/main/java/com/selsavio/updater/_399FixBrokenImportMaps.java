package com.selsavio.updater;

import com.selsavio.plugins.ordermaps.OrderMapManager;

import java.io.File;

/**
 * The import maps path exists but is not a folder.
 * Replace it with a folder and install the sample map into it.
 *
 */
public class _399FixBrokenImportMaps extends UpdateTask {

	@Override
	public void doUpdate(Updater controller) throws UpdateException {
		controller.setOverallMessage("Updating import maps...");
		controller.setJobMessage("Fixing folder...");

		File destination=new File(OrderMapManager.getInstanceWithoutLoad().getMapPath());

		// The file must be removed before a folder can take its path; either failure aborts the
		// update.
		if (!destination.delete() || !destination.mkdir()) throw new UpdateException("Unable to delete broken import maps file.");

		//we fixed the folder.  now let's add in the right files
		_402InstallSampleMap2 mapInstaller=new _402InstallSampleMap2();
		// Reuses the sample map installer, which also sets its own config key.
		mapInstaller.doUpdate(controller);
	}

	@Override
	public boolean needUpdate() throws UpdateCheckException {
		File maps=new File(OrderMapManager.getInstanceWithoutLoad().getMapPath());
		// Only a non-folder at the map path triggers this; a missing path does not.
		return (maps.exists() && !maps.isDirectory()); //we need to update if the path exists, but isn't a directory!
	}

	@Override
	public boolean isAutomatic() {
		return true;
	}
}
