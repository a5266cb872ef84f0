/*
 * Modal SWT dialog that asks the user to accept a carrier's terms before tracking proceeds. open
 * builds the widgets, shows the shell and runs its own event loop until the shell is disposed,
 * then returns whether the user accepted. The Track button calls doOK, which closes the dialog
 * only when the checkbox is ticked and otherwise shows an error box. The link in the message opens
 * a second dialog holding the full terms text.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AcceptTermsDialog extends Dialog {
	private String title;
	private String company;
	private Image companyLogo;
	private String message;
	private String termsAndConditions;

	private Button acceptCheck;
	private Display display;
	protected Shell shell;
	private Link link;
	/**
	 * Set to true only in doOK; closing the window any other way leaves it false, so open then
	 * reports refusal.
	 */
	private boolean accepted;
	
	public AcceptTermsDialog(final Shell parent, final int style, final String company, final Image companyLogo, final String termsAndConditions) {
		this(parent, style, company, companyLogo, "Package Tracking", termsAndConditions);
	}
	
	public AcceptTermsDialog(final Shell parent, final int style, final String company, final Image companyLogo, final String title, final String termsAndConditions) {
		super(parent, style);
		this.company = company;
		this.companyLogo = companyLogo;
		this.termsAndConditions = termsAndConditions;
		this.title = title;
		// The <a> tags make the company's terms phrase a clickable hyperlink inside the SWT Link;
		// clicking it fires the Selection event bound to doLinkPress.
		this.message = "In order to retrieve tracking information you must accept <a>"+company+" Terms and Conditions"+"</a>.";
	}
	
	/**
	 * Disposing the shell ends the loop in open, which then returns the accepted flag. Without a
	 * ticked box the shell stays open and the user can try again.
	 */
	protected void doOK() {
		if(acceptCheck.getSelection()) {
			accepted = true;
			shell.dispose();
		} else {
			final MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ON_TOP);
			messageBox.setText("Error");
			messageBox.setMessage("You must accept the "+company+" Terms and Conditions"+"\n"+"before you can continue.");
			messageBox.open();
		}
	}
	
	/**
	 * Must run before shell is used, because it creates the shell and the display reference that
	 * open's event loop relies on.
	 */
	protected void initWidgets() {
		display = getParent().getDisplay();
		shell = new Shell(getParent(), getStyle());
		shell.setText(title);
		shell.setImage(MainFrame.getIcon());
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = Native.V_MARGIN;
		layout.marginWidth = Native.H_MARGIN;
		layout.spacing = Native.H_MARGIN;
		
		shell.setLayout(layout);
		
		// Create Company Logo Icon
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		
		Label icon = new Label(shell, SWT.NONE);
		icon.setLayoutData(data);
		
		if(companyLogo != null) {
			icon.setImage(companyLogo);
		}
		
		// Create Link
		link = new Link(shell, SWT.WRAP);
		link.setText(message);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		// Attaching the left edge to the icon places the text to the right of the logo; a fixed
		// 250-pixel width makes the SWT.WRAP text break into lines instead of growing one wide
		// row.
		data.left = new FormAttachment(icon);
		data.right = new FormAttachment(100);
		data.width = 250;
		
		link.setLayoutData(data);
		
		// Catch onClick LinkEvents
		Callback.add(link, SWT.Selection, this, "doLinkPress");
		
		// Create Accept Checkbox
		acceptCheck = new Button(shell, SWT.CHECK);
		
		data = new FormData();
		data.top = new FormAttachment(link);
		data.right = new FormAttachment(100);
		
		acceptCheck.setLayoutData(data);
		acceptCheck.setText("I agree to accept "+company+" Terms and Conditions");
		
		// Create Track Button
		final Button trackButton = new Button(shell, SWT.PUSH);
		trackButton.setText("Track");
		
		data = new FormData();
		data.width = Native.BUTTON_SML;
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(acceptCheck);
		
		trackButton.setLayoutData(data);
		trackButton.setData(1);
		Callback.add(trackButton, SWT.Selection, this, "doOK");
		
		// Packing after all layout data is set sizes the shell to fit its children before it is
		// centred over the parent.
		shell.pack();
		SUtility.centerShellRelative(shell, getParent());
	}
	
	public boolean open() {
		initWidgets();
		shell.open();
		
		// Standard SWT modal loop: events keep being dispatched and the thread sleeps when idle,
		// so this call blocks until doOK or the window's close button disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return accepted;
	}
	
	/**
	 * The terms dialog is parented to this shell and is application-modal, so this dialog cannot
	 * be used until the terms dialog is closed.
	 */
	protected void doLinkPress() {
		final TrackingTermsDialog dialog = new TrackingTermsDialog(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, company, companyLogo, title, termsAndConditions);
		dialog.open();
	}
}
