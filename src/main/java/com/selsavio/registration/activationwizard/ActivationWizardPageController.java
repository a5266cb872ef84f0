/*
 * Base for page controllers: install builds a page view inside the given parent and returns it,
 * and uninstall runs after that view is disposed. The parent controller reference lets a page ask
 * for a button refresh.
 */
package com.selsavio.registration.activationwizard;

import org.eclipse.swt.widgets.Composite;

public class ActivationWizardPageController {
	private ActivationWizardWindowController parentController;

	public ActivationWizardWindowController getParentController() {
		return parentController;
	}

	public void setParentController(ActivationWizardWindowController parentController) {
		this.parentController = parentController;
	}

	public Composite install(Composite parent) {
		return null;
	}

	public void uninstall() {
	}
}
