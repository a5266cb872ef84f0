/*
 * Runs the chain of updaters that the path finder stored in the shared DatabaseUpdateTasks,
 * calling each one in order and tracking progress in totalWork and workDone. The path finder must
 * have run first, because call reads its path field. An updater that records an error stops the
 * run: the user sees a restart dialog, the database is shut down and the process exits with status
 * 1.
 */
package com.selsavio.db;

import com.selsavio.base.BackgroundTask;
import com.selsavio.util.gui.SStandardDialog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Wraps task to update the database, if necessary.
 * @see SMDBUpdater
 */
public class DatabaseUpdateMain extends BackgroundTask {
    private static Logger log = Logger.getLogger(DatabaseUpdateMain.class);
    private static Logger trace = Logger.getLogger("trace");

    private final DatabaseUpdateTasks dbTask;

    protected SMDBUpdater currentTask;

    public DatabaseUpdateMain(DatabaseUpdateTasks dbTask) {
        super("Database Backup Task");
        // totalWork stays -1 until call sets it from the path length.
        totalWork = -1;

        this.dbTask = dbTask;
    }

    @Override
    public Object call() throws Exception {
        ArrayList<SMDBUpdater> path = dbTask.pathFinderTask.path;

        // No path found means no update will get done, don't call backup
        if(path.size() == 0) {
            // Reporting 1 of 1 shows progress as complete even though nothing ran.
            totalWork = 1;
            workDone = 1;
            return null;
        }

        totalWork = path.size();

        for(int i=0; i < path.size(); i++) {
            // currentTask is set before the updater runs, so getCurrentTask reports the updater in
            // progress.
            currentTask = path.get(i);
            trace.info("Executing " + path.get(i).getClass().toString());
            
            // SMDBUpdater.call catches its own exceptions and stores them in error instead of
            // throwing, so failure shows up only through the null check.
            currentTask.call();
            if(currentTask.error != null) {
                log.error(currentTask.error, currentTask.error);

                // Tell the user to restart, then shut down
                SStandardDialog dialog = new SStandardDialog(
                    "SelsaVio Updater",
                    "A complete update could not be made. " +
                    "To complete installation, try these steps:\n\n" +
                    "1) Click the \"OK\" button below and restart ReadyShipper.\n" +
                    "2) When the Update Wizard appears, click on the check box to skip the database backup.\n\n" +
                    "If you require additional assistance, please contact " +
                    "SelsaVio support.",
                    SStandardDialog.Icon.ERROR,
                    SStandardDialog.Options.OK,
                    true);
                dialog.open();

                Database.shutdown();
                System.exit(1);
            }

            // workDone counts finished updaters; with three updaters it reads 2 of 3 after the
            // second one.
            workDone++;
        }
        return null;
    }

    public SMDBUpdater getCurrentTask() {
        return currentTask;
    }

    @Override
    public String getWorkTask() {
        return "Updating database...";
    }
}
