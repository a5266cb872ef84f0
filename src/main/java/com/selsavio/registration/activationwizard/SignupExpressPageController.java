/*
 * Installs the sign-up explanation view, which needs no data or events; the always-enabled Next
 * and the transition task come from SignupExpressPage.
 */
package com.selsavio.registration.activationwizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SignupExpressPageController extends ActivationWizardPageController {

	private SignupExpressPageView view;
	private final SignupExpressPage model;

	public SignupExpressPageController(ActivationWizardPage model) {
		this.model = (SignupExpressPage) model;
	}

	@Override
	public Composite install(Composite parent) {
		view = new SignupExpressPageView(parent, SWT.NONE);
		return view;
	}
}
