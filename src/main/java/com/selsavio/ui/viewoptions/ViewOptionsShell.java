/*
 * SWT dialog shell laid out as a title label, a three-column area that the controller fills with
 * checkboxes, and a right-aligned row of fixed-width Cancel and OK buttons. OK is the default
 * button, so Enter triggers it. The protected getters give same-package code, such as the
 * controller, the area and the buttons to fill and wire up.
 */
package com.selsavio.ui.viewoptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewOptionsShell extends Shell {

	private Composite checkBoxComposite;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		// Standalone preview: opens the shell on the default display and runs the event loop until
		// the shell is disposed.
		try {
			Display display = Display.getDefault();
			ViewOptionsShell shell = new ViewOptionsShell(display.getActiveShell(), SWT.SHELL_TRIM);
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

	/**
	 * Create the shell.
	 * @param shell
	 * @param style
	 */
	public ViewOptionsShell(Shell shell, int style) {
		super(shell, style);
		createContents();

		// The outer grid gives 15-pixel margins and stacks the label, checkbox area and button row
		// in one column, since numColumns defaults to one.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		setLayout(gridLayout);
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("View Options");

		
		Label showColumnsLabel = new Label(this, SWT.NONE);
		showColumnsLabel.setText("Show These Options");

		checkBoxComposite = new Composite(this, SWT.NONE);
		// Fills and grabs extra space in both directions, so the checkbox area takes any room the
		// dialog gains.
		GridData gd_checkBoxComposite = new GridData(SWT.FILL, SWT.FILL,true, true);
		checkBoxComposite.setLayoutData(gd_checkBoxComposite);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		checkBoxComposite.setLayout(gridLayout);

		Composite buttonRow = new Composite(this, SWT.NONE);
		GridData gd_buttonRow = new GridData(SWT.END, SWT.CENTER,false, false);
		gd_buttonRow.verticalIndent = 10;
		buttonRow.setLayoutData(gd_buttonRow);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		gridLayout_1.numColumns = 2;
		buttonRow.setLayout(gridLayout_1);

		cancelButton = new Button(buttonRow, SWT.NONE);
		cancelButton.setLayoutData(new GridData(80, SWT.DEFAULT));
		cancelButton.setText("Cancel");
		
				
		okButton = new Button(buttonRow, SWT.NONE);
		okButton.setLayoutData(new GridData(80, SWT.DEFAULT));
		setDefaultButton(getOkButton());
		okButton.setText("OK");
	}

	/**
	 * This empty override lets the class extend Shell, which SWT otherwise refuses.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected Button getCancelButton() {
		return cancelButton;
	}

	protected Button getOkButton() {
		return okButton;
	}

	protected Composite getCheckBoxComposite() {
		return checkBoxComposite;
	}
	
}
