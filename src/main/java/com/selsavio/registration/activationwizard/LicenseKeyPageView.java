/*
 * Lays out a three-column grid: a lock icon and a wrapping prompt on the first row, then an empty
 * cell and a titled group that holds a SequenceOfTexts of five fields. The controller reads and
 * listens to that sequence through getLicenseSequence.
 */
package com.selsavio.registration.activationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.licensedialog.LicenseDialog;
import com.selsavio.util.gui.SequenceOfTexts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class LicenseKeyPageView extends Composite {
	private Label promptText;
	private SequenceOfTexts licenseSequence;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public LicenseKeyPageView(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		setLayout();
		final Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setImage(SWTResourceManager.getImage(LicenseDialog.class, "Lock.png"));

		promptText = new Label(this, SWT.WRAP);
		// The prompt spans the two columns after the icon; widthHint 350 sets the width at which
		// the wrapped text is laid out.
		GridData gd_activateLink = new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		gd_activateLink.widthHint = 350;
		promptText.setLayoutData(gd_activateLink);
		promptText.setText("Enter your ReadyShipper key code below to continue.");

		// Empty cell below the icon
		new Label(this, SWT.NONE);

		final Group activationKeyGroup = new Group(this, SWT.NONE);
		// The group spans the last two columns, so it sits under the prompt and lines up with its
		// left edge.
		activationKeyGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		activationKeyGroup.setText("Activation Key");
		final GridLayout gl_activationKeyGroup = new GridLayout();
		gl_activationKeyGroup.verticalSpacing = 0;
		gl_activationKeyGroup.horizontalSpacing = 0;
		// A vertical margin of 10 pixels pads the fields inside the group border.
		gl_activationKeyGroup.marginHeight = 10;
		activationKeyGroup.setLayout(gl_activationKeyGroup);

		licenseSequence = new SequenceOfTexts(activationKeyGroup, SWT.NONE, 5);
		licenseSequence.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// One limit for each of the five fields: 4+4+4+4+3 gives at most 19 characters for a full
		// key.
		licenseSequence.setLengthLimits(new int[] { 4, 4, 4, 4, 3 });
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

	public SequenceOfTexts getLicenseSequence() {
		return licenseSequence;
	}
}
