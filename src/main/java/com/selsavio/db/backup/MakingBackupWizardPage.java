/*
 * Wizard page that starts the shared DatabaseBackuper and shows its progress. A timer on the SWT
 * display re-runs refresh every 100 ms for as long as the view exists. While this page is current,
 * refresh mirrors the task's progress into the bar and keeps navigation disabled until the task is
 * done. Going back cancels the task, and the page is skipped if the backup is finished or the user
 * chose to skip it.
 */
package com.selsavio.db.backup;

import com.selsavio.util.gui.SwtWizard;
import com.selsavio.util.gui.SwtWizardPage;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.widgets.Composite;

public class MakingBackupWizardPage extends SwtWizardPage {

   private MakingBackupWizardPageComposite view;
   private DatabaseBackuper backuper;

   public MakingBackupWizardPage(SwtWizard wizard, DatabaseBackuper backuper) {
      super(wizard);
      this.backuper = backuper;
   }

   @Override
   public Composite getView(Composite parent) {
      if (view == null) {
         initView(parent);
      }
      return view;
   }

   @Override
   public String getTitle() {
      return "Making Backup";
   }

   private void initView(Composite parent) {
      view = new MakingBackupWizardPageComposite(parent);
      view.getDisplay().timerExec(200, new Callback(this, "refresh"));
   }

   private void refresh() {
      if (view == null || view.isDisposed()) return;
      if (wizard.getCurrentPage() == this) {
         // A total of -1 means the task has not yet measured the database, so the bar is shown as
         // indeterminate.
         if (backuper.getTotalWork() == -1) {
            view.getProgressBar().setIndeterminate(true);
         } else {
            view.getProgressBar().setIndeterminate(false);
            view.getProgressBar().setSelection(backuper.getPercentDone());
         }
         wizard.setNavigationEnabled(backuper.isDone());
      }
      view.getDisplay().timerExec(100, new Callback(this, "refresh"));
   }

   @Override
   protected void prepare() {
      if (!backuper.isDone()) backuper.start();
      refresh();
   }

   @Override
   public boolean cancel() {
      backuper.cancel();
      return true;
   }

   @Override
   protected void previous() {
      cancel();
   }

   @Override
   protected void next() {

   }

   @Override
   public boolean shouldBeSkipped() {
      return backuper.isDone() || backuper.isSkipIt();
   }

   @Override
   protected boolean isNextAllowed() {
      return backuper.isDone();
   }
}
