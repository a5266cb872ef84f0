/*
 * An SWT shell for choosing a printer, the sequential-print option and the thermal print DPI. It
 * lays its widgets out on a two-column grid: label and combo; a check box; a group holding two
 * radio buttons; and a right-aligned Cancel/Save pair. Empty labels fill column one so that each
 * later widget lands in column two. The getters hand the widgets to a caller that fills and reads
 * them. The DPI is exchanged as the string "203" or "300", which maps onto the two radio buttons.
 * main opens a bare parent shell and posts the dialog's creation to the event loop.
 */
package com.selsavio.ui.printdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * An SWT dialog box to manage the printer and thermal DPI setup parameters.
 */
public class PrintSetupShell extends Shell {

	private Button onlyPrintOneButton;
	private Button saveButton;
	private Button cancelButton;
	private Combo printerCombo;
	/**
	 * Both radios share the same group as parent, which is what ties them together as one choice.
	 */
	private Button thermalPrint203DPI;
	private Button thermalPrint300DPI;


	// Useful during main code while messing with SWT.  Remove for production.
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			final Shell shell = new Shell(display);
			shell.open();
			shell.layout();
			
			display.asyncExec(new Runnable(){
				public void run() {
					PrintSetupShell printSetup = new PrintSetupShell(shell, SWT.TITLE | SWT.CLOSE);
					printSetup.setVisible(true);
				}
			});
			
			// The loop runs until the bare parent shell is disposed; closing only the setup dialog
			// does not end it.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog box.
	 * @param parent
	 * @param style
	 */
	public PrintSetupShell(Shell parent, int style) {
		super(parent, style);
		// The contents are built only after the Shell constructor has finished, since every widget
		// takes this shell as its parent.
		createContents();
		setMinimumSize(new Point(300,132));
		// pack() seems to work just as well as the above.
		pack();
	}

	/**
	 * Create the shell contents.
	 */
	protected void createContents() {
		setText("Printer Setup");
		setImage(MainFrame.getIcon());
		// Default it to the size on screen at powerbook, so if it launches
		// on a system with smaller resolution, it doesn't fuck up.
		setSize(316, 132);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		final Label printerLabel = new Label(this, SWT.NONE);
		printerLabel.setText("Printer:");

		printerCombo = new Combo(this, SWT.READ_ONLY);
		printerCombo.setVisibleItemCount(10);
		final GridData gd_printerCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_printerCombo.widthHint = 250;
		printerCombo.setLayoutData(gd_printerCombo);
		// Filler for column one, so the check box sits under the combo in column two.
		new Label(this, SWT.NONE);

		onlyPrintOneButton = new Button(this, SWT.CHECK);
		onlyPrintOneButton.setText("Print orders in sequence");
		new Label(this, SWT.NONE);

		Group thermalPrintersOptions = new Group(this, SWT.NONE);
		thermalPrintersOptions.setText("Thermal print DPI");
		GridLayout thermalPrintersOptions_gl = new GridLayout();
		thermalPrintersOptions.setLayout(thermalPrintersOptions_gl);
		thermalPrintersOptions_gl.marginHeight = 10;
		thermalPrintersOptions_gl.marginWidth = 5;
		thermalPrintersOptions_gl.numColumns = 1;
		// The group takes one cell in column two, under the check box.
		thermalPrintersOptions.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1));

		thermalPrint203DPI = new Button(thermalPrintersOptions, SWT.RADIO);
		thermalPrint203DPI.setText("203 DPI");
		thermalPrint203DPI.setLayoutData(new GridData( SWT.LEFT, SWT.CENTER, false, false ));

		thermalPrint300DPI = new Button(thermalPrintersOptions, SWT.RADIO);
		thermalPrint300DPI.setText("300 DPI");
		thermalPrint300DPI.setLayoutData(new GridData( SWT.LEFT, SWT.CENTER, false, false ));
		
		// Filler again, pushing the button composite into column two.
		new Label(this, SWT.NONE);

		final Composite composite = new Composite(this, SWT.NONE);
		final GridData gd_composite = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_composite.verticalIndent = 10;
		// The composite is aligned to the right of its cell and set 10 pixels lower than the group
		// above it.
		composite.setLayoutData(gd_composite);
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginHeight = 0;
		gridLayout_1.marginWidth = 0;
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);

		cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText("Cancel");
		Native.setSizeButton(cancelButton, Native.BUTTON_SML);

		saveButton = new Button(composite, SWT.NONE);
		// As the default button, Save also fires when the user presses Enter in the shell.
		setDefaultButton(saveButton);
		saveButton.setText("Save");
		Native.setSizeButton(saveButton, Native.BUTTON_SML);

	}

	/**
	 * Shell would otherwise throw when subclassed; an empty override lets PrintSetupShell extend
	 * it.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected Button getCancelButton() {
		return cancelButton;
	}
	
	protected Button getSaveButton() {
		return saveButton;
	}
	
	protected Button getOnlyPrintOneButton() {
		return onlyPrintOneButton;
	}

	protected Combo getPrinterCombo() {
		return printerCombo;
	}
	
	/**
	 * Throws if neither radio button is selected, which is the state after construction until
	 * setThermalPrintDpi has been called.
	 */
	public String getThermalPrintDpi() {
		if (thermalPrint203DPI.getSelection()) { return "203"; }
		else if (thermalPrint300DPI.getSelection()) { return "300"; }
		else { throw new RuntimeException("Should never happen"); }	
	}

	/**
	 * Accepts only "203" or "300"; any other string throws, and null fails on the equals call.
	 */
	public void setThermalPrintDpi(String thermalPrintDpi) {
		if (thermalPrintDpi.equals("203")) { 
			thermalPrint203DPI.setSelection(true);
		}
		else if (thermalPrintDpi.equals("300")) {
			thermalPrint300DPI.setSelection(true);
		}
		else { 
			throw new RuntimeException("Should never happen"); 
		}
	}

	
	
}
