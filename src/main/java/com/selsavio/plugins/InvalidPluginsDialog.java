/*
 * Builds an application-modal SWT error dialog with a wrapped message, a "Don't show this message
 * again" checkbox and an OK button, and blocks the caller in open until the shell is disposed. All
 * widgets are created in the constructor; open only lays out, shows and centres the shell. No code
 * here disposes the shell, so the close box or an outside listener attached through getOk must do
 * it, reading the checkbox through getDonotShowAgain first.
 */
package com.selsavio.plugins;

import com.selsavio.base.MainFrame;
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

public final class InvalidPluginsDialog { 

	private Button donotShowAgain;
	private Button ok;

	protected Shell shell;
	protected Object result;

	InvalidPluginsDialog() { 
		this(MainFrame.getShell(),""); 
	} 

	InvalidPluginsDialog(String Message) { 
		this(MainFrame.getShell(),Message);
	} 

	InvalidPluginsDialog(Shell parent,String Message) {
		createContents(Message);
	} 

	/** 
	 * Opens the dialog and blocks until it is disposed. 
	 * 
	 * @return the dialog result
	 * @wbp.parser.entryPoint
	 */ 

	public Object open() { 
		// Layout and pack run before open so the shell takes its preferred size, and centring
		// comes after so it uses that final size.
		shell.layout(true); 
		shell.pack(true); 
		shell.open(); 
		SUtility.centerShellRelative(shell,null); 
		ok.setFocus();
		
		// Returns only once the shell is disposed, by the close box or an outside OK handler.
		SwtThread.blockUntilDisposed(shell); 
		return result; 
	} 

	private void createContents(String Message) {
		shell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Invalid Modules");
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 10;
		// Two columns: icon and message share the first row, and later rows put an empty label in
		// column one so the checkbox and buttons line up under the message.
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 15;
		shell.setLayout(gridLayout);
		
		Label icon = new Label(shell, SWT.NONE);
		Display display = shell.getDisplay();
		icon.setImage(display.getSystemImage(SWT.ICON_ERROR));
		Label mess = new Label(shell, SWT.WRAP);
		mess.setText(Message);
		GridData messGridData = new GridData();
		// The width hint makes the SWT.WRAP label break long messages at 350 pixels instead of
		// widening the dialog.
		messGridData.widthHint = 350;
		messGridData.verticalAlignment = SWT.TOP;
		messGridData.grabExcessHorizontalSpace = true;
		mess.setLayoutData(messGridData);
		Label spacer = new Label(shell, SWT.NONE);
		
		donotShowAgain = new Button(shell, SWT.CHECK);
		donotShowAgain.setText("Don't show this message again.");
		GridData checkGridData = new GridData();
		checkGridData.grabExcessHorizontalSpace = true;
		checkGridData.horizontalAlignment = GridData.BEGINNING;
		checkGridData.grabExcessVerticalSpace = false;
		checkGridData.verticalAlignment = GridData.END;
		checkGridData.verticalIndent = 10;
		donotShowAgain.setLayoutData(checkGridData);
		
		spacer = new Label(shell, SWT.NONE);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);

		ok = new Button(composite, SWT.NONE);
		GridData gData1 = new GridData();
		gData1.grabExcessHorizontalSpace = false;
		gData1.horizontalAlignment = GridData.END;
		gData1.grabExcessVerticalSpace = true;
		gData1.verticalAlignment = GridData.END;
		gData1.widthHint = 80;
		ok.setLayoutData(gData1);
		ok.setText("OK");
		// Pressing Enter in the dialog selects OK.
		shell.setDefaultButton(ok);

		
	}

	public Button getOk(){
		return ok;
	}
	
	public Button getDonotShowAgain(){
		return donotShowAgain;
	}
}
