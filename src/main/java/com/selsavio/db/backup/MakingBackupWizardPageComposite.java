/*
 * Builds the backup wizard's progress page as one grid column holding a large header, a wrapping
 * description and a progress bar, stacked in creation order. The composite only lays out its
 * widgets; the owner reaches the bar through getProgressBar to drive it.
 */
package com.selsavio.db.backup;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SProgressBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Header, a short description and the backup progress bar. The bar starts indeterminate; the page
 * switches it once the backup knows its total size.
 */
public class MakingBackupWizardPageComposite extends Composite {
   /**
    * Kept as a field so getProgressBar returns the same widget the constructor made.
    */
   private SProgressBar progressBar;

   public MakingBackupWizardPageComposite(Composite parent) {
      super(parent, SWT.NONE);

      // A single column puts each widget on its own row, top to bottom in creation order, with 10
      // pixels between rows and 20 above and below.
      GridLayout gridLayout = new GridLayout();
      gridLayout.verticalSpacing = 10;
      gridLayout.marginWidth = 10;
      gridLayout.marginHeight = 20;
      gridLayout.numColumns = 1;
      setLayout(gridLayout);

      Label headerLabel = new Label(this, SWT.NONE);
      headerLabel.setFont(SWTResourceManager.getFont("Helvetica", 24, SWT.NORMAL));
      headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
      headerLabel.setText("Making Backup");

      Label descriptionLabel = new Label(this, SWT.WRAP);
      // Fills the column width and grabs spare horizontal space, but never extra height.
      GridData descriptionLabel_gd = new GridData(SWT.FILL, SWT.TOP, true, false);
      descriptionLabel_gd.verticalIndent = 10;
      // A fixed width hint makes the wrapping label wrap at 320 pixels instead of widening the
      // dialog to one line.
      descriptionLabel_gd.widthHint = 320;
      descriptionLabel.setLayoutData(descriptionLabel_gd);
      descriptionLabel.setText("Please wait while your database is backed up.");

      progressBar = new SProgressBar(this, SWT.SMOOTH | SWT.INDETERMINATE);
      progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
   }

   /**
    * Left empty on purpose: SWT's Composite.checkSubclass throws when a class outside SWT
    * subclasses it, and overriding it with nothing allows this subclass.
    */
   @Override
   protected void checkSubclass() {
   }

   public SProgressBar getProgressBar() {
      return progressBar;
   }
}
