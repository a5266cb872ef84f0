/*
 * Shows the tracking terms and conditions dialog for a company. It has a heading, a group holding
 * the logo beside the wrapped terms text, and an OK button. open builds the widgets and then runs
 * its own event loop until the shell is disposed. That happens when OK is pressed or the window is
 * closed, so open blocks its caller until then.
 */
package com.selsavio.tracking;

import com.selsavio.base.MainFrame;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TrackingTermsDialog extends Dialog {
	private String company;

	private String companyTerms;

	private Image companyLogo;

	/**
	 * Taken from the parent shell in initWidgets and pumped by the event loop in open.
	 */
	protected Display display;

	protected Shell shell;

	protected Label termsAndConditionsLbl;

	private String windowTitle;

	public TrackingTermsDialog(Shell parent) {
		super(parent);
	}

	public TrackingTermsDialog(Shell parent, int style, String company,
			Image companyLogo, String tncContent) {
		this(parent, style, company, companyLogo, "Package Tracking", tncContent);
	}

	public TrackingTermsDialog(Shell parent, int style, String company,
			Image companyLogo, String title, String tncContent) {
		super(parent, style);
		this.company = company;
		this.companyLogo = companyLogo;
		this.companyTerms = tncContent;
		this.windowTitle = title;
	}

	protected void initWidgets() {
		display = this.getParent().getDisplay();
		// Built with the style bits passed to the constructor, so modality and trim follow the
		// caller's style argument.
		shell = new Shell(getParent(), getStyle());
		shell.setImage(MainFrame.getIcon());

		FormLayout layout = new FormLayout();
		layout.marginHeight = Native.V_MARGIN;
		layout.marginWidth = Native.H_MARGIN;
		layout.spacing = Native.H_MARGIN;
		shell.setLayout(layout);

		shell.setText(windowTitle);

		Label topText = new Label(shell, SWT.WRAP);
		topText
				.setText(company
						+ " Tracking Terms and Conditions");
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		topText.setLayoutData(data);

		Group terms = new Group(shell, SWT.NONE);
		layout = new FormLayout();
		layout.marginWidth = Native.H_MARGIN / 2;
		layout.spacing = Native.H_MARGIN;
		terms.setLayout(layout);
		FormData data1 = new FormData();
		// Attaching top to topText places the group just below the heading, and left 0 with right
		// 100 stretches it across the shell.
		data1.top = new FormAttachment(topText);
		data1.left = new FormAttachment(0);
		data1.right = new FormAttachment(100);
		terms.setLayoutData(data1);

		Label icon = new Label(terms, SWT.NONE);
		icon.setImage(companyLogo);
		FormData data11 = new FormData();
		data11.top = new FormAttachment(0);
		data11.left = new FormAttachment(0);
		icon.setLayoutData(data11);

		termsAndConditionsLbl = new Label(terms, SWT.WRAP);
		FormData data111 = new FormData();
		data111.top = new FormAttachment(0);
		data111.left = new FormAttachment(icon);
		// The fixed 250-pixel width gives SWT.WRAP a limit, so long terms wrap onto more lines
		// instead of widening the dialog.
		data111.width = 250;
		termsAndConditionsLbl.setLayoutData(data111);
		// Must come after termsAndConditionsLbl is created, because setTncText writes into it.
		setTncText();

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText("OK");
		FormData data1111 = new FormData();
		data1111.width = Native.BUTTON_SML;
		data1111.top = new FormAttachment(terms);
		data1111.right = new FormAttachment(100);
		okButton.setLayoutData(data1111);
		// The handler is bound by the name string, so renaming doButtonPress means changing this
		// string too.
		Callback.add(okButton, SWT.Selection, this, "doButtonPress");

		// Packing before centering lets the centering use the final computed size.
		shell.pack();
		SUtility.centerShellRelative(shell, getParent());
	}

	void setTncText() {
		termsAndConditionsLbl.setText(companyTerms);
	}

	private void doButtonPress() {
		shell.dispose();
	}

	public void open() {

		// Creates the dialog's contents
		initWidgets();

		shell.open();

		// Event loop
		while (!shell.isDisposed()) {
			// Dispatch pending events, and sleep until more arrive when none are waiting.
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Disposes the dialog
		shell.dispose();
	}
}
