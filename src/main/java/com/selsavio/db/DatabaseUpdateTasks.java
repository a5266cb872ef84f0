package com.selsavio.db;

import org.apache.log4j.Logger;

/**
 * Container class which lists the operations involved when updating
 * the database schema or contents.
 */
public class DatabaseUpdateTasks {
    private static Logger log = Logger.getLogger(DatabaseUpdateTasks.class);
 
    public DatabaseUpdatePathFinder pathFinderTask;
    public DatabaseUpdateMain mainTask;

    protected String backupPath;

    /** Should backup done at the start? */
    boolean shouldBackup = true;

    public DatabaseUpdateTasks() {
        // The path finder is created first. mainTask reads pathFinderTask.path only when it runs.
        pathFinderTask = new DatabaseUpdatePathFinder();
        mainTask = new DatabaseUpdateMain(this);
    }

    /** @see Database#getDatabaseSize() */
    public long getDatabaseSize() {
        return Database.getDatabaseSize();
    }

    /** @see Database#getSpaceAvailable() */
    public long getSpaceAvailable() {
        return Database.getSpaceAvailable();
    }

    public void setBackupLocation(String backupPath) {
        this.backupPath = backupPath;
    }

    public void setShouldBackup(boolean b) {
        shouldBackup = b;
    }

    public boolean isShouldBackup() {
        return shouldBackup;
    }
}
