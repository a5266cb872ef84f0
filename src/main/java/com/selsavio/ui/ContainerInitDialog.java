/*
 * Shows a dialog that asks for the default package dimensions and writes them to the container
 * with id 1. The three spinners keep values in hundredths of the preferred length unit, with two
 * decimal digits. doOK converts those values into DBLengths, or into empty DBLengths when "Do Not
 * Specify" is checked, saves them and clears the CONTAINER_DIALOG_PROMPT preference. "Remind Me
 * Later" saves empty dimensions but leaves that preference unchanged. open() blocks until the
 * dialog's shell is disposed.
 */
package com.selsavio.ui;

import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.model.Container;
import com.selsavio.model.ContainerPeer;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBLong;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtIconComponentButtonsDialog;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ContainerInitDialog extends SwtIconComponentButtonsDialog {
	private static Logger log = Logger.getLogger(ContainerInitDialog.class);
	
	/**
	 * %UNITS% is replaced in the constructor with the description of the length units taken from
	 * the preferences.
	 */
	private static final String descriptionText = "Please specify the dimensions, in %UNITS%, of the default package size you wish to use when shipping orders with ReadyShipper. This is important because package dimensions determine the final ship cost for many carriers.";
	
	private Button doNotSpecifyCheck;
	private Spinner lengthSpinner;
	private Spinner widthSpinner;
	private Spinner heightSpinner;
	private Button okButton, cancelButton;

	/**
	 * Passes the dialog title, icon path and unit-filled description to the superclass; the
	 * widgets are built in the initSpecialComposite and initButtons overrides.
	 */
	public ContainerInitDialog(Shell parent) {
		super("Default Package Size", 
				"/com/selsavio/images/icons/Ruler60.png", 
				descriptionText.replace("%UNITS%", Preferences.getInstance().getLengthUnits().getDescription()));
	}
	
	/**
	 * Bound to the "Remind Me Later" button. It clears all three dimensions of container 1 and
	 * saves it. If that fails, it logs the error and shows an error dialog. The dialog is hidden
	 * in either case.
	 */
	private void doCancel() {
		try {
			Container container = ContainerPeer.getInstance().getContainerById(new DBLong(1L));
			container.setLength(new DBLength());
			container.setWidth(new DBLength());
			container.setHeight(new DBLength());
			container.save();
			// CONTAINER_DIALOG_PROMPT is left unchanged so the dialog is shown again later
		} catch (Exception e) {
			log.error(e, e);
			SStandardDialog.displayErrorDialog("The default package could not be saved!", true);
		}
		setVisible(false);
	}

	/**
	 * Modify handler shared by all three spinners. Because the spinners have two decimal digits, a
	 * selection of 100 means 1.00 unit. Disabled spinners are ignored.
	 */
	private void doChangeValue(Event event) {
		try {
			Spinner spinner = (Spinner) event.widget;
			if(spinner.isEnabled()) {
				int value = spinner.getSelection();
				// Values of 100 or more are kept as they are; for example, 1250 stays at 12.50.
				if(value >= 100) {
					// already at least one whole unit
				} else if(value <= 0) {
					// Zero or a negative value becomes 1.00 unit.
					value = 100;
					spinner.setSelection(value);
				} else {
					// Scale small values up by factors of 100
					while(value < 100) {
						value *= 100;
					}
					spinner.setSelection(value);
				}
			}
		} catch(Exception e) {
			log.error(e, e);
		}
	}

	/**
	 * Driven by the checkbox. When it is checked, the spinners are disabled and zeroed; when it is
	 * unchecked, they are enabled and reset to 1200 (12.00 units).
	 */
	private void doDisableCheck() {
		boolean enabled = !doNotSpecifyCheck.getSelection();

		// The spinners are enabled or disabled before their values change, so doChangeValue skips
		// the disabled spinners and does not turn the 0 back into 100.
		lengthSpinner.setEnabled(enabled);
		widthSpinner.setEnabled(enabled);
		heightSpinner.setEnabled(enabled);

		if(! enabled) {
			lengthSpinner.setSelection(0);
			widthSpinner.setSelection(0);
			heightSpinner.setSelection(0);
		} else {
			lengthSpinner.setSelection(1200);
			widthSpinner.setSelection(1200);
			heightSpinner.setSelection(1200);
		}
	}

	/**
	 * Writes the spinner values, or empty lengths when "Do Not Specify" is checked, to container 1
	 * and saves it. The dialog is hidden whether or not the save works.
	 */
	private void doOK() {
		try {
			Container container = ContainerPeer.getInstance().getContainerById(new DBLong(1L));
			if(! doNotSpecifyCheck.getSelection()) {
				// Converts hundredths to a decimal string: 1250 / 100d = 12.5, giving "12.5",
				// which is stored in the preferred length units.
				String length = new Double(lengthSpinner.getSelection() / 100d).toString();
				String width = new Double(widthSpinner.getSelection() / 100d).toString();
				String height = new Double(heightSpinner.getSelection() / 100d).toString();
				container.setLength(new DBLength(length, Preferences.getInstance().getLengthUnits()));
				container.setWidth(new DBLength(width, Preferences.getInstance().getLengthUnits()));
				container.setHeight(new DBLength(height, Preferences.getInstance().getLengthUnits()));
			} else {
				container.setLength(new DBLength());
				container.setWidth(new DBLength());
				container.setHeight(new DBLength());
			}
			container.save();
			
			// This is reached only when the save above did not throw, so a failed save leaves the
			// prompt enabled.
			Preferences.getInstance().setValue(RegistryKey.CONTAINER_DIALOG_PROMPT, false);
		} catch (Exception e) {
			log.error(e, e);
			SStandardDialog.displayErrorDialog("The default package could not be saved!", true);
		}
		setVisible(false);
	}

	/**
	 * Lays out the checkbox at the top of a FormLayout, with a "Package Dimensions" group attached
	 * below it and two-column label/spinner rows inside the group.
	 */
	@Override
	protected void initSpecialComposite(Composite specialComposite) {
		FormData formData;
		GridData gData;
		FormLayout layout = new FormLayout();
		layout.spacing = Native.V_SPACING;
		specialComposite.setLayout(layout);

		doNotSpecifyCheck = new Button(specialComposite, SWT.CHECK);
		doNotSpecifyCheck.setText("Do Not Specify Dimensions");
		doNotSpecifyCheck.setSelection(true);
		formData = new FormData(); formData.left = new FormAttachment(0); formData.top = new FormAttachment(0);
		doNotSpecifyCheck.setLayoutData(formData);
		Callback.add(doNotSpecifyCheck, SWT.Selection, this, "doDisableCheck");
		
		Group gridComp = new Group(specialComposite, SWT.NONE);
		gridComp.setText("Package Dimensions");
		formData = new FormData(); formData.left = new FormAttachment(0); formData.right = new FormAttachment(100); formData.top = new FormAttachment(doNotSpecifyCheck);
		gridComp.setLayoutData(formData);
		GridLayout gLayout = new GridLayout(2, false);
		gLayout.horizontalSpacing = Native.H_MARGIN / 2;
		gridComp.setLayout(gLayout);

		Label lLabel = new Label(gridComp, SWT.NONE);
		lLabel.setText("Length:");
		gData = new GridData(); gData.grabExcessHorizontalSpace = true; gData.horizontalAlignment = GridData.END;
		lLabel.setLayoutData(gData);
		lengthSpinner = new Spinner(gridComp, SWT.BORDER);
		// With two digits, the maximum of 99999 is 999.99 units, the increment of 100 steps one
		// whole unit, and the page increment of 500 steps five units.
		lengthSpinner.setDigits(2);
		lengthSpinner.setMinimum(0);
		lengthSpinner.setMaximum(99999);
		lengthSpinner.setIncrement(100);
		lengthSpinner.setPageIncrement(500);
		lengthSpinner.setSelection(1200);
		gData = new GridData(); gData.grabExcessHorizontalSpace = true;
		lengthSpinner.setLayoutData(gData);
		Callback.add(lengthSpinner, SWT.Modify, this, "doChangeValue");

		Label wLabel = new Label(gridComp, SWT.NONE);
		wLabel.setText("Width:");
		gData = new GridData(); gData.grabExcessHorizontalSpace = true; gData.horizontalAlignment = GridData.END;
		wLabel.setLayoutData(gData);
		widthSpinner = new Spinner(gridComp, SWT.BORDER);
		widthSpinner.setDigits(2);
		widthSpinner.setMinimum(0);
		widthSpinner.setMaximum(99999);
		widthSpinner.setIncrement(100);
		widthSpinner.setPageIncrement(500);
		widthSpinner.setSelection(1200);
		gData = new GridData(); gData.grabExcessHorizontalSpace = true;
		widthSpinner.setLayoutData(gData);
		Callback.add(widthSpinner, SWT.Modify, this, "doChangeValue");

		Label hLabel = new Label(gridComp, SWT.NONE);
		hLabel.setText("Height:");
		gData = new GridData(); gData.grabExcessHorizontalSpace = true; gData.horizontalAlignment = GridData.END;
		hLabel.setLayoutData(gData);
		heightSpinner = new Spinner(gridComp, SWT.BORDER);
		heightSpinner.setDigits(2);
		heightSpinner.setMinimum(0);
		heightSpinner.setMaximum(99999);
		heightSpinner.setIncrement(100);
		heightSpinner.setPageIncrement(500);
		heightSpinner.setSelection(1200);
		gData = new GridData(); gData.grabExcessHorizontalSpace = true;
		heightSpinner.setLayoutData(gData);
		Callback.add(heightSpinner, SWT.Modify, this, "doChangeValue");
		
		// The checkbox starts checked, so this call disables the spinners and zeros them,
		// replacing the initial 1200.
		doDisableCheck();
	}
	
	@Override
	protected void initButtons(Composite buttonComp) {
		// The creation order decides the button positions, and Native.rightSideCancel chooses
		// which of the two buttons comes first.
		if(Native.rightSideCancel) {
			okButton = new Button(buttonComp, SWT.PUSH);
			cancelButton = new Button(buttonComp, SWT.PUSH);
		} else {
			cancelButton = new Button(buttonComp, SWT.PUSH);
			okButton = new Button(buttonComp, SWT.PUSH);
		}

		cancelButton.setText("Remind Me Later");
		Callback.add(cancelButton, SWT.Selection, this, "doCancel");

		okButton.setText("OK");
		RowData data = new RowData();
		data.width = Native.BUTTON_SML;
		okButton.setLayoutData(data);
		// Making OK the shell's default button lets the default-button key confirm the dialog.
		getShell().setDefaultButton(okButton);
		Callback.add(okButton, SWT.Selection, this, "doOK");
	}

	// opens dialog and blocks until disposed
	public void open() {
		this.setVisible(true);
		SwtThread.blockUntilDisposed(this.getShell());
	}
}
