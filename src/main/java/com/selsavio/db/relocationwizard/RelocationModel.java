/*
 * Holds the state of a database relocation and performs it. The constructor decides once whether
 * relocation is needed and captures the old and new data directories. runWizardIfRelocationNeeded
 * opens the wizard through SwtThread.syncExec, and the wizard's final page runs doRelocation in
 * the background. doRelocation copies the directory, then deletes the old one, falling back on
 * Windows to an external removal program. It records copied, removed and a results message, which
 * the wizard reads when finishing and when displaying the outcome.
 */
package com.selsavio.db.relocationwizard;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.db.Database;
import com.selsavio.db.backup.DatabaseBackuper;
import com.selsavio.util.Native;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class RelocationModel {

   private static final Logger trace = Logger.getLogger("trace");
   private static final Logger log = Logger.getLogger(RelocationModel.class);

   private boolean isRelocationNeeded;
   private String currentDatabaseDataDir;
   private String newDatabaseDataDir;
   private boolean copied = false;
   private boolean removed = false;
   /**
    * Stays empty unless a step writes a message, so a helper program that exits with a non-zero
    * code leaves the earlier removal error in place.
    */
   private String results = "";

   public RelocationModel() {
      this.isRelocationNeeded = !Database.hasUnifiedLocation();
      this.currentDatabaseDataDir = Database.determineInstanceLocation().getDataDir().getAbsolutePath();
      this.newDatabaseDataDir = Database.getUnifiedLocation().getDataDir().getAbsolutePath();
   }

   public void runWizardIfRelocationNeeded() {
      if (isRelocationNeeded()) {
         SwtThread.syncExec(new Runnable() {
            @Override
            public void run() {
               DbRelocationWizard wizard = new DbRelocationWizard(RelocationModel.this);
               wizard.open();
            }
         });
      }
   }

   private boolean isRelocationNeeded() {
      return isRelocationNeeded;
   }

   public String getCurrentDatabaseDataDir() {
      return currentDatabaseDataDir;
   }

   public String getNewDatabaseDataDir() {
      return newDatabaseDataDir;
   }

   public void doRelocation() {
      this.copied = copy(getCurrentDatabaseDataDir(), getNewDatabaseDataDir());
      if (!copied) return;

      // Short-circuit order means the helper program runs only if the plain delete fails. For
      // example, the delete fails and sets an error message, then the helper exits 0, so removed
      // is true and the success text replaces the error.
      removed = removeOldDir() || removeOldDirWithAdminPriveleges();
      if (removed) results = "Database data directory was successfully relocated";
   }

   public String getResults() {
      return this.results;
   }

   public boolean removeOldDir() {
      return remove(getCurrentDatabaseDataDir());
   }

   private boolean removeOldDirWithAdminPriveleges() {
      if (Native.isWindows()) {
         return runRemoveProramWithAdminPrivileges();
      }
      return false;
   }

   private boolean runRemoveProramWithAdminPrivileges() {
      String commandLine = "cmd.exe /c \"" + Application.getPath()
            + "ReadyShipper_Remove_Old_DatabaseData.exe" + "\"";
      trace.info("Running " + commandLine);
      Process p;
      try {
         p = Runtime.getRuntime().exec(commandLine);
         // waitFor blocks the relocation task until the program exits, and only exit code 0 counts
         // as removed.
         int errorcode = p.waitFor();
         return errorcode == 0;
      } catch (Exception e) {
         log.info(e, e);
         results = "Remove database dir program execution failed: " + e.getMessage();
         return false;
      }
   }

   private boolean remove(String dir) {
      trace.info(String.format("Removing %s", dir));
      try {
         FileUtils.deleteDirectory(new File(getCurrentDatabaseDataDir()));
         return true;
      } catch (IOException e) {
         log.info(e, e);
         results = String
               .format(
                     "Unable to remove old database directory (%s). Please remove old database data directory located at %s and restart ReadyShipper.",
                     e.getMessage(), getCurrentDatabaseDataDir());
         return false;
      }

   }

   private boolean copy(String sourceDir, String destinationDir) {
      trace.info(String.format("Copying %s to %s", sourceDir, destinationDir));
      try {
         FileUtils.copyDirectory(new File(getCurrentDatabaseDataDir()), new File(getNewDatabaseDataDir()));
         return true;
      } catch (IOException e) {
         log.info(e, e);
         results = "Unable to copy database dir: " + e.getMessage();
         return false;
      }
   }

   public boolean isCopied() {
      return copied;
   }

   public boolean isRemoved() {
      return removed;
   }

   public DatabaseBackuper getBackuper() {
      // Returns the application's startup backuper, so the wizard's backup pages and the check
      // that decides whether to include them all see the same instance.
      return Application.getOnStartupDatabaseBackuper();
   }

}
