/*
 * Builds the recipe editor window and holds no editing logic of its own. A four-column grid puts
 * the Name and Description fields on the first row and three trigger checkboxes on the second. A
 * vertical split places the script source above a read-only messages pane, and Test and Save
 * buttons sit at the bottom right. The widgets are exposed through protected getters, so the code
 * that uses this window must attach listeners and move values in and out of the fields itself.
 */
package com.selsavio.plugins.scripting;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RecipeEditorShell extends Shell {
	private final Text nameText;
	private final Text descriptionText;
	private final Text sourceText;
	private final Button saveButton;
	private final Composite composite;
	private final SashForm sashForm;
	private final Text messagesText;
	private final Button testButton;
	private final Button btnOnImport;
	private final Button btnBeforeShipping;
	private final Button btnAfterShipping;

	/**
	 * Opens the window on its own and runs an event loop until it is disposed. Any exception is
	 * printed, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			RecipeEditorShell shell = new RecipeEditorShell(display);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RecipeEditorShell(Display display) {
		super(display, SWT.SHELL_TRIM);
		
		// Four columns let the first row hold two label and field pairs; every later row spans all
		// four columns.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		setLayout(gridLayout);
		Label lblName = new Label(this, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblName.setText("Name:");
		nameText = new Text(this, SWT.BORDER);
		GridData gd_nameText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_nameText.widthHint = 90;
		nameText.setLayoutData(gd_nameText);
		Label lblDescription = new Label(this, SWT.NONE);
		GridData gd_lblDescription = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		// The indent keeps the Description label from touching the name field on its left.
		gd_lblDescription.horizontalIndent = 5;
		lblDescription.setLayoutData(gd_lblDescription);
		lblDescription.setText("Description:");
		descriptionText = new Text(this, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// This label fills the first column, and the composite after it spans the other three.
		Label lblTrigger = new Label(this, SWT.NONE);
		lblTrigger.setText("Triggers:");
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));
		// Three columns put all three checkboxes on one row.
		composite_1.setLayout(new GridLayout(3, false));
		
		btnOnImport = new Button(composite_1, SWT.CHECK);
		btnOnImport.setText("On Import");
		
		btnBeforeShipping = new Button(composite_1, SWT.CHECK);
		btnBeforeShipping.setText("Before Shipping");
		
		btnAfterShipping = new Button(composite_1, SWT.CHECK);
		btnAfterShipping.setText("After Shipping");
		
		// Spanning four columns and grabbing space in both directions makes this split take most
		// of the extra room when the window is resized.
		sashForm = new SashForm(this, SWT.VERTICAL);
		GridData gd_sashForm = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd_sashForm.heightHint = 400;
		gd_sashForm.widthHint = 600;
		sashForm.setLayoutData(gd_sashForm);
		sourceText = new Text(sashForm, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		sourceText.setFont(SWTResourceManager.getFont("Monaco", 12, SWT.NORMAL));
		// The pane is read-only, so its text can only be set from code, for example with test
		// results.
		messagesText = new Text(sashForm, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		// Equal weights split the height evenly between the source and the messages.
		sashForm.setWeights(new int[] {1, 1});
		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		// The test button grabs the extra horizontal space and is right-aligned, so both buttons
		// end up at the right edge.
		testButton = new Button(composite, SWT.NONE);
		GridData gd_testButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_testButton.widthHint = 80;
		testButton.setLayoutData(gd_testButton);
		testButton.setText("Test");
		saveButton = new Button(composite, SWT.NONE);
		GridData gd_saveButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_saveButton.widthHint = 80;
		saveButton.setLayoutData(gd_saveButton);
		saveButton.setText("Save");
		createContents();
	}

	/**
	 * The explicit size means the window opens at 450 by 300 rather than at the size from the
	 * layout hints.
	 */
	protected void createContents() {
		setText("Recipe Editor");
		setSize(450, 300);
	}

	/**
	 * SWT normally rejects subclasses of Shell; this empty override lets the constructor's super
	 * call succeed.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Each getter returns the live widget, so callers must use it on the thread that owns the
	 * display.
	 */
	protected Text getNameTextWithoutWarning() {
		return nameText;
	}
	
	protected Text getDescriptionText() {
		return descriptionText;
	}
	
	protected Text getSourceText() {
		return sourceText;
	}
	
	protected Button getSaveButton() {
		return saveButton;
	}
	protected Button getTestButton() {
		return testButton;
	}
	protected Text getMessagesText() {
		return messagesText;
	}
	protected Button getBtnOnImport() {
		return btnOnImport;
	}
	protected Button getBtnBeforeShipping() {
		return btnBeforeShipping;
	}
	protected Button getBtnAfterShipping() {
		return btnAfterShipping;
	}
}
