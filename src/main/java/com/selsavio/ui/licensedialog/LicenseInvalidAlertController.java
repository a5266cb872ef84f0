package com.selsavio.ui.licensedialog;

import com.selsavio.base.SwtThread;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class LicenseInvalidAlertController {
	
	private LicenseInvalidAlert view;
	
	/**
	 * This starts as false, so closing the alert from its title bar counts as not reactivating.
	 */
	public boolean isReactivate = false;
	
	/**	
	 * Opens the panel and waits for a value to be input
	 */
	public void open() {
		initView();
		// view.open waits until the shell is disposed; the caller reads isReactivate afterwards.
		view.open();
	}
	
	private void initView() {
		Shell parent = SwtThread.getDisplay().getActiveShell();
		view = new LicenseInvalidAlert(parent);
		Callback.add(view.getCloseButton(), SWT.Selection, this, "doClosePressed");
		Callback.add(view.getReactivate(), SWT.Selection, this, "doReactivate");
	}
	
	/**
	 * Triggered when the close button is pressed
	 */
	private void doClosePressed() {
		isReactivate = false;
		view.shell.dispose();
	}
	
	/**
	 * Triggered when the reactivate button is pressed
	 */
	private void doReactivate() {
		isReactivate = true;
		view.shell.dispose();
	}
}
