/*
 * Shows the key entry view filled from the model and copies every edit back into the model in
 * upper case. After each edit it asks the window controller to refresh the buttons, which checks
 * the key again.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.util.DBString;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class LicenseKeyPageController extends ActivationWizardPageController {

	private LicenseKeyPageView view;
	private LicenseKeyPage model;

	public LicenseKeyPageController(ActivationWizardPage model) {
		this.model = (LicenseKeyPage) model;
	}

	@Override
	public Composite install(Composite parent) {
		view = new LicenseKeyPageView(parent, SWT.NONE);
		fillInData();
		// Events are wired after fillInData, so the initial setText does not trigger
		// handleLicenseChanged.
		wireEvents();
		return view;
	}

	private void fillInData() {
		// The model key is null when the page follows the trial sign-up page, which creates the
		// page without a key.
		view.getLicenseSequence().setText(new DBString(model.getLicenseKey()).toString(""));
	}

	private void wireEvents() {
		Callback.add(view.getLicenseSequence(), SWT.Modify, this, "handleLicenseChanged");
	}

	private void handleLicenseChanged() {
		// Upper-casing means validation and activation always see the key in upper case, whatever
		// the user typed.
		model.setLicenseKey(view.getLicenseSequence().getText().toUpperCase());
		getParentController().updateButtons();
	}
}
