/*
 * Update task that moves the order map folder from the old path that OrderMapManager reports to
 * its current map path. needUpdate asks for it while the old folder still exists, and it runs
 * automatically at the early stage.
 */
package com.selsavio.updater;

import com.selsavio.plugins.ordermaps.OrderMapManager;
import com.selsavio.util.DirectoryRelocationCommand;

import java.io.File;

public class _ImportMapsRelocation extends UpdateTask {
	@Override
	public void doUpdate(Updater controller) throws UpdateException {
		controller.setOverallMessage("Relocating import order maps folder...");
		
		// Absolute paths are passed, so the move does not depend on the working directory.
		DirectoryRelocationCommand relocate = new DirectoryRelocationCommand()
		.setSourceDir(getOldDir().getAbsolutePath())
		.setDestinationDir(getNewDir().getAbsolutePath());
		
		relocate.run();
	}

	@Override
	public boolean needUpdate() throws UpdateCheckException {
		return getOldDir().exists();
	}
	
	public File getOldDir() {
		return new File(OrderMapManager.getInstanceWithoutLoad().getOldMapPath());
	}
	public File getNewDir() {
		return new File(OrderMapManager.getInstanceWithoutLoad().getMapPath());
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
