/*
 * Wizard that moves the database data directory to its new location, optionally backing it up
 * first. The page list is fixed at construction: the two backup pages are included only if the
 * startup backuper had not already finished, and all pages share one RelocationModel. Finishing
 * without both a successful copy and removal of the old directory ends the process with exit code
 * 1.
 */
package com.selsavio.db.relocationwizard;

import com.selsavio.db.backup.BackupLocationWizardPage;
import com.selsavio.db.backup.MakingBackupWizardPage;
import com.selsavio.util.gui.SwtWizard;
import com.selsavio.util.gui.SwtWizardPage;

import java.util.ArrayList;

public class DbRelocationWizard extends SwtWizard {

   private RelocationModel model;
   private ArrayList<SwtWizardPage> pages;

   public DbRelocationWizard(RelocationModel model) {
      super("Database Relocation Wizard", true);
      this.model = model;
      pages = new ArrayList<SwtWizardPage>();
      pages.add(new PageRelocationIntro(this));
      if (!model.getBackuper().isDone()) {
         pages.add(new BackupLocationWizardPage(this, model.getBackuper()));
         pages.add(new MakingBackupWizardPage(this, model.getBackuper()));
      }
      pages.add(new PageRelocationDetails(this));
      pages.add(new PageRelocationProcess(this));
   }

   @Override
   protected boolean finishWizard() {
      // the database must be relocated; otherwise the application exits
      if (!getModel().isCopied() || !getModel().isRemoved()) {
         System.exit(1);
      }
      return true;
   }

   @Override
   protected SwtWizardPage[] getPages() {
      return pages.toArray(new SwtWizardPage[0]);
   }

   public RelocationModel getModel() {
      return this.model;
   }
}
