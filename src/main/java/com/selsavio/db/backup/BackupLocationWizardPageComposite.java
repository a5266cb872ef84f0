/*
 * Builds the widgets of the backup location step and hands out the ones the page needs through
 * getters: the prompt label, path field, Browse button and skip check box. All layout is done in
 * the constructor. The composite adds no listeners of its own, so the page attaches behaviour and
 * fills the prompt's placeholder afterwards.
 */
package com.selsavio.db.backup;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SwtText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Two-column form: the backup file path with a Browse button beside it, and a check box to skip the
 * backup. The header, the location prompt and the check box span both columns. The prompt holds a
 * "{{ database_size }}" placeholder that the page fills in.
 */
public class BackupLocationWizardPageComposite extends Composite {
   private Label selectALocationLabel;
   private Text backupLocationText;
   private Button browseButton;
   private Button skipBackupButton;

   public BackupLocationWizardPageComposite(Composite parent) {
      super(parent, SWT.NONE);

      // Single-column outer grid holding the form area, with 10-pixel side margins and 20-pixel
      // top and bottom margins.
      GridLayout gridLayout = new GridLayout();
      gridLayout.verticalSpacing = 0;
      gridLayout.marginWidth = 10;
      gridLayout.marginHeight = 20;
      gridLayout.numColumns = 1;
      setLayout(gridLayout);

      // Inner two-column grid with 10 pixels between rows; its own margins are zero because the
      // outer layout already provides the padding.
      Composite containingArea = new Composite(this, SWT.NONE);
      GridLayout containingArea_layout = new GridLayout();
      containingArea_layout.verticalSpacing = 10;
      containingArea_layout.marginWidth = 0;
      containingArea_layout.marginHeight = 0;
      containingArea_layout.numColumns = 2;
      containingArea.setLayout(containingArea_layout);
      containingArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      Label headerLabel = new Label(containingArea, SWT.NONE);
      headerLabel.setFont(SWTResourceManager.getFont("Helvetica", 24, SWT.NORMAL));
      // The span of 2 fills a whole row of the two-column grid, so the next widget starts on a new
      // row.
      headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
      headerLabel.setText("Backup Location");

      selectALocationLabel = new Label(containingArea, SWT.WRAP);
      GridData selectALocationLabel_gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
      selectALocationLabel_gd.verticalIndent = 10;
      // A fixed width hint makes the wrapping label wrap at 320 pixels instead of widening the
      // dialog to one line.
      selectALocationLabel_gd.widthHint = 320;
      selectALocationLabel.setLayoutData(selectALocationLabel_gd);
      selectALocationLabel.setText("A backup of your database ({{ database_size }}) will be made before it is "
            + "changed. Please select where to save the backup file.");

      // The text field and the Browse button share one row: the field grabs the spare width from
      // its 230 pixel hint, and the button keeps 90 pixels at the right.
      backupLocationText = new SwtText(containingArea, SWT.BORDER);
      GridData backupLocationText_gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
      backupLocationText_gd.widthHint = 230;
      backupLocationText.setLayoutData(backupLocationText_gd);
      backupLocationText.setText("");

      browseButton = new Button(containingArea, SWT.NONE);
      GridData browseButton_gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
      browseButton_gd.widthHint = 90;
      browseButton.setLayoutData(browseButton_gd);
      browseButton.setText("Browse...");

      Label fillerLabel = new Label(containingArea, SWT.NONE);
      // The filler grabs the leftover vertical space, pushing the check box to the bottom.
      fillerLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

      skipBackupButton = new Button(containingArea, SWT.CHECK);
      // Spanning both columns puts the check box alone on the bottom row.
      skipBackupButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
      skipBackupButton.setText("Skip the backup (not recommended)");
   }

   /**
    * This is empty, so no subclass check runs for this Composite subclass.
    */
   @Override
   protected void checkSubclass() {
   }

   /**
    * The getters return the widgets built in the constructor, so none of them is null once
    * construction has finished.
    */
   public Label getSelectALocationLabel() {
      return selectALocationLabel;
   }

   public Text getBackupLocationText() {
      return backupLocationText;
   }

   public Button getSkipBackupButton() {
      return skipBackupButton;
   }

   public Button getBrowseButton() {
      return browseButton;
   }
}
