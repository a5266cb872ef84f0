/*
 * Background task that zips every file under the database directory into a single archive, pausing
 * a running database while it works. The backup wizard page sets the path and the skip flag, and
 * the progress page starts the task and polls totalWork and workDone, which call updates as bytes
 * are copied. The result is Boolean.TRUE on success, or Boolean.FALSE after an I/O failure, which
 * is also logged and reported in an error dialog.
 */
package com.selsavio.db.backup;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.MainFrame;
import com.selsavio.db.Database;
import com.selsavio.util.FolderLister;
import com.selsavio.util.Native;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class DatabaseBackuper extends BackgroundTask {
   private static Logger log = Logger.getLogger(DatabaseBackuper.class);

   private static Logger trace = Logger.getLogger("trace");

   private String backupPath;

   private boolean skipIt;

   public DatabaseBackuper() {
      super("Database Backup Task");
      totalWork = -1; // progress is indeterminate until the total size is known
      setDefaultBackupPath();
      setSkipIt(false);
   }

   private void setDefaultBackupPath() {
      setBackupPath(
            new File(Native.getDocumentsFolder() + "/ReadyShipper Backup.rsdb.zip").getAbsolutePath());
   }

   public String getBackupPath() {
      return backupPath;
   }

   public void setBackupPath(String backupPath) {
      this.backupPath = backupPath;
   }

   public boolean isSkipIt() {
      return skipIt;
   }

   public void setSkipIt(boolean skipIt) {
      this.skipIt = skipIt;
   }

   @Override
   public Object call() throws Exception {

      // The database is shut down only if it was running, and the finally block restarts it only
      // in that case, so a stopped database stays stopped.
      boolean isDatabaseRunningInitially = Database.isRunning();
      if (isDatabaseRunningInitially) {
         Database.shutdown();
      }
      String from = Database.getDatabasePath().getAbsolutePath();
      String filename = getBackupPath();
      if (filename == null) throw new IllegalStateException("No database backup path specified.");
      // The suffix is appended, not substituted: "backup" becomes "backup.rsdb.zip" and "a.zip"
      // becomes "a.zip.rsdb.zip".
      if (!filename.endsWith(".rsdb.zip")) filename += ".rsdb.zip";

      FolderLister.FolderListResult sourceFiles = FolderLister.listDir(from);

      trace.info("Backing up " + from + " to " + filename + "... (" + sourceFiles.totalSize + " bytes)");

      try {
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(filename));
         // Setting the real byte total ends the indeterminate phase, and each chunk read below
         // adds its length to workDone.
         totalWork = sourceFiles.totalSize;
         byte[] buf = new byte[4096];
         for (final String dbFile : sourceFiles.files) {
            // Entry names are relative to the database directory and use forward slashes: with
            // from C:\db and file C:\db\seg0\c1.dat, the name is \seg0\c1.dat, then /seg0/c1.dat,
            // then seg0/c1.dat.
            String name = dbFile.substring(from.length());
            if (File.separatorChar != '/') name = name.replace(File.separatorChar, '/');
            if (name.startsWith("/")) name = name.substring(1);
            ZipEntry entry = new ZipEntry(name);
            out.putNextEntry(entry);
            FileInputStream in = new FileInputStream(dbFile);
            int l = 0;
            while ((l = in.read(buf)) != -1) {
               out.write(buf, 0, l);
               workDone += l;
            }
            in.close();
            out.closeEntry();
         }
         out.close();
      } catch (FileNotFoundException e) {
         log.error(e, e);
         MainFrame.displayErrorDialog("Database backup failed (" + e + ").", false);
         return Boolean.FALSE;
      } catch (IOException e) {
         log.error(e, e);
         MainFrame.displayErrorDialog("Database backup failed failed (" + e + ").", false);
         return Boolean.FALSE;
      } finally {
         if (isDatabaseRunningInitially) {
            Database.restart();
         }
      }
      return Boolean.TRUE;
   }

   @Override
   public String getWorkTask() {
      return "Backing up existing database...";
   }

   public long getDatabaseSize() {
      return Database.getDatabaseSize();
   }

   /**
    * True when a non-empty path is set or the backup is to be skipped; the location page gates
    * Next on this.
    */
   public boolean isConfiguredCorrectly() {
      return getBackupPath().length() > 0 || isSkipIt();
   }
}
