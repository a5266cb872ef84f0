/*
 * Page model that supplies a fixed sign-up address through getLink; Next is always enabled and
 * leads to an empty LicenseKeyPage for entering a key.
 */
package com.selsavio.registration.activationwizard;

public class SignupProTrialPage extends ActivationWizardPage {

	public String getLink() {
		return "http://s1.vendor.example/register/account/create?embedded=1";
	}

	@Override
	public boolean isNextPageEnabled() {
		return true;
	}

	@Override
	public ActivationWizardPage getNextPage() {
		return new LicenseKeyPage();
	}
}
