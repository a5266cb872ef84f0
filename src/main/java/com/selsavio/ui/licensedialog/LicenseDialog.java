package com.selsavio.ui.licensedialog;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.SwtThread;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SequenceOfTexts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog prompting the user for a product license; the user must
 * provide a valid key comprised of mixed numbers and letters. This
 * dialog also offers a button the user can push to obtain a key online,
 * on the vendor's web interface.
 */
@SuppressWarnings("unused")
public class LicenseDialog {

	// Handle to the free trial button, which opens the browser allowing users
	// to request a trial key online.
	private Button freeTrialButton;

	// Link to the online activation page.
	private Link activateLink;
	
	// Pressed by the user; activate key and return to ready shipper.
	private Button activateButton;
	
	// Pressed by the user; get out of Dodge.
	private Button cancelButton;

	// The various fields of the user key.
	private SequenceOfTexts licenseSequence;
	
	protected Object result;
	protected Shell shell;

	/**
	 * Constructor: construct the dialog and populate the user interface.
	 * @param parent Parent of the dialog.
	 * @param style  Style applied to the dialog.
	 */
	public LicenseDialog(Shell parent, int style) {
		createContents();
	}

	/**
	 * Constructor: default style.
	 * @param parent Parent of the dialog.
	 */
	public LicenseDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Layout and pack happen before open, so the shell appears at its fitted size and is then
		// centred.
		shell.layout(true);
		shell.pack(true);
		shell.open();
		SUtility.centerShellRelative(shell, null);
		// Focus goes to the key fields so the user can type at once.
		licenseSequence.setFocus();
		// The controller's Cancel and Activate handlers dispose the shell, and that is what ends
		// this wait.
		SwtThread.blockUntilDisposed(shell);
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// While this shell is open, the modal style blocks input to the application's other
		// windows.
		shell = new Shell(SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setText("ReadyShipper Activation");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 15;
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		shell.setLayout(gridLayout);
		
		Label label = new Label(shell, SWT.NONE);
		
		label.setImage(SWTResourceManager.getImage(LicenseDialog.class, "Lock.png"));
		
		activateLink = new Link(shell, SWT.NONE);
		GridData gd_activateLink = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		// The fixed width hint stops pack from sizing the shell to the message's full one-line
		// width.
		gd_activateLink.widthHint = 350;
		activateLink.setLayoutData(gd_activateLink);
		// The <a> text only fires SWT.Selection. Opening the page is left to the controller's
		// listener.
		activateLink.setText("Please enter your ReadyShipper key code below to continue. If you " +
							 "don't have a key, please activate now to receive your 14 day free trial key." +
		                     "\n \n" +
							 "<a href=\"http://s1.vendor.example/register/account/create\">Activate now</a> " +
		                     "- it takes only a few minutes, and no credit card is required.");
		// This placeholder sits under the lock icon, so the key group spans columns 2 and 3.
		new Label(shell, SWT.NONE);
		
		Group activationKeyGroup = new Group(shell, SWT.NONE);
		activationKeyGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		activationKeyGroup.setText("Activation Key");
		activationKeyGroup.setLayout(new GridLayout());
		
		licenseSequence = new SequenceOfTexts(activationKeyGroup, SWT.NONE, 5);
		GridData gd_licenseSequence = new GridData(SWT.FILL, SWT.CENTER, false, false);
		licenseSequence.setLayoutData(gd_licenseSequence);
		// There is one limit for each of the 5 fields, so a full key is 4+4+4+4+3 = 19 characters.
		licenseSequence.setLengthLimits(new int[] {4, 4, 4, 4, 3});
		// This placeholder puts Free Trial in column 2 and the Cancel/Activate bar in column 3.
		new Label(shell, SWT.NONE);
		
		freeTrialButton = new Button(shell, SWT.NONE);
		freeTrialButton.setText("Free Trial");
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);
		
		cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText("Cancel");
		
		activateButton = new Button(composite, SWT.NONE);
		activateButton.setText("Activate");
		
		// Pressing Enter activates through the default button.
		shell.setDefaultButton(activateButton);
	}

	/**
	 * Return the cancel button component.
	 * @return Button: the cancel button.
	 */
	protected Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * Return the activation button.
	 * @return Button: the activate button.
	 */
	protected Button getActivateButton() {
		return activateButton;
	}
	
	/**
	 * Return the license sequence (user key) text fields.
	 * @return SequenceOfTexts: the user key.
	 */
	protected SequenceOfTexts getLicenseSequence() {
		return licenseSequence;
	}

	/**
	 * Return the activation link.
	 * @return Link to activation website.
	 */
	protected Link getActivateLink() {
		return activateLink;
	}
	
	/**
	 * Return the free trial button.
	 * @return Button: the button to request a trial key.
	 */
	protected Button getFreeTrialButton() {
		return freeTrialButton;
	}
}
