package com.selsavio.updater;

import com.selsavio.base.Application;
import com.selsavio.db.DBConfig;
import com.selsavio.plugins.ordermaps.OrderMapManager;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Install the new-and-improved SampleMap.
 *
 */
public class _402InstallSampleMap2 extends UpdateTask {
	private static Logger log = Logger.getLogger(_402InstallSampleMap2.class);

	protected static final String CONFIG_KEY = "u_402InstallSampleMap2";

	@Override
	public void doUpdate(Updater controller) throws UpdateException {
		controller.setOverallMessage("Updating import maps...");
		controller.setJobMessage("Copying...");

		File destination=new File(OrderMapManager.getInstanceWithoutLoad().getMapPath());
		// The map folder must already exist and be writable; this task does not create it.
		if (!destination.exists() || !destination.canWrite() || !destination.isDirectory()) throw new UpdateException("Unable to install sample map.");
		File source=new File(Application.getPath()+File.separator+"maps"+File.separator+"SampleMap.rsmap");

		try {
			// The source is the sample map shipped in the application's maps directory.
			Native.copyFile(source, destination);
			// The shared manager may have loaded the folder already (a first start loads the
			// modules before this update runs): it rereads it, so the map is offered at once.
			OrderMapManager.getInstance().installMap(source.getPath());
		} catch (IOException e) {
			log.error(e, e);
			throw new UpdateException("Unable to install sample map.");
		}

		// The marker is set only after a successful copy, so a failed copy is tried again at the
		// next check.
		DBConfig.setConfig(CONFIG_KEY, new DBString("1"));
	}

	@Override
	public boolean needUpdate() throws UpdateCheckException {
		// Runs once per database, tracked by the config key.
		return !DBConfig.getConfig(CONFIG_KEY).isSet();
	}

	@Override
	public boolean isAutomatic() {
		return true;
	}

}
