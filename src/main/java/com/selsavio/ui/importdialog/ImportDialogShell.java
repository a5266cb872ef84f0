/*
 * Builds the "Order Import" window as an SWT shell: an icon beside instructions, an import-type
 * drop-down with map buttons and an overwrite check box, and a right-aligned row of Auto Import,
 * Keyed Import and Import buttons. All widgets are created once, in the constructor. No listeners
 * are attached here; the protected getters hand the buttons and combo to code in the same package,
 * which supplies their behavior. `main` opens the shell on its own with a standard SWT event loop.
 */
package com.selsavio.ui.importdialog;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImportDialogShell extends org.eclipse.swt.widgets.Shell {
	private Button keyedImportButton;
	private Button newMapButton;
	private Button overwriteExistingButton;
	private Button importButton;
	private Button editMapsButton;
	private Combo importTypeCombo;
	private Button autoImportButton;

	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			// `getActiveShell()` returns null when no shell is active, as at start-up, so the
			// window is then created as a top-level shell.
			ImportDialogShell shell = new ImportDialogShell(display.getActiveShell(), SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			// Runs the SWT event loop until the window closes, sleeping whenever no event is
			// waiting.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ImportDialogShell(Shell parent, int style) {
		super(parent, style);
		createContents();
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents() {
		setText("Order Import");
		setSize(501, 234);
		// The outer grid has two columns: the icon's column on the left and the content on the
		// right. Children fill cells strictly in creation order, so the filler labels below keep
		// each row's content in the right-hand column.
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 2;
		gridLayout_3.marginWidth = 15;
		gridLayout_3.marginHeight = 15;
		setLayout(gridLayout_3);

		Label label = new Label(this, SWT.WRAP);
		label.setImage(SWTResourceManager.getImage(ImportDialogShell.class, "Import.png"));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		Label pleaseSelectTheLabel = new Label(composite, SWT.WRAP);
		GridData gd_pleaseSelectTheLabel = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Without a width hint, a wrapped label asks for its whole text on one line and would
		// widen the window; 300 pixels forces the text to wrap.
		gd_pleaseSelectTheLabel.widthHint = 300;
		pleaseSelectTheLabel.setLayoutData(gd_pleaseSelectTheLabel);
		pleaseSelectTheLabel.setText("Select a type of import and then click \"Import\" to import orders into ReadyShipper. \"Keyed Import\" allows you to import orders one by one.");
		// Empty filler for the left column of the second row, so `composite_1` lines up under the
		// instructions.
		new Label(this, SWT.NONE);

		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		// Three columns give two rows: label, combo and New Map, then a filler, the check box and
		// Edit Maps.
		gridLayout_1.numColumns = 3;
		composite_1.setLayout(gridLayout_1);

		Label importTypeLabel = new Label(composite_1, SWT.NONE);
		importTypeLabel.setLayoutData(new GridData());
		importTypeLabel.setText("Import Type:");

		importTypeCombo = new Combo(composite_1, SWT.READ_ONLY);
		importTypeCombo.setItems(new String[] { "Import A", "Import B", "Type C" });
		GridData gd_importTypeCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		importTypeCombo.setLayoutData(gd_importTypeCombo);
		// Lets the drop-down list up to 20 entries before it scrolls; all three current entries
		// are shown.
		importTypeCombo.setVisibleItemCount(20);

		newMapButton = new Button(composite_1, SWT.NONE);
		GridData gd_newMapButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_newMapButton.widthHint = 100;
		newMapButton.setLayoutData(gd_newMapButton);
		newMapButton.setText("New Map");
		// Filler for the first column of the second inner row, so the check box sits under the
		// combo. It is created here because cell position depends only on creation order.
		new Label(composite_1, SWT.NONE);
		Native.setSizeButton(newMapButton, Native.BUTTON_SML);

		overwriteExistingButton = new Button(composite_1, SWT.CHECK);
		overwriteExistingButton.setLayoutData(new GridData());
		overwriteExistingButton.setText("Overwrite Existing Orders");

		editMapsButton = new Button(composite_1, SWT.NONE);
		GridData gd_editMapsButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_editMapsButton.widthHint = 100;
		editMapsButton.setLayoutData(gd_editMapsButton);
		editMapsButton.setText("Edit Maps");
		Native.setSizeButton(editMapsButton, Native.BUTTON_SML);
		// Filler for the left column of the third outer row.
		new Label(this, SWT.NONE);

		Composite composite_2 = new Composite(this, SWT.NONE);
		GridData gd_composite_2 = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		// Adds 10 pixels of space above the action button row.
		gd_composite_2.verticalIndent = 10;
		composite_2.setLayoutData(gd_composite_2);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.numColumns = 3;
		composite_2.setLayout(gridLayout_2);

		autoImportButton = new Button(composite_2, SWT.NONE);
		autoImportButton.setEnabled(true);
		autoImportButton.setText("Auto Import...");
		Native.setSizeButton(autoImportButton, Native.BUTTON_MED);

		keyedImportButton = new Button(composite_2, SWT.NONE);
		keyedImportButton.setEnabled(true);
		keyedImportButton.setText("Keyed Import");
		Native.setSizeButton(keyedImportButton, Native.BUTTON_MED);

		importButton = new Button(composite_2, SWT.NONE);
		// Makes Import the shell's default button, so pressing Enter fires it.
		setDefaultButton(importButton);
		// Width hint of 100 pixels; -1 is `SWT.DEFAULT`, leaving the height at the button's
		// preferred value.
		importButton.setLayoutData(new GridData(100, -1));
		importButton.setText("Import");
		Native.setSizeButton(importButton, Native.BUTTON_SML);
	}

	/**
	 * SWT normally throws when a widget class is subclassed outside its own package. This empty
	 * override allows `ImportDialogShell` to extend `Shell`.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * The getters expose the widgets so other code can attach behavior and read their state.
	 */
	protected Button getEditMapsButton() {
		return editMapsButton;
	}

	protected Button getImportButton() {
		return importButton;
	}

	protected Button getOverwriteExistingButton() {
		return overwriteExistingButton;
	}

	protected Combo getImportTypeCombo() {
		return importTypeCombo;
	}

	protected Button getNewMapButton() {
		return newMapButton;
	}

	protected Button getKeyedImportButton() {
		return keyedImportButton;
	}

	protected Button getAutoImportButton() {
		return autoImportButton;
	}
}
