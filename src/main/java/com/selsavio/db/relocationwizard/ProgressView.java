/*
 * Builds a progress page from a caller-given title, a progress bar and a results label, stacked in
 * one grid column. It only lays out widgets; the owner drives the bar and fills the label through
 * the two getters.
 */
package com.selsavio.db.relocationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SProgressBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A titled progress bar with a wrapping results label below it. The label stays empty until the
 * page puts the outcome into it.
 */
public class ProgressView extends Composite {
   /**
    * Both are kept as fields so the getters hand back the widgets the constructor created.
    */
   private SProgressBar progressBar;
   private Label resultsLabel;

   public ProgressView(Composite parent, String title) {
      super(parent, SWT.NONE);

      GridLayout gridLayout = new GridLayout();
      gridLayout.verticalSpacing = 10;
      gridLayout.marginWidth = 10;
      gridLayout.marginHeight = 20;
      gridLayout.numColumns = 1;
      setLayout(gridLayout);

      Label headerLabel = new Label(this, SWT.NONE);
      headerLabel.setFont(SWTResourceManager.getFont("Helvetica", 24, SWT.NORMAL));
      headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
      headerLabel.setText(title);

      // Created indeterminate, so the bar animates until the owner gives it a known total.
      progressBar = new SProgressBar(this, SWT.SMOOTH | SWT.INDETERMINATE);
      GridData progressBar_gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
      progressBar_gd.verticalIndent = 10;
      progressBar.setLayoutData(progressBar_gd);

      resultsLabel = new Label(this, SWT.WRAP);
      // Only this label grabs vertical space, so the results area takes whatever height the dialog
      // has left after the header and the bar.
      GridData resultsLabel_gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      // A fixed width hint makes the wrapping label wrap at 320 pixels instead of widening the
      // dialog to one line.
      resultsLabel_gd.widthHint = 320;
      resultsLabel.setLayoutData(resultsLabel_gd);
      resultsLabel.setText("");
   }

   /**
    * Empty override that lets this class extend Composite; SWT's own check throws for subclasses
    * outside its packages.
    */
   @Override
   protected void checkSubclass() {
   }

   public SProgressBar getProgressBar() {
      return progressBar;
   }

   public Label getResultsLabel() {
      return resultsLabel;
   }
}
