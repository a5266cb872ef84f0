/*
 * Lays out a three-column grid with an icon label and a message label that spans the other two
 * columns. The controller sets the message through getText and switches the icon with setIconImage
 * after construction.
 */
package com.selsavio.registration.activationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.licensedialog.LicenseDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ActivationResultPageView extends Composite {
	private Label text;
	private Label icon;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ActivationResultPageView(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		setLayout();
		icon = new Label(this, SWT.NONE);
		// Starts with the lock image; setIconImage may replace it once the controller knows the
		// result.
		icon.setImage(SWTResourceManager.getImage(LicenseDialog.class, "Lock.png"));

		text = new Label(this, SWT.NONE);
		// Spans the two columns after the icon, and widthHint fixes the label's preferred width at
		// 350 pixels, so the packed window keeps that width whatever the message length.
		GridData gd_activateLink = new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		gd_activateLink.widthHint = 350;
		text.setLayoutData(gd_activateLink);
	}

	private void setLayout() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 15;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public Label getText() {
		return text;
	}

	public void setIconImage(boolean locked) {
		// true loads Lock.png relative to the LicenseDialog class and false loads Unlocked.png
		// relative to this class, both through SWTResourceManager.
		icon.setImage(locked ? SWTResourceManager.getImage(LicenseDialog.class, "Lock.png") : SWTResourceManager
				.getImage(ActivationResultPageView.class, "Unlocked.png"));

	}

}
