/*
 * Builds a modal shell holding an AutoImportConfigurationView for the configuration plus a Close
 * button, then runs an event loop until the shell is gone. open calls initWidgets, which creates a
 * new shell on each call. open then shows the shell and spins the display that was taken from the
 * parent at construction. doClose is reached through the Close button; it disposes the shell,
 * which ends the loop.
 */
package com.selsavio.autoimport;

import com.selsavio.base.MainFrame;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the auto-import settings of one configuration. The view writes each change straight to the
 * configuration, so the dialog only needs a Close button. open() does not return until the shell is
 * disposed.
 */
public class AutoImportConfigurationDialog extends Dialog {
	private AutoImportConfiguration model;
	private Display display;
	private Shell shell;

	/**
	 * The given style is added to a modal dialog trim, so a style of 0 still gives a titled window.
	 */
	public AutoImportConfigurationDialog(AutoImportConfiguration model, Shell parent, int style) {
		super(parent, style | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		this.model = model;
		// Kept for the event loop in open, which has to run on this display's thread.
		display = parent.getDisplay();
	}

	private void doClose() {
		shell.dispose();
	}

	private void initWidgets() {
		shell = new Shell(getParent(), getStyle());
		GridLayout gridLayout = new GridLayout();
		// With zero outer margins and only bottom and right margins set, the view reaches the top
		// and left edges while the button keeps space below and beside it.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginBottom = Native.V_MARGIN;
		gridLayout.marginRight = Native.H_MARGIN;
		shell.setLayout(gridLayout);
		shell.setText(model.getName() + " Auto Import");
		shell.setImage(MainFrame.getIcon());

		AutoImportConfigurationView view = new AutoImportConfigurationView(shell, SWT.NONE, model);
		view.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Button closeButton = new Button(shell, SWT.PUSH);
		GridData gd_closeButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd_closeButton.widthHint = Native.BUTTON_SML;
		closeButton.setLayoutData(gd_closeButton);
		closeButton.setText("Close");
		// As the default button, Close is also triggered by Enter.
		shell.setDefaultButton(closeButton);
		// doClose is looked up by its name string, so renaming it breaks the button.
		Callback.add(closeButton, SWT.Selection, this, "doClose");
		// Pack first so the size is known before centering.
		shell.pack();
		SUtility.centerShellRelative(shell, getParent());
	}

	/**
	 * Opens the dialog and waits until it is closed
	 */
	public void open() {
		initWidgets();
		shell.open();
		// Blocks until Close or the window close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
