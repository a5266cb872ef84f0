/*
 * Wizard page where the user picks the file a database backup is written to, or chooses to skip
 * the backup. The page builds its composite lazily on the first getView call. It then keeps the
 * text field and the skip checkbox in step with the shared DatabaseBackuper: user edits flow into
 * the backuper through updateModelFromView, while browsing writes the backuper first and then
 * copies its values back to the view. Next is enabled only once the backuper reports a usable
 * configuration, and the page is skipped once the backup has finished.
 */
package com.selsavio.db.backup;

import com.selsavio.base.MainFrame;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SwtWizard;
import com.selsavio.util.gui.SwtWizardPage;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BackupLocationWizardPage extends SwtWizardPage {

   private BackupLocationWizardPageComposite view;
   /**
    * Shared with the page that runs the backup, so the choices made here drive that task.
    */
   private DatabaseBackuper backuper;

   public BackupLocationWizardPage(SwtWizard wizard, DatabaseBackuper backuper) {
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
      return "Backup Location";
   }

   private void initView(Composite parent) {
      view = new BackupLocationWizardPageComposite(parent);
      // fill the database size placeholder in the location label
      long dbSize = backuper.getDatabaseSize();
      String rep = view.getSelectALocationLabel().getText()
            .replaceAll("\\{\\{\\s*database_size\\s*\\}\\}", "" + dbSize / 1024 / 1024 + " MB");
      view.getSelectALocationLabel().setText(rep);

      updateViewFromModel();
      refresh();

      // Handlers are bound by method name as strings, so renaming these methods breaks the
      // bindings. They are added after the initial fill, so populating the field does not echo
      // back into the model.
      Callback.add(view.getBrowseButton(), SWT.Selection, this, "doBrowse");
      Callback.add(view.getSkipBackupButton(), SWT.Selection, this, "updateModelFromView");
      Callback.add(view.getBackupLocationText(), SWT.Modify, this, "updateModelFromView");
   }

   public void updateModelFromView() {
      backuper.setBackupPath(view.getBackupLocationText().getText());
      backuper.setSkipIt(view.getSkipBackupButton().getSelection());
      refresh();
   }

   public void updateViewFromModel() {
      view.getBackupLocationText().setText(backuper.getBackupPath());
      view.getSkipBackupButton().setSelection(backuper.isSkipIt());
   }

   private void refresh() {
      wizard.refresh();
   }

   private void doBrowse() {
      SFileDialog fc = new SFileDialog(MainFrame.getShell(), SWT.SAVE);
      fc.setText("Save Database Backup");
      fc.setFilterNames(new String[] { "ReadyShipper Database Backup (.rsdb.zip)", "All Files (*.*)" });
      fc.setFilterExtensions(new String[] { "*.rsdb.zip", "*.*" });
      String filename = fc.open();
      if (filename != null) {
         backuper.setBackupPath(filename);
      }
      updateViewFromModel();
      refresh();
   }

   @Override
   protected void next() {
   }

   @Override
   protected boolean isNextAllowed() {
      return backuper.isConfiguredCorrectly();
   }

   @Override
   public boolean shouldBeSkipped() {
      return backuper.isDone();
   }

}
