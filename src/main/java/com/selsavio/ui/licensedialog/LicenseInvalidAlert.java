package com.selsavio.ui.licensedialog;

import com.selsavio.base.SwtThread;
import com.selsavio.util.SUtility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog which indicates that a user's license is no longer valid.
 */
public class LicenseInvalidAlert {
	private Button reactivate;
	private Button closeButton;

	/**
	 * Constructor: set up the UI components.
	 * @param parent 	The top-level parent of the shell.
	 * @param style		The style to apply to the shell.
	 */
	public LicenseInvalidAlert(Shell parent, int style) {
		createContents();
	}

	/**
	 * Constructor: default style.
	 * @param parent   The top-level parent of the shell.
	 */
	public LicenseInvalidAlert(Shell parent) {
		this(parent, 0);
	}

	protected Object result;
	protected Shell shell;

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		shell.layout(true);
		shell.pack(true);
		shell.open();
		SUtility.centerShellRelative(shell, null);
		// Focus and the default button both go to Reactivate, so pressing Enter reactivates.
		reactivate.setFocus();
		SwtThread.blockUntilDisposed(shell);
		return result;
	}

	/**
	 * Create the dialog arrangement and populate user interface.
	 */
	private void createContents() {
		shell = new Shell(SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setText("License Alert");
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 10;
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 15;
		shell.setLayout(gridLayout);

		// Images.
		Label icon = new Label(shell, SWT.NONE);
		Display display = shell.getDisplay();
		// System images belong to the Display and must not be disposed here.
		icon.setImage(display.getSystemImage(SWT.ICON_QUESTION));

		// Messages.
		Label mess = new Label(shell, SWT.WRAP);
		mess.setText("The specified key is not valid or has expired. Please contact Acme Support at 1-800-555-0199.");
		GridData messGridData = new GridData();
		// The width hint combined with SWT.WRAP makes the message wrap at 350 pixels.
		messGridData.widthHint = 350;
		messGridData.verticalAlignment = SWT.TOP;
		mess.setLayoutData(messGridData);
		// This placeholder sits under the icon, so the button bar falls into column 2.
		new Label(shell, SWT.NONE);

		// The button bar at the bottom.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);
		GridData gData = new GridData();
		gData.grabExcessHorizontalSpace = true;
		gData.horizontalAlignment = GridData.END;
		gData.grabExcessVerticalSpace = true;
		gData.verticalAlignment = GridData.END;
		// The buttons get fixed widths of 80 for Close and 120 for Reactivate, both aligned to the
		// bottom right.
		gData.widthHint = 80;
		closeButton = new Button(composite,0);
		closeButton.setLayoutData(gData);
		closeButton.setText("Close");
		reactivate = new Button(composite,0);
		GridData gData1 = new GridData();
		gData1.grabExcessHorizontalSpace = true;
		gData1.horizontalAlignment = GridData.END;
		gData1.grabExcessVerticalSpace = true;
		gData1.verticalAlignment = GridData.END;
		gData1.widthHint = 120;
		reactivate.setLayoutData(gData1);
		reactivate.setText("Reactivate");

		shell.setDefaultButton(reactivate);
	}
	
	/**
	 * Return the close button.
	 * @return The close button widget.
	 */
	public Button getCloseButton() {
		return closeButton;
	}

	/**
	 * Return the reactivate button.
	 * @return The reactivate button widget.
	 */
	public Button getReactivate() {
		return reactivate;
	}
}
