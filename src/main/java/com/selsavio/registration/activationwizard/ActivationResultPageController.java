/*
 * Builds the result view inside the wizard's main area and fills it from the ActivationResultPage
 * model: the message text and a locked or unlocked icon.
 */
package com.selsavio.registration.activationwizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ActivationResultPageController extends ActivationWizardPageController {

	private ActivationResultPageView view;
	private final ActivationResultPage model;

	public ActivationResultPageController(ActivationWizardPage model) {
		// The cast fails with ClassCastException if the window controller maps another page class
		// to this controller.
		this.model = (ActivationResultPage) model;
	}

	@Override
	public Composite install(Composite parent) {
		view = new ActivationResultPageView(parent, SWT.NONE);
		fillInData();
		return view;
	}

	private void fillInData() {
		view.getText().setText(model.getText());
		// Failure shows the lock icon and success shows the unlocked one.
		boolean locked = !model.isActivationSuccessful();
		view.setIconImage(locked);
	}

}
