/*
 * Builds the console window: a browser filling the top, a separator, and a row with Clear and
 * Close buttons aligned to the right. Protected getters let the console controller in the same
 * package attach handlers and drive the browser. main opens the window alone with its own event
 * loop for viewing the layout.
 */
package com.selsavio.ui.messageconsole;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MessageConsoleShell extends Shell {

	private Button closeButton;
	private Button clearButton;

	private Browser browser;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			MessageConsoleShell shell = new MessageConsoleShell(display.getActiveShell());
			shell.open();
			shell.layout();
			// Dispatches events and sleeps when idle until the window is closed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MessageConsoleShell(Shell parent) {
		super(parent, SWT.SHELL_TRIM);
		createContents();
		setBackground(Display.getCurrent().getSystemColor(1));
		}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("ReadyShipper Messages");
		setSize(500, 375);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		
		// message browser
		browser = new Browser(this, SWT.NONE);
		// The browser grabs all extra space, so resizing the shell only grows the message area.
		GridData gd_browser = new GridData(SWT.FILL, SWT.FILL, true, true);
		browser.setLayoutData(gd_browser);
		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setForeground(Display.getCurrent().getSystemColor(1));
		GridData gd_label = new GridData(SWT.FILL, SWT.TOP, false, false);
		label.setLayoutData(gd_label);
		
		// Bottom buttons
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);

		clearButton = new Button(composite, SWT.NONE);
		// Grabbing horizontal space with right alignment pushes both buttons to the right edge of
		// the row.
		GridData gd_clearButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd_clearButton.widthHint = 90;
		clearButton.setLayoutData(gd_clearButton);
		clearButton.setText("Clear");

		closeButton = new Button(composite, SWT.NONE);

		// Making Close the default button lets Enter close the window.
		setDefaultButton(closeButton);
		// Width 90 matches the Clear button, and -1 is SWT.DEFAULT, leaving the height to the
		// button.
		closeButton.setLayoutData(new GridData(90, -1));
		closeButton.setText("Close");
	}

	/**
	 * SWT rejects Shell subclasses by default; this empty override permits MessageConsoleShell.
	 */
	protected void checkSubclass() {
		// disable default subclass check
	}

	protected Browser getBrowser() {
		return browser;
	}

	protected Button getClearButton() {
		return clearButton;
	}

	protected Button getCloseButton() {
		return closeButton;
	}
}
