/*
 * Builds an application-modal shell with a one-column grid: a main area on top, where page views
 * are installed, and a button row at the bottom. The buttons are package-private so the window
 * controller can wire listeners and change their text, visibility and enabled state directly. The
 * window icon is read as PNG bytes from the jar and decoded into an SWT Image.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.base.MainFrame;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ActivationWizardWindow extends Shell {
	private Composite mainArea;
	private Composite buttonsRight;
	Button cancelAndQuit;
	Button back;
	Button next;
	private Composite buttonsLeft;
	private Composite buttons;

	public ActivationWizardWindow(Display display) {
		// Close box, minimize box and title bar, and modal to the whole application, so other
		// windows get no input while this one is open.
		super(display, SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("ReadyShipper Activation");
		final byte[] imgData = SUtility.readFileFromJar("/com/selsavio/images/icons/TrueIcon4-Small.png");
		final Image littleIcon = new Image(MainFrame.getDisplay(), new ByteArrayInputStream(imgData));
		setImage(littleIcon);
		setLayout();
		createContents();
	}

	private void createContents() {
		createMainArea();
		createButtons();

	}

	private void createButtons() {
		// The row fills the full width at the bottom without growing vertically; its two columns
		// hold Quit on the left and Back and Next on the right.
		buttons = new Composite(this, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginHeight = 0;
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginTop = 10;
		buttonsLayout.numColumns = 2;
		buttons.setLayout(buttonsLayout);

		buttonsLeft = new Composite(buttons, SWT.NONE);
		GridLayout gl_buttonsLeft = new GridLayout(1, false);
		gl_buttonsLeft.marginHeight = 0;
		gl_buttonsLeft.marginWidth = 0;
		buttonsLeft.setLayout(gl_buttonsLeft);
		// Both halves grab extra width, and with left and right alignment the two button groups
		// sit at opposite edges of the window.
		buttonsLeft.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

		cancelAndQuit = new Button(buttonsLeft, SWT.NONE);
		GridData gd_cancelAndQuit = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		// widthHint sets the preferred button width to 70 pixels, independent of label length.
		gd_cancelAndQuit.widthHint = 70;
		cancelAndQuit.setLayoutData(gd_cancelAndQuit);
		cancelAndQuit.setText("Quit");
		cancelAndQuit.setVisible(true);

		buttonsRight = new Composite(buttons, SWT.NONE);
		GridLayout gl_buttonsRight = new GridLayout(2, false);
		gl_buttonsRight.marginHeight = 0;
		gl_buttonsRight.marginWidth = 0;
		buttonsRight.setLayout(gl_buttonsRight);
		buttonsRight.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));

		back = new Button(buttonsRight, SWT.PUSH);
		GridData gd_back = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Back and Next share a preferred width of 80 pixels, so relabelling Next as "Activate" or
		// "Finish" does not change the row width.
		gd_back.widthHint = 80;
		back.setLayoutData(gd_back);
		back.setText("Back");
		// Both navigation buttons start disabled; the controller's updateButtons sets them for
		// each page.
		back.setEnabled(false);

		next = new Button(buttonsRight, SWT.PUSH);
		GridData gd_next = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_next.widthHint = 80;
		next.setLayoutData(gd_next);
		next.setText("Next");
		next.setEnabled(false);

		// Makes Next the default button, so pressing Enter in a page triggers Next while it is
		// enabled.
		setDefaultButton(next);

	}

	private void createMainArea() {
		mainArea = new Composite(this, SWT.NONE);
		// The main area takes all extra space, and FillLayout stretches the single installed page
		// view to fill it.
		mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainArea.setLayout(new FillLayout());
	}

	private void setLayout() {
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.marginHeight = 15;
		gl.marginWidth = 15;
		gl.verticalSpacing = 0;
		// Horizontal spacing comes from the Native constant; with one column it affects no gap
		// between cells.
		gl.horizontalSpacing = Native.H_SPACING;
		setLayout(gl);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public Composite getMainArea() {
		return mainArea;
	}

	public Composite getButtonArea() {
		return buttons;
	}
}
