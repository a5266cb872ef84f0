package com.selsavio.ui.licensedialog;

import com.selsavio.base.SwtThread;
import com.selsavio.registration.KeyHandler;
import com.selsavio.util.Native;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The controller object for the license dialog. This allows the user to enter
 * a valid license key to activate the program.
 */
public class LicenseDialogController {

	// Handle to our view.
	private LicenseDialog view;
	
	// The key entered by the user.
	public String key;

	/**
	 * Open the dialog.
	 */
	public void open() {
		initView();
		// view.open does not return until the shell is disposed. After it returns, the key field
		// holds the result.
		view.open();
	}
	
	/**
	 * Create the view of this MVC, and populate the initial state.
	 */
	private void initView() {
		Shell parent = SwtThread.getDisplay().getActiveShell();
		view = new LicenseDialog(parent);
		
		// Register callback to handle mouse click on the activate link.
		Callback.add(view.getActivateLink(), SWT.Selection, this, "doActivationLinkClicked");
		// The link and the Free Trial button share one handler, so both open the same page.
		Callback.add(view.getFreeTrialButton(), SWT.Selection, this, "doActivationLinkClicked");

		// User modified the contents of the license sequence.
		Callback.add(view.getLicenseSequence(), SWT.Modify, this, "handleLicenseChanged");

		// User wants to cancel the dialog or activate.
		Callback.add(view.getCancelButton(), SWT.Selection, this, "doCancelPressed");
		Callback.add(view.getActivateButton(), SWT.Selection, this, "doOkPressed");
		
		// For the initial state, 'pretend' that the user has modified the
		// input to populate the enable state on the activation button.
		handleLicenseChanged();
	}

	/*
	 * Open a web browser and forward to the vendor's website, where the user
	 * may register for a free trial key.
	 */
	private void doActivationLinkClicked() {
		Native.openURL("http://s1.vendor.example/register/account/create");
	}

	/*
	 * Update the user interface with the state of the activation key.
	 */
	private void handleLicenseChanged() {
		// Get the user input; validate it and set the state of the 'activate'
		// button.
		view.getActivateButton().setEnabled(KeyHandler.isValid(view.getLicenseSequence().getText().toUpperCase()));
	}
	
	/*
	 * The user cancels the dialog.
	 */
	private void doCancelPressed() {
		// An empty key means the user cancelled. If the shell is closed from its title bar
		// instead, key stays null.
		key = "";
		view.shell.dispose();
	}
	
	/*
	 * The user activates their product.
	 */
	private void doOkPressed() {
		// Collect the key as a string; dispose the dialog. The calling code may
		// read the key field when the dialog returns to determine what the
		// user entered.
		key = view.getLicenseSequence().getText().toUpperCase();
		view.shell.dispose();
	}
}
