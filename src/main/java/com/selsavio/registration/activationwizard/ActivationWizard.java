/*
 * Holds the wizard's navigation state: the page currently shown, a stack of earlier pages, and a
 * flag set when the wizard finishes. pushPage must run before the current page is replaced, so
 * that popPage can later restore it.
 */
package com.selsavio.registration.activationwizard;

import java.util.LinkedList;

public class ActivationWizard {

	private ActivationWizardPage currentPage;

	public ActivationWizardPage getCurrentPage() {
		return currentPage;
	}

	private LinkedList<ActivationWizardPage> history = new LinkedList<ActivationWizardPage>();

	public void pushPage() {
		// Adds the current page at the head, so the history is last in, first out.
		history.addFirst(getCurrentPage());
	}

	public void setCurrentPage(ActivationWizardPage currentPage) {
		this.currentPage = currentPage;
	}

	public boolean hasBackPages() {
		return history.size() > 0;
	}

	public ActivationWizardPage popPage() {
		// removeFirst throws NoSuchElementException on an empty history; the Back button is
		// enabled only while hasBackPages is true.
		final ActivationWizardPage restoredPage = history.removeFirst();
		setCurrentPage(restoredPage);
		return restoredPage;
	}

	private boolean activated;

	public void setActivated() {
		setActivated(true);
	}

	private void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isActivated() {
		return activated;
	}
}
