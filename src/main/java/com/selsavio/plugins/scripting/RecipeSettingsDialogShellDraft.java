/*
 * Lays out a draft recipe management window: a list at the top and, below it, a multi-line text
 * field beside a column of Create, Import and Export buttons. No listeners or list input are set,
 * so the window shows only its layout. The main method opens it on its own event loop.
 */
package com.selsavio.plugins.scripting;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RecipeSettingsDialogShellDraft extends Shell {

	private final Text text;

	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			RecipeSettingsDialogShellDraft shell = new RecipeSettingsDialogShellDraft(display);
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

	public RecipeSettingsDialogShellDraft(Display display) {
		super(display, SWT.SHELL_TRIM);

		// Zero margins and spacing let the split fill the shell from edge to edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		SashForm sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ListViewer listViewer = new ListViewer(sashForm, SWT.V_SCROLL);
		listViewer.getList();

		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		text = new Text(composite, SWT.BORDER | SWT.MULTI);
		// Spanning three rows keeps the text beside all three buttons stacked in the second
		// column.
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));

		Button btnCreate = new Button(composite, SWT.NONE);
		GridData gd_btnCreate = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnCreate.widthHint = 80;
		btnCreate.setLayoutData(gd_btnCreate);
		btnCreate.setText("Create");

		Button btnImport = new Button(composite, SWT.NONE);
		GridData gd_btnImport = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnImport.widthHint = 80;
		btnImport.setLayoutData(gd_btnImport);
		btnImport.setText("Import...");

		Button btnExport = new Button(composite, SWT.NONE);
		GridData gd_btnExport = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_btnExport.widthHint = 80;
		btnExport.setLayoutData(gd_btnExport);
		btnExport.setText("Export...");
		// SWT requires the weights array to have one entry per child, so this call comes after
		// both children exist.
		sashForm.setWeights(new int[] {1, 1});

		createContents();
	}

	protected void createContents() {
		setText("Recipes");
		setSize(450, 300);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
