/*
 * Drives the wizard: maps each page model class to its controller class, installs that
 * controller's view in the window's main area, and updates the buttons from the current page. Next
 * runs the page's optional background task, then either finishes on a page with no successor or
 * pushes the current page and shows the next one; Back pops the history. Finishing sets the
 * model's activated flag and closes the window, and open blocks until the window is disposed.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.SwtThread;
import com.selsavio.base.Task;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.TaskProgressDialog;

import java.lang.reflect.Constructor;
import java.util.Map;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ActivationWizardWindowController {

	/**
	 * Milliseconds to wait before finishing automatically after reaching a finishable page.
	 */
	public static final int FINISH_DELAY = 1000;
	private final ActivationWizard model;
	private final ActivationWizardWindow window;
	private ActivationWizardPageController currentPageController;

	/**
	 * Implement newly created pages and controllers here.
	 */
	@SuppressWarnings("unchecked")
	final private Map<Class, Class> modelToControllerClassMap = SUtility.map(new Object[] {//
			VersionSelectionPage.class, VersionSelectionPageController.class,//
			SignupProTrialPage.class, SignupProTrialPageController.class,//
			LicenseKeyPage.class, LicenseKeyPageController.class,//
			ActivationResultPage.class, ActivationResultPageController.class,//
			SignupExpressPage.class, SignupExpressPageController.class,//
	}, Class.class, Class.class);

	public ActivationWizardWindowController(ActivationWizard model) {
		this(model, new ActivationWizardWindow(SwtThread.getDisplay()));
	}

	public ActivationWizardWindowController(ActivationWizard model, ActivationWizardWindow window) {
		this.model = model;
		this.window = window;
		// fillInData needs both fields assigned, and the model must already have a current page,
		// because installing the first page calls getClass on it.
		fillInData();
		wireEvents();
	}

	private void fillInData() {
		setPage(model.getCurrentPage());
	}

	public void open() {
		center();
		window.setVisible(true);
		// Blocks until the window is disposed, so open returns only after Quit, finish or closing
		// the shell.
		SwtThread.blockUntilDisposed(window);
	}

	private void wireEvents() {
		// Handlers are bound by method name strings, so renaming doNext, doBack or maybeFinish
		// requires changing these strings.
		Callback.add(window.next, SWT.Selection, this, "doNext");
		Callback.add(window.back, SWT.Selection, this, "doBack");
		Callback.add(window.cancelAndQuit, SWT.Selection, window, "close");
	}

	/**
	 * Runs the current page's transition task, then moves to the next page or
	 * finishes on the last one.
	 */
	private void doNext() {
		final Task task = model.getCurrentPage().getNextPageTransitionTask();
		if (task != null) {
			final BackgroundTask bt = task.asBackgroundTask();
			// The task must finish before getNextPage is called below, because pages read its
			// results: LicenseKeyPage builds its result page from Activate.successful.
			TaskProgressDialog.execute(bt, true);
			bt.finish();
		}

		// A null next page marks the last page; for example, ActivationResultPage keeps the
		// default null, so pressing Finish there closes the wizard.
		if (isLastPage()) {
			finish();
			return;
		}

		// The page is pushed before it is replaced, so Back can restore it.
		model.pushPage();
		// getNextPage runs a second time here after isLastPage; pages that build a new object each
		// call produce another instance, and this one is shown.
		setPage(model.getCurrentPage().getNextPage());

		// Finish automatically after a short delay if the new page allows it
		if (canFinish())
			SwtThread.getDisplay().timerExec(FINISH_DELAY, new Callback(this, "maybeFinish"));
	}

	protected boolean canFinish() {
		// Compares the button label, so only pages whose next button reads exactly "Finish" finish
		// automatically.
		return isLastPage() && window.next.isEnabled() && window.next.getText().equals("Finish");
	}

	protected boolean isDisposed() {
		// Guards the timer callback, which may fire after the user has already closed the window.
		return window == null || window.isDisposed() || window.next == null || window.next.isDisposed();
	}

	/**
	 * Auto-finish after FINISH_DELAY milliseconds, unless the window is gone or
	 * the page can no longer finish.
	 */
	protected void maybeFinish() {
		if (isDisposed())
			return;
		if (canFinish())
			finish();
	}

	protected void finish() {
		// The flag is set before closing, so the caller can read isActivated once open returns.
		model.setActivated();
		window.close();
	}

	private boolean isLastPage() {
		return model.getCurrentPage().getNextPage() == null;
	}

	private void doBack() {
		// popPage already makes the restored page current; setPage installs its controller and
		// view.
		setPage(model.popPage());
	}

	public void setPage(ActivationWizardPage model) {
		if (currentPageController != null) {
			// The old view is disposed before the new one is installed, so the FillLayout main
			// area holds one page view at a time.
			pageView.dispose();
			window.getMainArea().layout(true, true);
			currentPageController.uninstall();
		}
		// Looked up before the model changes, so an unmapped page throws while the previous page
		// is still current in the model.
		currentPageController = getPageControllerFor(model);
		this.model.setCurrentPage(model);
		pageView = currentPageController.install(window.getMainArea());
		// Buttons are updated after install, so they reflect the new page and the current history
		// size.
		updateButtons();
		// pack resizes the shell to the new page's preferred size, and the window is then centred
		// again.
		window.pack();
		center();
	}

	public void updateButtons() {
		window.next.setText(model.getCurrentPage().getCustomNextButtonName());
		window.next.setEnabled(model.getCurrentPage().isNextPageEnabled());
		window.back.setEnabled(model.hasBackPages() && model.getCurrentPage().isBackPageEnabled());
		// Quit is visible only on the first page and hides once any page is in the history.
		window.cancelAndQuit.setVisible(!model.hasBackPages());
	}

	private ActivationWizardPageController getPageControllerFor(ActivationWizardPage model) {
		// An unmapped page class gives null here, and the null constructor lookup below is
		// rethrown wrapped in a RuntimeException.
		final Class clazz = modelToControllerClassMap.get(model.getClass());
		try {
			// Every mapped controller class needs a public constructor that takes
			// ActivationWizardPage.
			final Constructor constructor = clazz.getConstructor(ActivationWizardPage.class);
			final ActivationWizardPageController c = (ActivationWizardPageController) constructor.newInstance(model);
			c.setParentController(this);
			return c;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Debug entry point that starts at VersionSelectionPage and exits the JVM once the window
	 * closes.
	 */
	public static void main(String[] args) {
		SwtThread.launchInDebugEnvironment(new Runnable() {
			public void run() {
				SwtThread.getDisplay();
				final ActivationWizard m = new ActivationWizard();
				final VersionSelectionPage versionSelection = new VersionSelectionPage();
				m.setCurrentPage(versionSelection);
				final ActivationWizardWindowController c = new ActivationWizardWindowController(m);
				c.open();
				System.exit(0);
			}
		});
	}

	/**
	 * View returned by the current controller's install; setPage disposes it on each page change.
	 */
	private Composite pageView;

	/**
	 * Centers the window.
	 * 
	 */
	public void center() {
		SUtility.centerShellRelative(window, null);
	}
}
