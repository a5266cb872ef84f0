/*
 * The print dialog's SWT view. createContents builds the whole shell in the constructor, so every
 * getter returns a live widget from then on. open shows the shell without blocking, and close
 * disposes it. The controller must finish with the widgets before close, because they are children
 * of the shell and are disposed with it. Only the shell is public; the table and buttons are
 * reached through protected getters by code in the same package or by subclasses.
 */
package com.selsavio.ui.printdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The print dialog's view: a table of the orders to print (Primary ID, Order #, Note) and the
 * Cancel, Save to PDF and Print buttons. The shell is built in the constructor with the given
 * style; no listeners are added here, PrintDialogController wires the buttons and fills the table.
 */
public class PrintDialog extends Dialog {

	/**
	 * Protected, so subclasses can work with the shell directly; getShell exposes it publicly.
	 */
	protected Shell shell;
	private Table table;
	private Button cancelButton;
	private Button saveToPdfButton;
	private Button printButton;

	public PrintDialog(Shell parent, int style) {
		super(parent, style);
		createContents();
	}

	/**
	 * Shows the shell and returns at once; there is no local event loop, so the caller can go on
	 * to fill the table while the dialog is showing. A modal style still blocks input to the
	 * parent.
	 */
	public void open() {
		// Laying out before opening sizes the widgets so the first paint is complete.
		shell.layout();
		shell.open();
	}

	/**
	 * Closes and disposes the shell.
	 */
	public void close() {
		// The guard lets close be called again, or after the user has already closed the window;
		// SWT throws when a disposed widget is used.
		if (!shell.isDisposed()) {
			shell.close();
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// The shell is created with the parent and style given to the Dialog constructor; for
		// example, SWT.APPLICATION_MODAL there makes this shell block the main window.
		shell = new Shell(getParent(), getStyle());
		shell.setText("Print Orders");
		shell.setImage(MainFrame.getIcon());
		shell.setSize(480, 340);
		GridLayout shellLayout = new GridLayout();
		shellLayout.marginWidth = 15;
		shellLayout.marginHeight = 15;
		shell.setLayout(shellLayout);

		Label explanationLabel = new Label(shell, SWT.WRAP);
		GridData gd_explanationLabel = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The width hint makes the label wrap instead of widening the shell.
		gd_explanationLabel.widthHint = 400;
		explanationLabel.setLayoutData(gd_explanationLabel);
		explanationLabel.setText("These orders are selected for printing. Orders with a note will be skipped.");

		// FULL_SELECTION highlights a whole row rather than only its first cell, and the scroll
		// bars handle long lists and wide notes.
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Filling and grabbing in both directions lets the table absorb the space left over by the
		// label and the button row.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The controller fills the rows in this column order.
		TableColumn primaryIdColumn = new TableColumn(table, SWT.NONE);
		primaryIdColumn.setText("Primary ID");
		primaryIdColumn.setWidth(120);

		TableColumn orderNumberColumn = new TableColumn(table, SWT.NONE);
		orderNumberColumn.setText("Order #");
		orderNumberColumn.setWidth(100);

		TableColumn noteColumn = new TableColumn(table, SWT.NONE);
		noteColumn.setText("Note");
		noteColumn.setWidth(200);

		Composite buttonComposite = new Composite(shell, SWT.NONE);
		// Right-aligned and not grabbing space, so the buttons keep their size and sit in the
		// bottom-right corner.
		GridData gd_buttonComposite = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_buttonComposite.verticalIndent = 10;
		buttonComposite.setLayoutData(gd_buttonComposite);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		// Three columns put the buttons in one row, in creation order: Cancel, Save to PDF, Print.
		buttonLayout.numColumns = 3;
		buttonComposite.setLayout(buttonLayout);

		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.setText("Cancel");
		Native.setSizeButton(cancelButton, Native.BUTTON_SML);

		saveToPdfButton = new Button(buttonComposite, SWT.NONE);
		saveToPdfButton.setText("Save to PDF...");
		Native.setSizeButton(saveToPdfButton, Native.BUTTON_MED);

		printButton = new Button(buttonComposite, SWT.NONE);
		// Pressing Enter in the dialog prints.
		shell.setDefaultButton(printButton);
		printButton.setText("Print");
		Native.setSizeButton(printButton, Native.BUTTON_SML);
	}

	/**
	 * The only public accessor, so code outside the package can position the dialog or parent
	 * other windows to it.
	 */
	public Shell getShell() {
		return shell;
	}

	protected Table getTable() {
		return table;
	}

	protected Button getCancelButton() {
		return cancelButton;
	}

	protected Button getSaveToPdfButton() {
		return saveToPdfButton;
	}

	protected Button getPrintButton() {
		return printButton;
	}
}
