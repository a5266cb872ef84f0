/*
 * An SWT help window laid out as a single-column grid: a browser that takes all spare space, a
 * separator, and a row holding a right-aligned Close button. The widgets are created in the
 * constructor and no listeners are attached here; code in the same package or in subclasses
 * reaches them through the protected getters.
 */
package com.selsavio.ui.help;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Help window: a browser for the help HTML above a separator and a Close button. The controller
 * fills the browser and the title.
 */
public class HelpShell extends Shell {

	private Button closeButton;

	private Browser browser;

	public HelpShell(Shell parent, int style) {
		super(parent, style);
		createContents();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("Help");
		setSize(505, 517);
		// Zero margins and vertical spacing let the browser and the separator run to the window
		// edges with no gaps.
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		// help browser
		browser = new Browser(this, SWT.NONE);
		// Grabbing space in both directions makes the browser absorb every resize.
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		// Bottom button
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		composite.setLayout(new GridLayout());

		closeButton = new Button(composite, SWT.NONE);
		GridData gd_closeButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd_closeButton.widthHint = 90;
		closeButton.setLayoutData(gd_closeButton);
		closeButton.setText("Close");

		// Pressing Enter selects Close; what that does depends on the listener the controller
		// attaches.
		setDefaultButton(closeButton);
	}

	/**
	 * SWT throws when Shell is subclassed outside its own package unless checkSubclass is
	 * overridden; the empty body is what allows HelpShell to exist.
	 */
	protected void checkSubclass() {
		// disable default subclass check
	}

	protected Browser getBrowser() {
		return browser;
	}

	protected Button getCloseButton() {
		return closeButton;
	}
}
