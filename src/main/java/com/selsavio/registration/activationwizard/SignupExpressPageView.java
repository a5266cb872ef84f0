/*
 * Lays out a two-column grid with the lock icon beside a wrapping label. The label explains that a
 * new free key will be created and tells users who need another option to go back.
 */
package com.selsavio.registration.activationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.licensedialog.LicenseDialog;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignupExpressPageView extends Composite {
	Label signUpText;

	public SignupExpressPageView(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		setLayout();

		final Label icon = new Label(this, SWT.NONE);
		icon.setImage(SWTResourceManager.getImage(LicenseDialog.class, "Lock.png"));

		signUpText = new Label(this, SWT.WRAP);
		// The "\n\n" puts a blank line between the two paragraphs.
		signUpText.setText("You are about to create new ReadyShipper Express license key. "
				+ "ReadyShipper Express is FREE and intended for shipping with USPS featuring Express 1.\n\n"
				+ "If you need a multi-carrier system or already have an Express 1 license key "
				+ "go back to the previous screen and select a different option.");
		final GridData signUpTextPosition = new GridData(SWT.FILL, SWT.TOP, true, false);
		// With SWT.WRAP, widthHint 400 sets the wrap width, so the window packs to a bounded width
		// instead of one long text line.
		signUpTextPosition.widthHint = 400;
		signUpText.setLayoutData(signUpTextPosition);
	}

	private void setLayout() {
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 15;
		// Vertical spacing uses the platform value from Native.
		gl.verticalSpacing = Native.V_SPACING;
		setLayout(gl);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
