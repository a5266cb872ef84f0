package com.selsavio.ui.keyedimportdialog;

import com.selsavio.controllers.ShellController;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Controller for the Keyed Import dialog, which allows a user to import a
 * specific ID from the active import source. This class should be used as a
 * singleton, invoked with the getInstance method, and it will deregister
 * itself once its view is destroyed.
 */
public class KeyedImportController extends ShellController {

	// The 'human name' of the active import source.
	private String humanName;

	// Interface handles to the view, and the last id the user asked to import.
	private KeyedImportShell view;
	private String lastId;

	// Member callbacks which execute when the user presses the import button,
	// and when the user closes the dialog, respectively.
	private Callback importAction;
	private Callback closeAction;

	// Singleton member; there can only be one instance of this controller.
	private static KeyedImportController instance;

	/**
	 * Constructor: invoke the superclass constructor and store the callbacks.
	 * Any previous instance has its view destroyed, and we're registered as
	 * the singleton instance of this class when exiting the constructor.
	 * 
	 * @param titleWord
	 *            The 'human name' of the import source.
	 * @param importAction
	 *            The registered Callback instance to invoke when the user
	 *            presses the 'import' button.
	 * @param closeAction
	 *            Callback to execute when the dialog is closed.
	 */
	public KeyedImportController(String titleWord, Callback importAction, Callback closeAction) {
		// The string passed to the superclass is kept exactly as written; changing it changes what
		// ShellController receives.
		super("com.selsavio.ui.keyedimportdialog.KeyedImportController2");
		// Only one dialog is kept at a time. Building a new controller tears down the previous
		// one's view first, which also runs that controller's closeAction and clears the static
		// field.
		if (instance != null)
			instance.destroyView();
		humanName = titleWord;
		this.importAction = importAction;
		this.closeAction = closeAction;
		// This registration comes last, after the old instance's destroyView has set the field to
		// null, so the new controller is the one left registered.
		instance = this;
	}

	/**
	 * Destroy this controller: shut down its view and dispose of any other
	 * resources bound to the controller. Release our registration as the
	 * singleton instance of this class.
	 */
	@Override
	protected void destroyView() {
		// Requires initView to have run, because view is only assigned there.
		view.dispose();
		setView(null);

		// If we have been specified with a closing Callback instance,
		// invoke it now.
		if (closeAction != null)
			closeAction.run();
		// After this, getInstance returns null until another controller is constructed.
		instance = null;
	}

	/**
	 * Construct our view.
	 */
	@Override
	protected void initView() {
		view = new KeyedImportShell(getParent(), SWT.DIALOG_TRIM);

		// Setup callbacks; user wants to import a given ID.
		Callback.add(view.getImportButton(), SWT.Selection, this, "doImport");

		// And, user presses a key.
		Callback.add(view, SWT.KeyDown, this, "handleKeyDown");
		// Both the shell and the text field listen, so Escape closes the dialog whether or not the
		// field has focus.
		Callback.add(view.getOrderNumberText(), SWT.KeyDown, this, "handleKeyDown");

		// Populate the user interface now.
		view.setText(humanName + " Keyed Import");
		view.getSourceLabel().setText(humanName);
		// The field takes focus so the user can type an ID straight away.
		view.getOrderNumberText().forceFocus();

		// Set the view back to its superclass.
		setView(view);
	}

	/*
	 * Process a key down event. If it's ESCAPE, close the dialog.
	 * 
	 * @param e The event.
	 */
	private void handleKeyDown(Event e) {
		// If the user pressed ESC, close the import.
		if (e.character == 0x1B)
			close();
	}

	/**
	 * Set the dialog to its default bounds: size it to fit its contents.
	 */
	@Override
	public void setDefaultViewBounds() {
		// This replaces the fixed 354x207 size that the shell sets for itself.
		view.pack(true);
	}

	/**
	 * Import the user-typed ID from a given source. This is kicked off when the
	 * user presses the import button on the view.
	 */
	private void doImport() {
		// Surrounding whitespace is dropped, so " 123 " is stored as "123". lastId is updated even
		// when the input is blank, so getOrderId can return "" after a blank attempt.
		lastId = view.getOrderNumberText().getText().trim();
		// A blank ID does nothing, and the controls stay enabled.
		if (lastId.equals(""))
			return;
		if (importAction != null) {
			// Disable the user interface until the import finishes.
			setBusy(true);
			// lastId is already set at this point, so getOrderId returns the new ID while the
			// action runs. The controls stay disabled until importDone is called.
			importAction.run();
		}
	}

	/**
	 * Notify the dialog its requested import is complete. Basically resets
	 * various user interface components to be enabled, so the user can issue
	 * another import request, after a prior one is finished.
	 */
	public void importDone() {
		// The view may already be gone; only update it while it is displayed.
		if (view == null || view.isDisposed())
			return;
		setBusy(false);
		// Selecting the old ID means the next one typed replaces it.
		view.getOrderNumberText().selectAll();
		view.getOrderNumberText().forceFocus();
		// A null argument raises the shell above all its siblings.
		view.moveAbove(null);
	}

	/**
	 * Return the last-used ID we were requested to import.
	 * 
	 * @return A String corresponding to the last-used order ID.
	 */
	public String getOrderId() {
		return lastId;
	}

	/*
	 * Given a boolean parameter, either enable or grey-out (disable) important
	 * components of the user interface. The textbox and import button are both
	 * changed, together, to ensure the UI appears in a coherent state.
	 * 
	 * @param busy
	 *            The state of the UI -- if true, it's 'busy' and should not be
	 *            interacted with, if false, it's 'not busy' and ready to go.
	 */
	private void setBusy(boolean busy) {
		// The field and the button always change together, and view must exist when this is
		// called.
		view.getOrderNumberText().setEnabled(!busy);
		view.getImportButton().setEnabled(!busy);
	}

	/**
	 * Get the singleton instance of this class; it may be null.
	 * 
	 * @return The instance, else null if there is none.
	 */
	public synchronized static KeyedImportController getInstance() {
		// This is null before any controller is built and after the active one's view is
		// destroyed.
		return instance;
	}
}
