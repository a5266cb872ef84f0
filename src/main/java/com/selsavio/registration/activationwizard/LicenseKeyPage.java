/*
 * Page model for entering a key: Next, labelled Activate, is enabled only while KeyHandler.isValid
 * accepts the current key. Pressing it creates an Activate task that calls KeyHandler to activate
 * the key, and getNextPage builds a result page from that task's outcome.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.base.Task;
import com.selsavio.registration.KeyHandler;

public class LicenseKeyPage extends ActivationWizardPage {
	private String licenseKey;

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	@Override
	public boolean isNextPageEnabled() {
		// Re-evaluated each time the controller calls updateButtons after an edit, so the button
		// follows every keystroke.
		return KeyHandler.isValid(getLicenseKey());
	}

	@Override
	public String getCustomNextButtonName() {
		return "Activate";
	}

	private Activate activateTask;

	@Override
	public ActivationWizardPage getNextPage() {
		return new ActivationResultPage(getActivationResult());
	}

	private boolean getActivationResult() {
		// false when no task has been created yet or activation returned false.
		return activateTask != null && activateTask.successful;
	}

	public static class Activate extends Task {
		public boolean successful;
		private String licenseKey;

		public Activate(String licenseKey) {
			super("ReadyShipper Activation Check");
			this.licenseKey = licenseKey;
		}

		@Override
		public String getWorkTask() {
			return "Checking activation...";
		}

		@Override
		public Object call() throws Exception {
			successful = KeyHandler.getInstance().activate(licenseKey);
			return null;
		}
	}

	@Override
	public Task getNextPageTransitionTask() {
		// Each press of Next creates a new task, so a retry after going back replaces the earlier
		// result.
		activateTask = new Activate(getLicenseKey());
		return activateTask;
	}

}
