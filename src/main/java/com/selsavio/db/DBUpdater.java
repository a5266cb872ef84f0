/*
 * Brings the database schema up to date through a DatabaseUpdateTasks object: a path finder works
 * out the update steps and whether data already exists. An empty path means nothing to do,
 * existing data goes through a wizard on the SWT thread, and an empty database runs the main task
 * directly. No path at all, or a main task still not done after the wizard, shuts the database
 * down and exits the JVM with status 1.
 */
package com.selsavio.db;

import com.selsavio.base.SwtThread;
import com.selsavio.ui.updates.dbwizard.DbUpdateWizard;
import com.selsavio.util.gui.SStandardDialog;

import org.apache.log4j.Logger;

/**
 * Updates the database as necessary to ensure compatability.
 */
public class DBUpdater {

	private static Logger log = Logger.getLogger(DBUpdater.class);

	private static Logger trace = Logger.getLogger("trace");

	/**
	 * Lazily created by getInstance; update is synchronized on it, so only one update runs at a
	 * time.
	 */
	private static DBUpdater global = null;

	private DBUpdater() {
	}

	public static synchronized DBUpdater getInstance() {
		if (global == null) {
			global = new DBUpdater();
		}

		return global;
	}

	public synchronized void update() {
		final DatabaseUpdateTasks dbUpdateTask = new DatabaseUpdateTasks();

		// Fills path and hasExistingData, which every branch below reads.
		dbUpdateTask.pathFinderTask.callWithoutFail();

		// A null path means no update route was found; the user is told and the process stops
		// before anything else touches the database.
		if (dbUpdateTask.pathFinderTask.path == null) {
			SStandardDialog dialog = new SStandardDialog(
					"SelsaVio Updater",
					"ReadyShipper was unable to update your database to the most current version. You might be running an old version of ReadyShipper.",
					SStandardDialog.Icon.ERROR, SStandardDialog.Options.OK,
					true);
			dialog.open();
			Database.shutdown();
			System.exit(1);
		}

		if (dbUpdateTask.pathFinderTask.path.size() == 0) {
			return;
		} else if (dbUpdateTask.pathFinderTask.hasExistingData) {
			SwtThread.syncExec(new Runnable() {
				public void run() {
					DbUpdateWizard wizard = new DbUpdateWizard(SwtThread
							.getDisplay().getActiveShell(), dbUpdateTask);

					wizard.open();
				}
			});

			if (!dbUpdateTask.mainTask.isDone()) {
				Database.shutdown();
				System.exit(1);
			}
		} else {
			// No existing data to protect, so the update runs without asking the user.
			trace.info("Database prepare mode.");
			dbUpdateTask.mainTask.start().finish();
		}
	}
}
