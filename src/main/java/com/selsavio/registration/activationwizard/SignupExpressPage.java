/*
 * Page model for creating a new key: Next is always enabled, and pressing it runs
 * GetNewExpressLicenseKey. The following LicenseKeyPage is filled with the key that task stored.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.base.Task;

public class SignupExpressPage extends ActivationWizardPage {

	@Override
	public boolean isNextPageEnabled() {
		return true;
	}

	private GetNewExpressLicenseKey newExpressLicenseKeyTask;

	@Override
	public ActivationWizardPage getNextPage() {
		final LicenseKeyPage licenseKeyPage = new LicenseKeyPage();
		// The task is null only if getNextPage runs before any transition task was created; the
		// key page then starts empty.
		if (newExpressLicenseKeyTask != null)
			licenseKeyPage.setLicenseKey(newExpressLicenseKeyTask.licenseKey);
		return licenseKeyPage;
	}

	@Override
	public Task getNextPageTransitionTask() {
		newExpressLicenseKeyTask = new GetNewExpressLicenseKey();
		return newExpressLicenseKeyTask;
	}
}
