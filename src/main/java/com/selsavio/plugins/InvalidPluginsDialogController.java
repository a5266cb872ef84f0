/*
 * Opens an InvalidPluginsDialog with the given message and, when OK is pressed, records the
 * checkbox state. open blocks until the dialog is disposed, so callers read isDonotShowAgain after
 * it returns.
 */
package com.selsavio.plugins;

import com.selsavio.base.SwtThread;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class InvalidPluginsDialogController {

	private InvalidPluginsDialog view;
	private String Message;
	private boolean DonotShowAgainFlag;
	
	public InvalidPluginsDialogController(String message){ 
		DonotShowAgainFlag = false;
		Message = message;
	}
	
	public void open(){
		
		initView(Message);
		view.open();
	}
	
	private void initView(String Message){
		Shell parent = SwtThread.getDisplay().getActiveShell();
		view = new InvalidPluginsDialog(parent,Message);
		// Binds doOKPressed by name through reflection, so renaming that method breaks the OK
		// button.
		Callback.add(view.getOk(), SWT.Selection, this, "doOKPressed");
	}
	
	/**
	 * Stores the state of the checkbox and closes the dialog when OK is pressed.
	 */
	@SuppressWarnings("unused")
	private void doOKPressed() {
		DonotShowAgainFlag = view.getDonotShowAgain().getSelection();
		view.shell.dispose();
	}
	
	public boolean isDonotShowAgain(){
		return DonotShowAgainFlag;
	}
}
