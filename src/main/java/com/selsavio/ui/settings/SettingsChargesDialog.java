/*
 * Builds a modal window with an intro line, four read-only combos (subtotal, shipping and
 * handling, tax, total), a handling markup checkbox and text box, a tax table button, and Cancel
 * and OK buttons. The constructor builds all the widgets but shows nothing. open packs, centres
 * and shows the shell, then runs its own event loop until the shell is disposed. No behaviour is
 * attached here: the getters expose the controls so a controller in the same package can fill
 * them, handle their events and close the shell.
 */
package com.selsavio.ui.settings;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.MainFrame;
import com.selsavio.util.SUtility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SettingsChargesDialog extends Dialog {

	protected Object result;
	/**
	 * Protected, so the controller in the same package can dispose this shell from its Cancel and
	 * OK handlers.
	 */
	protected Shell shell;
	private Combo subtotalCombo;
	private Combo snhCombo;
	private Combo taxCombo;
	private Combo totalCombo;
	private Button taxTableButton;
	private Button handlingMarkupCheck;
	private Text handlingMarkupValue;
	private Button cancelButton;
	private Button okButton;

	/**
	 * @wbp.parser.constructor
	 */
	public SettingsChargesDialog(Shell parent, int style) {
		super(parent, style);
		// Runs in the constructor, so every getter returns a built widget as soon as construction
		// ends.
		createContents();
	}
	
	public SettingsChargesDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {		
		// pack replaces the 395x378 size with the size the layouts prefer. Centring comes after it
		// because centring needs the final size.
		shell.pack();
		SUtility.centerShellRelative(this.shell, MainFrame.getShell());
		shell.open();				
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed. When readAndDispatch finds no queued
		// event, sleep waits for the next one.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setSize(395, 378);
		shell.setText("Charges and Totals Settings");
		
		GridLayout shellLayout = new GridLayout();
		shellLayout.marginWidth = 15;
		shellLayout.marginHeight = 15;
		shell.setLayout(shellLayout);
		
		final Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		final Label iconLabel = new Label(composite, SWT.NONE);
		iconLabel.setImage(SWTResourceManager.getImage(
				SettingsChargesDialog.class, 
				"Calculator.png"));
		
		final Label useTheDropdownsBelowLabel = new Label(composite, SWT.WRAP);
		final GridData gd_useTheDropdownsLabel = new GridData(SWT.LEFT, SWT.TOP, false, false);
		// Without a width hint the wrapping label would lay out as one long line; with it, the
		// text wraps at 300 pixels.
		gd_useTheDropdownsLabel.widthHint = 300;
		useTheDropdownsBelowLabel.setLayoutData(gd_useTheDropdownsLabel);
		useTheDropdownsBelowLabel.setText(
				"Use the dropdowns below to configure what values" +
				" show up as charges at the bottom of the packing list.");

		// Two-column grid of a caption and its control. The separators span both columns through
		// the 2,1 span.
		Composite chargesComposite = new Composite(shell, SWT.NONE);
		chargesComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		GridLayout chargesLayout = new GridLayout();
		chargesLayout.numColumns = 2;
		chargesComposite.setLayout(chargesLayout);
		
		Label subtotalLabel = new Label(chargesComposite, SWT.NONE);
		subtotalLabel.setLayoutData(new GridData());
		subtotalLabel.setText("Subtotal");
		
		subtotalCombo = new Combo(chargesComposite, SWT.READ_ONLY);
		// The item order defines the stored values: index 0 is "imported", 1 is "calculate" and 2
		// is "hide". Reordering these items changes what gets saved.
		subtotalCombo.setItems(new String[] {"Use Imported Data", "Calculate as Sum of Item Prices", "Do Not Show"});
		subtotalCombo.select(0);
		final GridData gd_subtotalCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd_subtotalCombo.widthHint = 280;
		gd_subtotalCombo.minimumWidth = 200;
		subtotalCombo.setLayoutData(gd_subtotalCombo);
		
		Label label_1 = new Label(chargesComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		label_1.setText("Label");
		
		Label snhLabel = new Label(chargesComposite, SWT.NONE);
		snhLabel.setLayoutData(new GridData());
		// A single & marks a mnemonic in SWT text, so && shows a literal ampersand.
		snhLabel.setText("S&&H");
		
		snhCombo = new Combo(chargesComposite, SWT.READ_ONLY);
		snhCombo.setItems(new String[] {"Use Imported Data", "Actual Ship Cost", "Do Not Show"});
		snhCombo.select(0);
		final GridData gd_snhCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd_snhCombo.widthHint = 280;
		snhCombo.setLayoutData(gd_snhCombo);
		
		// This empty label fills the first column, so the markup row lands in the second column
		// under the S&H combo.
		Label label_3 = new Label(chargesComposite, SWT.NONE);

		Composite handlingMarkupComposite = new Composite(chargesComposite, SWT.NONE);
		handlingMarkupComposite.setLayoutData(new GridData());
		GridLayout handlingMarkupLayout = new GridLayout();
		handlingMarkupLayout.marginWidth = 0;
		handlingMarkupLayout.marginHeight = 0;
		handlingMarkupLayout.numColumns = 2;
		handlingMarkupComposite.setLayout(handlingMarkupLayout);
		
		handlingMarkupCheck = new Button(handlingMarkupComposite, SWT.CHECK);
		// Created disabled. The controller enables it when S&H is set to index 1.
		handlingMarkupCheck.setEnabled(false);
		final GridData gd_handlingMarkupCheck = new GridData();
		handlingMarkupCheck.setLayoutData(gd_handlingMarkupCheck);
		handlingMarkupCheck.setText("Handling Markup (USD)");
		
		handlingMarkupValue = new Text(handlingMarkupComposite, SWT.BORDER);
		// Width hint of 50 pixels; -1 (SWT.DEFAULT) keeps the default height.
		final GridData gd_handlingMarkupValue = new GridData(50, -1);
		gd_handlingMarkupValue.minimumWidth = 50;
		handlingMarkupValue.setLayoutData(gd_handlingMarkupValue);
		handlingMarkupValue.setEnabled(false);
		
		final Label label_2 = new Label(chargesComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		label_2.setText("Label");
		
		final Label taxLabel = new Label(chargesComposite, SWT.NONE);
		taxLabel.setLayoutData(new GridData());
		taxLabel.setText("Tax");
		
		taxCombo = new Combo(chargesComposite, SWT.READ_ONLY);
		taxCombo.setItems(new String[] {"Use Imported Data", "Calculate using Tax Table", "Do Not Show"});
		taxCombo.select(0);
		final GridData gd_taxCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd_taxCombo.widthHint = 280;
		taxCombo.setLayoutData(gd_taxCombo);
		
		// This empty filler puts the tax table button in the second column, under the tax combo.
		Label label_5 = new Label(chargesComposite, SWT.NONE);
		
		taxTableButton = new Button(chargesComposite, SWT.NONE);
		// Created disabled. The controller enables it when tax is set to index 1.
		taxTableButton.setEnabled(false);
		taxTableButton.setLayoutData(new GridData());
		taxTableButton.setText("Setup Tax Table");
		
		final Label label_2_1 = new Label(chargesComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		label_2_1.setText("Label");
		
		final Label totalLabel = new Label(chargesComposite, SWT.NONE);
		totalLabel.setLayoutData(new GridData());
		totalLabel.setText("Total");
		
		totalCombo = new Combo(chargesComposite, SWT.READ_ONLY);
		totalCombo.setItems(new String[] {"Use Imported Data", "Calculate as Sum of All Above", "Do Not Show"});
		totalCombo.select(0);
		final GridData gd_totalCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd_totalCombo.widthHint = 280;
		totalCombo.setLayoutData(gd_totalCombo);
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonComposite.setLayout(buttonLayout);
		
		cancelButton = new Button(buttonComposite, SWT.NONE);
		// Cancel grabs the spare width and aligns right, which pushes both buttons to the right
		// edge of the row.
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		cancelButton.setText("Cancel");
		
		okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setText("OK");
	}

	/**
	 * The getters are protected, so the same-package controller can reach them.
	 */
	protected Combo getSubtotalCombo() {
		return subtotalCombo;
	}	
	
	protected Combo getSnhCombo() {
		return snhCombo;
	}
	
	protected Combo getTaxCombo() {
		return taxCombo;
	}
	
	protected Combo getTotalCombo() {
		return totalCombo;
	}
	
	protected Button getTaxTableButton() {
		return taxTableButton;
	}
	
	protected Button getHandlingMarkupCheck() {
		return handlingMarkupCheck;
	}
	
	protected Text getHandlingMarkupValue() {
		return handlingMarkupValue;
	}	
	
	protected Button getCancelButton() {
		return cancelButton;
	}
	
	protected Button getOkButton() {
		return okButton;
	}
}
