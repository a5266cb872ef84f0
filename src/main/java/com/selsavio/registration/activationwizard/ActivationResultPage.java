/*
 * Models the last wizard page shown after an activation attempt, fixed at construction as success
 * or failure. The flag picks the message, enables the Finish button only on success, and allows
 * going back only on failure, so the user can retry the key.
 */
package com.selsavio.registration.activationwizard;

public class ActivationResultPage extends ActivationWizardPage {

	final private boolean activationSuccessful;

	public ActivationResultPage(boolean activationSuccessful) {
		super();
		this.activationSuccessful = activationSuccessful;
	}

	public String getText() {
		return activationSuccessful ? successfulText : activationFailure;
	}

	/**
	 * Field initializers run before the constructor body, so getText works as soon as the object
	 * exists.
	 */
	private final String successfulText = "Activation Successful!";
	private final String activationFailure = "Invalid Key!";

	public boolean isActivationSuccessful() {
		return activationSuccessful;
	}

	@Override
	public boolean isNextPageEnabled() {
		return isActivationSuccessful();
	}

	@Override
	public boolean isBackPageEnabled() {
		return !isActivationSuccessful();
	}

	@Override
	public String getCustomNextButtonName() {
		return "Finish";
	}

}
