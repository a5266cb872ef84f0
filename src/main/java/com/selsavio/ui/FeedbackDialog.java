/*
 * Shows a modal dialog where the user types feedback and sends it through KeyHandler. open()
 * builds the widgets and then runs an event loop until the shell is disposed. Submitting sends the
 * text under the "feedback" key and keeps offering to retry after each failure, until the send
 * succeeds or the user chooses Cancel. The shell is then disposed. The Cancel button and the
 * window close event both dispose the shell without sending.
 */
package com.selsavio.ui;

import com.selsavio.base.MainFrame;
import com.selsavio.localization.Locale;
import com.selsavio.registration.KeyHandler;
import com.selsavio.registration.KeyInfoSet;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FeedbackDialog extends Dialog {
	private static Logger log = Logger.getLogger(FeedbackDialog.class);

	/**
	 * display and shell are assigned only in initWidgets, so they are null until open() is called.
	 */
	private Display display;
	private Shell shell;
	
	private Text   feedback;
	private Button submitButton;
	private Button cancelButton;

	public FeedbackDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}
	
	/**
	 * Builds the widgets on every call, then keeps dispatching events and sleeps when there are
	 * none. It returns only after doSubmitFeedback or doCancel has disposed the shell.
	 */
	public void open() {
		initWidgets();
		
		shell.open();
		while(! shell.isDisposed()) {
			if(! display.readAndDispatch()) display.sleep();
		}
	}
	
	// =========================================================================
	// Private methods
	
	private void doSubmitFeedback() {

		// Only an exactly empty text is rejected, so whitespace-only input is sent; on rejection
		// the method returns and the dialog stays open for editing.
		if(feedback.getText().equals("")) {	
			MessageBox error = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
			error.setText(Locale.getString("DIALOG_WARNING_TITLE"));
			error.setMessage("No feedback was entered.");
			error.open();
			return;
		}
	
		KeyInfoSet set = new KeyInfoSet();
		set.put("feedback", feedback.getText());

		// Each pass resends the same set; retry becomes false only on success or when the user
		// picks Cancel in an error box.
		boolean retry = true;
		while(retry) {
			try {
				KeyInfoSet resp = KeyHandler.sendKeyInfoSet("feedback", set);
				
				// The comparison is written as "0".equals(...), so a missing code counts as a
				// failure instead of throwing a NullPointerException.
				if("0".equals(resp.get("code"))) {
					MessageBox kevinMadeAnInfiniteLoop = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
					kevinMadeAnInfiniteLoop.setText(Locale.getString("DIALOG_MESSAGE_TITLE"));
					kevinMadeAnInfiniteLoop.setMessage("Your feeback has been submitted. Thank you.");
					kevinMadeAnInfiniteLoop.open();
	
					retry = false;
				} else {
					log.error("Code: " + resp.get("code") + " Message: " + resp.get("message"));
					// A non-zero response code is turned into an exception so that the general
					// catch below shows the server's message along with the retry prompt.
					throw new Exception(resp.get("message", "Unknown error."));
				}
				
			} catch(IOException e) {
				log.error(e, e);
				
				MessageBox error = new MessageBox(shell, SWT.RETRY | SWT.CANCEL | SWT.ICON_ERROR);
				error.setText(Locale.getString("DIALOG_WARNING_TITLE"));
				error.setMessage(
					"ReadyShipper was unable to send your feedback message.\n" +
					"Would you like to try again?");

				if(error.open() == SWT.CANCEL) retry = false;
			} catch (Exception e) {
				MessageBox error = new MessageBox(shell, SWT.RETRY | SWT.CANCEL | SWT.ICON_ERROR);
				error.setText(Locale.getString("DIALOG_WARNING_TITLE"));
				error.setMessage(
					"ReadyShipper received an error message when trying to send your feedback message.\n" +
					"(" + e.getMessage() + ")\n" +
					"Would you like to try again?");

				if(error.open() == SWT.CANCEL) retry = false;
			}
		}
		
		// The shell is disposed after success and also after the user gives up, so the dialog
		// always closes once the loop ends.
		shell.dispose();
	}
	
	/**
	 * Shared by the Cancel button and the shell's Close event, so both close the dialog without
	 * sending.
	 */
	private void doCancel() {
		shell.dispose();
	}
	
	/**
	 * Creates the shell with the style passed to the constructor (application modal with dialog
	 * trim), sized from computeSize(400, 300) and centred on the parent. The FormLayout places the
	 * icon at the top left and the description to its right. The buttons go at the bottom right,
	 * and the text area fills the space between the description and the buttons.
	 */
	private void initWidgets() {
		display = getParent().getDisplay();
		shell = new Shell(getParent(), getStyle());
		shell.setText("ReadyShipper Feedback");
		shell.setImage(MainFrame.getIcon());
		shell.setSize(shell.computeSize(400, 300));
		SUtility.centerShellRelative(shell, getParent());

		FormLayout layout = new FormLayout();
		shell.setLayout(layout);
		shell.layout();
		
		// =========================================================================
		// Image
		
		Label icon = new Label(shell, SWT.NONE);
		// The icon's bytes are read from the jar and decoded into an Image on this dialog's
		// display.
		byte[] imgData = SUtility.readFileFromJar("/com/selsavio/images/icons/Write60.png");
		icon.setImage(new Image(display, new ByteArrayInputStream(imgData)));
		FormData iconData = new FormData();
		iconData.top = new FormAttachment(0, Native.V_MARGIN);
	    iconData.left = new FormAttachment(0, Native.H_MARGIN);
	    icon.setLayoutData(iconData);
		
		// =========================================================================
		// Description
	    
		Label description = new Label(shell, SWT.WRAP);
		description.setText(
			"Acme Logistics wants to hear from you! We feel that nobody knows ReadyShipper like you do, and we'd " +
			"like to know what we can do to make our software easier and friendlier for you to use. Please " +
			"make any suggestions or feature requests regarding the software in the space provided below. " +
			"We can't make any promises, but we will do our best to consider every idea submitted.");
		FormData descData = new FormData();
		descData.top = new FormAttachment(0, Native.V_MARGIN);
	    descData.left = new FormAttachment(icon, Native.H_MARGIN);
	    descData.right = new FormAttachment(100, -Native.H_MARGIN);
	    description.setLayoutData(descData);
		
		Composite bComp = new Composite(shell, SWT.NONE);
		FormData bCompData = new FormData(); bCompData.right = new FormAttachment(100); bCompData.bottom = new FormAttachment(100);
		bComp.setLayoutData(bCompData);
		GridLayout bcbLayout = new GridLayout(2, true);
		bcbLayout.horizontalSpacing = Native.H_MARGIN;
		bcbLayout.marginHeight = Native.V_MARGIN;
		bcbLayout.marginWidth = Native.H_MARGIN;
		bComp.setLayout(bcbLayout);

		submitButton = new Button(bComp, SWT.PUSH);
		submitButton.setText("Submit Feedback");
		cancelButton = new Button(bComp, SWT.PUSH);
		cancelButton.setText("Cancel");
		GridData cData = new GridData(); cData.horizontalAlignment = GridData.FILL; cancelButton.setLayoutData(cData);
		// Cancel, not Submit, is the default button, so activating the default closes the dialog
		// without sending.
		shell.setDefaultButton(cancelButton);
		
		// =========================================================================
		
		feedback = new Text(shell, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
		FormData tData = new FormData();
		tData.left = new FormAttachment(0, Native.H_MARGIN);
		tData.top = new FormAttachment(description, Native.V_MARGIN);
		tData.right = new FormAttachment(100, -Native.H_MARGIN);
		tData.bottom = new FormAttachment(bComp);
	    feedback.setLayoutData(tData);
		
		// =========================================================================
		// Callbacks
		
		Callback.add(submitButton, SWT.Selection, this, "doSubmitFeedback");
		Callback.add(cancelButton, SWT.Selection, this, "doCancel");
		// The window's close event is routed to doCancel, so closing the window disposes the shell
		// and ends the loop in open().
		Callback.add(shell, SWT.Close, this, "doCancel");
	}
}
