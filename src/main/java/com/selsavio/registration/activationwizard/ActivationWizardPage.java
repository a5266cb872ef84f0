/*
 * Page models override these defaults: Next disabled, Back allowed, no following page, no
 * transition task, and a "Next" label. A null next page marks the page as the last one.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.base.Task;

/**
 * Base class for wizard page models. Controls back-forth navigation buttons.
 * 
 */
public class ActivationWizardPage {
	public ActivationWizardPage() {
		super();
	}

	public boolean isNextPageEnabled() {
		return false;
	}

	public boolean isBackPageEnabled() {
		return true;
	}

	public ActivationWizardPage getNextPage() {
		return null;
	}

	public String getCustomNextButtonName() {
		return "Next";
	}

	public Task getNextPageTransitionTask() {
		return null;
	}

}
