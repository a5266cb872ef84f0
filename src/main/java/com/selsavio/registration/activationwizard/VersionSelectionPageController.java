/*
 * Connects the four radio buttons of the version view to the page model. install builds the view,
 * registers doOptionSelected on each button and then copies the model's choice into the buttons.
 * Each click writes the checked option back to the model and asks the parent controller to refresh
 * the wizard buttons.
 */
package com.selsavio.registration.activationwizard;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class VersionSelectionPageController extends ActivationWizardPageController {

	private VersionSelectionPageView view;
	private VersionSelectionPage model;
	private Button[] buttons;

	public VersionSelectionPageController(ActivationWizardPage model) {
		this.model = (VersionSelectionPage) model;
	}

	public VersionSelectionPageController() {
		createDefaultModel();
	}

	private void createDefaultModel() {
		model = new VersionSelectionPage();
	}

	@Override
	public Composite install(Composite parent) {
		view = new VersionSelectionPageView(parent, SWT.NONE);
		// The array order matches Option's declaration order, so index i stands for
		// Option.values()[i].
		buttons = new Button[] { view.proTrial, view.proLicense, view.liteNew, view.liteLicense };

		wireEvents();
		updateViewFromModel();
		return view;
	}

	private void wireEvents() {
		for (Button each : buttons) {
			Callback.add(each, SWT.Selection, this, "doOptionSelected");
		}

	}

	private void doOptionSelected() {
		VersionSelectionPage.Option selectedOption = null;

		for (int i = 0; i < buttons.length; i++) {
			Button candidate = buttons[i];
			if (candidate.getSelection()) {
				// The first checked button wins; if none is checked, the selection stays null.
				selectedOption = VersionSelectionPage.Option.values()[i];
				break;
			}
		}

		model.setSelection(selectedOption);
		// Lets the wizard re-read isNextPageEnabled after the choice changes.
		getParentController().updateButtons();
	}

	private void updateViewFromModel() {
		if (model.getSelection() == null) {
			for (Button each : buttons) {
				each.setSelection(false);
			}
		} else {
			// The ordinal picks the button, for example PRO_LICENSE (ordinal 1) checks proLicense.
			int index = model.getSelection().ordinal();
			buttons[index].setSelection(true);
		}
	}
}
