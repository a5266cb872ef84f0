/*
 * Final wizard page that runs the relocation in the background and shows its outcome. prepare
 * creates and starts the RelocateDatabase task at most once. refresh polls every 100 ms, keeping
 * navigation disabled and the bar indeterminate until the task is done, then fills the bar and
 * shows the model's results text.
 */
package com.selsavio.db.relocationwizard;

import com.selsavio.util.gui.SwtWizardPage;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.widgets.Composite;

public class PageRelocationProcess extends SwtWizardPage {
   private ProgressView view;
   private RelocateDatabase relocateDatabaseTask;

   public PageRelocationProcess(DbRelocationWizard wizard) {
      super(wizard);
   }

   @Override
   public Composite getView(Composite parent) {
      if (view == null) initView(parent);
      return view;
   }

   @Override
   public String getTitle() {
      return "Relocation";
   }

   @Override
   protected void prepare() {
      if (this.relocateDatabaseTask == null) {
         this.relocateDatabaseTask = new RelocateDatabase(getModel());
         this.relocateDatabaseTask.start();
      }
   }

   private void initView(Composite parent) {
      view = new ProgressView(parent, "Relocating database...");
      refresh();
   }

   public void refresh() {
      // Before prepare has run the task is null, which counts as not done, so polling continues
      // until the task exists and finishes.
      boolean done = relocateDatabaseTask != null && relocateDatabaseTask.isDone();
      wizard.setNavigationEnabled(done);
      if (done) {
         view.getProgressBar().setIndeterminate(false);
         view.getProgressBar().setMaximum(100);
         view.getProgressBar().setSelection(100);
         view.getResultsLabel().setText(getModel().getResults());
      } else {
         view.getProgressBar().setIndeterminate(true);
         view.getDisplay().timerExec(100, new Callback(this, "refresh"));
      }
   }

   public RelocationModel getModel() {
      return ((DbRelocationWizard) wizard).getModel();
   }
}
