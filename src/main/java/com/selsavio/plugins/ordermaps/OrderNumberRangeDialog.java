/*
 * Shows a modal SWT dialog that asks for the first order number to generate. open() builds the
 * widgets, loads the spinner with the current value from Preferences, and then runs the event loop
 * until the shell is disposed. Once open() returns, the caller reads getRangeStart(). That value
 * is the spinner value if the Start button closed the dialog, or -1 otherwise.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Prompts user for the first order number to generate.
 */
public class OrderNumberRangeDialog extends Dialog
{
	private Display display;
	private Shell shell;
	/**
	 * Starts at -1 so that closing the window through its trim, which never reaches doOK, still
	 * reports a cancel.
	 */
	private int returnValue = -1;
	private Spinner rangeStartField;

	public OrderNumberRangeDialog(Shell parent)
	{
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		display = parent.getDisplay();
	}
	
	/**
	 * Closes the dialog without a result
	 */
	private void doCancel()
	{
		returnValue = -1;
		shell.dispose();
	}
	
	private void doOK()
	{
		// Autoboxed and then unboxed back to int, so the stored value is just the spinner's
		// selection.
		returnValue = new Integer(rangeStartField.getSelection());
		shell.dispose();
	}
	
	private void fillInData()
	{
		// Must run after initWidgets, which creates the spinner and raises its maximum; otherwise
		// a stored value such as 5000 would be clamped to the Spinner's default maximum of 100.
		rangeStartField.setSelection(Preferences.getInstance().getGenerateOrderNumberCurrent());
	}
	
	/**
	 * @return -1 on cancel, number to start entering orders at on OK
	 */
	public int getRangeStart()
	{
		return returnValue;
	}
	
	private void initWidgets()
	{
		shell = new Shell(getParent(), getStyle());
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 15;
		gridLayout.numColumns = 2;
		shell.setLayout(gridLayout);
		shell.setText("Order Number Generation");
		shell.setImage(MainFrame.getIcon());
		
		Label description = new Label(shell, SWT.WRAP);
		GridData gd_description = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_description.widthHint = 250;
		description.setLayoutData(gd_description);
		description.setText("ReadyShipper needs to generate order numbers for this import type. Enter the number to start with.");
		
		Label rangeLabel = new Label(shell, SWT.NONE);
		rangeLabel.setText("First number:");
		rangeLabel.setAlignment(SWT.CENTER);
		
		rangeStartField = new Spinner(shell, SWT.BORDER);
		rangeStartField.setSelection(1);
		// Values from the preference above this maximum are clamped by the Spinner when fillInData
		// sets them.
		rangeStartField.setMaximum(100000000);
		GridData gd_rangeStartField = new GridData(SWT.FILL, SWT.CENTER, false, false);
		rangeStartField.setLayoutData(gd_rangeStartField);
		
		// This empty label takes the first cell of the two-column grid, so the Start button lands
		// in the right-hand column.
		new Label(shell, SWT.NONE);
		
		Button okButton = new Button(shell, SWT.PUSH);
		GridData gd_okButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd_okButton.widthHint = 90;
		okButton.setLayoutData(gd_okButton);
		okButton.setText("Start");
		shell.setDefaultButton(okButton);
		// The handler is given by name as a string, so renaming doOK breaks this binding without a
		// compile error.
		Callback.add(okButton, SWT.Selection, this, "doOK");
		shell.pack();
		SUtility.centerShellRelative(shell, getParent());
	}
	
	/**
	 * Opens the dialog and waits until it is closed
	 */
	public void open()
	{
		initWidgets();
		fillInData();
		shell.open();
		while(!shell.isDisposed())
		{
			if(!display.readAndDispatch()) display.sleep();
		}
	}
}
