/*
 * Composite for the relocation details page: a large header, a wrapped description, and From and
 * To text fields that show the source and target directories. Both fields carry a verify listener
 * that rejects every change, so the user cannot edit them, and the public setters detach that
 * listener briefly to write their value. A filler row takes up spare height so the closing
 * instruction sits at the bottom. The main method opens the composite alone in a shell for a
 * visual check.
 */
package com.selsavio.db.relocationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.SwtThread;
import com.selsavio.util.gui.SwtText;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RelocationDetailsComposite extends Composite {
   private Label headerLabel;
   private Text fromLocation;
   private Text toLocation;

   public RelocationDetailsComposite(Composite parent) {
      super(parent, SWT.NONE);

      // Outer single-column grid whose margins, 10 wide and 20 high, frame the two-column area
      // below.
      GridLayout gridLayout = new GridLayout();
      gridLayout.verticalSpacing = 0;
      gridLayout.marginWidth = 10;
      gridLayout.marginHeight = 20;
      gridLayout.numColumns = 1;
      setLayout(gridLayout);

      Composite containingArea = new Composite(this, SWT.NONE);
      GridLayout containingArea_layout = new GridLayout();
      containingArea_layout.verticalSpacing = 10;
      containingArea_layout.marginWidth = 0;
      containingArea_layout.marginHeight = 0;
      containingArea_layout.numColumns = 2;
      containingArea.setLayout(containingArea_layout);
      // The inner area grabs all space in both directions, so the filler row further down can push
      // the last label to the bottom.
      GridData containingArea_gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      containingArea.setLayoutData(containingArea_gd);

      headerLabel = new org.eclipse.swt.widgets.Label(containingArea, SWT.NONE);
      headerLabel.setFont(SWTResourceManager.getFont("Helvetica", 24, SWT.NORMAL));
      // Spans both columns of the inner grid.
      GridData headerLabel_gd = new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1);
      headerLabel.setLayoutData(headerLabel_gd);
      headerLabel.setText("Relocation Details");

      Label descriptionLabel = new Label(containingArea, SWT.WRAP);
      GridData descriptionLabel_gd = new org.eclipse.swt.layout.GridData(SWT.DEFAULT, SWT.DEFAULT,
            true, false, 2, 1);
      descriptionLabel_gd.verticalIndent = 10;
      // The width hint gives the wrapping label a fixed width to wrap at; without it the label
      // would size itself to its whole text on one line.
      descriptionLabel_gd.widthHint = 320;
      descriptionLabel.setLayoutData(descriptionLabel_gd);
      descriptionLabel
            .setText("Database will be relocated from legacy location to a new ReadyShipper's Library directory.");

      Label fromLabel = new Label(containingArea, SWT.WRAP);
      GridData fromLabel_gd = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, false, false, 1,
            1);
      fromLabel_gd.widthHint = 40;
      fromLabel.setLayoutData(fromLabel_gd);
      fromLabel.setText("From: ");

      fromLocation = new SwtText(containingArea, SWT.BORDER);
      GridData fromLocation_gd = new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1);
      // Fixed 280-pixel width; next to the 40-pixel label this keeps the field rows close to the
      // 320-pixel description width.
      fromLocation_gd.widthHint = 280;
      fromLocation.setLayoutData(fromLocation_gd);
      fromLocation.setText("");

      // Added after the empty setText so the initial value goes through; from here on every edit
      // is refused.
      fromLocation.addVerifyListener(verifyListener);

      Label toLabel = new org.eclipse.swt.widgets.Label(containingArea, SWT.WRAP);
      org.eclipse.swt.layout.GridData toLabel_gd = new org.eclipse.swt.layout.GridData(SWT.LEFT,
            SWT.CENTER, false, false, 1, 1);
      toLabel.setLayoutData(toLabel_gd);
      toLabel.setText("To: ");

      this.toLocation = new SwtText(containingArea, SWT.BORDER);
      GridData toLocation_gd = new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1);
      toLocation_gd.widthHint = 280;
      toLocation.setLayoutData(toLocation_gd);
      toLocation.setText("");

      toLocation.addVerifyListener(verifyListener);

      Label fillerLabel = new org.eclipse.swt.widgets.Label(containingArea, SWT.NONE);
      // Grabs spare vertical space across both columns, pushing the next label to the bottom of
      // the page.
      org.eclipse.swt.layout.GridData filler_gd = new org.eclipse.swt.layout.GridData(SWT.FILL,
            SWT.FILL, true, true, 2, 1);
      fillerLabel.setLayoutData(filler_gd);

      Label nextText = new Label(containingArea, SWT.WRAP);
      nextText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
      nextText.setText("Please click Continue to start database relocation.");

   }

   /**
    * Field initializers run before the constructor body, so this listener already exists when the
    * constructor attaches it. Setting doit to false cancels every insertion or deletion, including
    * text set from code.
    */
   VerifyListener verifyListener = new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent e) {
         e.doit = false;
      }
   };

   @Override
   protected void checkSubclass() {
   }

   /**
    * Returns the header label, whose text is "Relocation Details".
    */
   protected org.eclipse.swt.widgets.Label getSelectALocationLabel() {
      return headerLabel;
   }

   public void setFromLocation(String fromLocation) {
      // The listener is removed around setText because otherwise it would cancel this programmatic
      // change too.
      this.fromLocation.removeVerifyListener(verifyListener);
      this.fromLocation.setText(fromLocation);
      this.fromLocation.addVerifyListener(verifyListener);
   }

   public void setToLocation(String toLocation) {
      this.toLocation.removeVerifyListener(verifyListener);
      this.toLocation.setText(toLocation);
      this.toLocation.addVerifyListener(verifyListener);
   }

   /**
    * Preview entry point: builds the composite in its own shell with sample text, exits the
    * process when the shell closes, and blocks until the SWT thread ends.
    */
   public static void main(String[] args) {
      SwtThread.launchInDebugEnvironment(new Runnable() {
         @Override
         public void run() {
            SwtThread.getDisplay();

            Shell shell = new Shell((Shell) null, SWT.SHELL_TRIM);
            shell.setLayout(new FillLayout());

            RelocationDetailsComposite c = new RelocationDetailsComposite(shell);
            c.setFromLocation("From");
            c.setToLocation("To");

            shell.pack();
            shell.layout();

            final Runnable exitAction = new Runnable() {
               @Override
               public void run() {
                  System.exit(0);
               }
            };
            Callback.add(shell, SWT.Close, exitAction, "run");

            shell.pack();
            shell.open();
         }
      });
      try {
         SwtThread.getInstance().join();
      } catch (InterruptedException e1) {
         e1.printStackTrace();
      }
   }

}
