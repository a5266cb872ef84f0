/*
 * Lays out the version choice step as a group with one column: an instruction line, a large Pro
 * heading with two radio buttons, then a large Express heading with two more. The radio texts come
 * from the Option descriptions, so the labels follow the model's wording. All four radios share
 * one parent, so SWT lets only one stay selected at a time.
 */
package com.selsavio.registration.activationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.Fonts;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class VersionSelectionPageView extends Group {
	Button proTrial;
	Button proLicense;
	Button liteNew;
	Button liteLicense;

	public VersionSelectionPageView(Composite parent, int style) {
		// The style argument is ignored; the group is always created with SWT.SHADOW_NONE.
		super(parent, SWT.SHADOW_NONE);
		// This fixed size can be replaced by the parent's layout.
		this.setSize(510, 326);
		createContents();
	}

	private void createContents() {
		setLayout();

		Label chooseText = new Label(this, SWT.NONE);
		chooseText.setText("Choose ReadyShipper version:");

		// The font is 1.6 times the normal size, truncated to an int, for example 10 becomes 16;
		// the style 1 is SWT.BOLD.
		Font biggerFont = SWTResourceManager.getFont("Helvetica", (int) (Fonts.NORMAL_SIZE * 1.6), 1);

		Label useReadyShipperPro = new Label(this, SWT.NONE);
		useReadyShipperPro.setText("Use ReadyShipper Pro");
		useReadyShipperPro.setFont(biggerFont);
		useReadyShipperPro.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));

		// The radios are created in Option order, the same order the controller uses to build its
		// index array.
		proTrial = new Button(this, SWT.RADIO);
		proTrial.setText(VersionSelectionPage.Option.PRO_TRIAL.description);

		proLicense = new Button(this, SWT.RADIO);
		proLicense.setText(VersionSelectionPage.Option.PRO_LICENSE.description);

		Label useReadyShipperExpress = new Label(this, SWT.NONE);
		useReadyShipperExpress.setText("Use ReadyShipper Express");
		useReadyShipperExpress.setFont(biggerFont);
		GridData gd_useReadyShipperExpress = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		// The extra 10-pixel indent sets the Express section apart from the Pro options above it.
		gd_useReadyShipperExpress.verticalIndent = 10;
		useReadyShipperExpress.setLayoutData(gd_useReadyShipperExpress);

		liteNew = new Button(this, SWT.RADIO);
		liteNew.setText(VersionSelectionPage.Option.EXPRESS_NEW.description);

		liteLicense = new Button(this, SWT.RADIO);
		liteLicense.setText(VersionSelectionPage.Option.EXPRESS_LICENSE.description);
	}

	private void setLayout() {
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.marginWidth = Native.H_MARGIN;
		gl.marginHeight = Native.V_MARGIN;
		gl.verticalSpacing = Native.V_SPACING;
		this.setLayout(gl);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
