package com.selsavio.plugins.scripting;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.controllers.ShellController;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.plugins.scripting.Recipe.AutomationTrigger;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.python.core.PyException;

/**
 * Controller to manage an instance of the recipe editor.
 * 
 */
public class RecipeEditorController extends ShellController {
	private static Logger log = Logger.getLogger(RecipeEditorController.class);
	
	/**
	 * Singleton instance.
	 */
	private static RecipeEditorController instance = null;
	
	/**
	 * SWT shell object.
	 */
	RecipeEditorShell view;
	
	/**
	 * Recipe object being edited.
	 */
	Recipe currentRecipe;
	
	/**
	 * Creates a new controller.
	 */
	protected RecipeEditorController() {
		super("com.selsavio.plugins.scripting.RecipeEditorController");
	}
	
	/**
	 * Created lazily on first call. The method is synchronized so that concurrent first calls
	 * share one controller.
	 */
	public static synchronized RecipeEditorController getInstance() {
		if(instance == null)
			instance = new RecipeEditorController();		
		return instance;
	}

	@Override
	protected void destroyView() {
		// Dispose of the shell (removing old view reference is important for this to work again).
		if(view != null)
			view.dispose();
		view = null;
		// Clears the base class's view reference as well as the local one, so the next initView
		// builds a fresh shell instead of reusing a disposed one.
		setView(null);
	}

	@Override
	protected void initView() {
		// Load view.
		view = new RecipeEditorShell(SwtThread.getDisplay());

		// Register callbacks
		Callback.add(view.getTestButton(), SWT.Selection, this, "doTest");
		Callback.add(view.getSaveButton(), SWT.Selection, this, "doSave");
		Callback.add(view, SWT.Close, this, "close");
		setView(view);
		// Populate fields.
		update();
	}

	/**
	 * Sets the instance recipe that will be displayed.
	 * @param aRecipe
	 */
	protected void setRecipe(Recipe aRecipe) {
		currentRecipe = aRecipe;
		update();
	}

	/**
	 * Updates user interface with new recipe values.
	 */
	private void update() {
		// setRecipe may run before the shell exists. In that case nothing is filled here, and
		// initView calls update once the widgets are built. When a view is present, currentRecipe
		// must be non-null.
		if(view == null || view.isDisposed())
			return;
		view.getNameTextWithoutWarning().setText(currentRecipe.getName());
		view.getDescriptionText().setText(currentRecipe.getDescription());
		view.getSourceText().setText(currentRecipe.getCode());
		view.getBtnOnImport().setSelection(currentRecipe.getTriggers().contains(AutomationTrigger.ON_ORDER_IMPORT));
		view.getBtnBeforeShipping().setSelection(currentRecipe.getTriggers().contains(AutomationTrigger.BEFORE_SHIPPING));
		view.getBtnAfterShipping().setSelection(currentRecipe.getTriggers().contains(AutomationTrigger.AFTER_SHIPPING));
	}

	/**
	 * Saves the current user entries to the recipe and saves to file.
	 * 
	 * Callback.
	 */
	private void doSave() {

		// Check for overwrite
		Recipe existing = RecipeManager.getInstance().recipeWithName(view.getNameTextWithoutWarning().getText());
		// The name lookup can return the very recipe being edited. Only a different object with
		// the same name triggers the replace prompt.
		if(existing != null && existing != currentRecipe) {
			// Recipe with same name exists.
			int confirmation = SStandardDialog.displayConfirmDialog("A recipe with this name already exists. Replace it?");
			// Any other answer from the dialog counts as consent to replace.
			if(confirmation == SWT.CANCEL || confirmation == SWT.NO) {
				return;
			} else {
				// Remove the old loaded recipe
				RecipeManager.getInstance().removeRecipe(existing);
			}
		}
		
		// The existing recipe file is found before the UI values are copied in, so it is the one of
		// the recipe's previous name. It is deleted only once the new file is written.
		File oldFile = RecipeManager.getInstance().getRecipePath(currentRecipe);
		boolean loaded = RecipeManager.getInstance().removeRecipe(currentRecipe);
		
		updateRecipeFromUi(currentRecipe);
		
		// Save data and close the window
		try {
			RecipeManager.getInstance().saveRecipe(currentRecipe);
			if(loaded && !oldFile.equals(RecipeManager.getInstance().getRecipePath(currentRecipe)))
				oldFile.delete();
			// The window closes only after a successful write. On IOException it stays open with
			// the entries still in place.
			close();
		} catch (IOException e) {
			log.error(e, e);
			MainFrame.displayErrorDialog("Recipe could not be saved.", false);
		}
	}
	
	/**
	 * Updates the given recipe object with entered values.
	 */
	private void updateRecipeFromUi(Recipe aRecipe) {
		aRecipe.setName(view.getNameTextWithoutWarning().getText());
		aRecipe.setDescription(view.getDescriptionText().getText());
		// Each line break becomes a single newline. For example, "a\r\nb" becomes "a\nb".
		aRecipe.setCode(view.getSourceText().getText().replaceAll("\r\n?", "\n"));
		// The trigger list is rebuilt from the checkboxes each time, always in the order import,
		// before shipping, after shipping.
		ArrayList<AutomationTrigger> newTriggers = new ArrayList<AutomationTrigger>();
		if(view.getBtnOnImport().getSelection())
			newTriggers.add(AutomationTrigger.ON_ORDER_IMPORT);
		if(view.getBtnBeforeShipping().getSelection())
			newTriggers.add(AutomationTrigger.BEFORE_SHIPPING);
		if(view.getBtnAfterShipping().getSelection())
			newTriggers.add(AutomationTrigger.AFTER_SHIPPING);
		aRecipe.setTriggers(newTriggers);
	}
	
	/**
	 * Runs the recipe script in a test environment.
	 * 
	 * Callback.
	 */
	private void doTest() {
		// Cleared first so that output from an earlier run is not left on screen.
		view.getMessagesText().setText("");
		// A scratch recipe is used, so testing changes neither currentRecipe nor the loaded recipe
		// list.
		Recipe aRecipe = new Recipe();
		updateRecipeFromUi(aRecipe);
		// Create test order
		Order o = new Order();
		o.setId("101");
		OrderBox b = new OrderBox();
		b.setWeight(new DBWeight(100));
		o.addBox(b);
		OrderItem itema = new OrderItem();
		itema.setPartNumber(new DBString("item101"));
		itema.setQuantity(new DBInt(2));
		b.addItem(itema);
		
		OrderItem itemb = new OrderItem();
		itemb.setPartNumber(new DBString("item202"));
		itemb.setQuantity(new DBInt(1));
		b.addItem(itemb);		

		StringWriter output = new StringWriter();
		try {
			aRecipe.prepareInterpreter(output);
			try {
				aRecipe.performOnOrder(o);
			} finally {
				// The interpreter is torn down even when the script throws. The exception still
				// reaches the catch blocks below.
				aRecipe.destroyInterpreter();
			}
		} catch(PyException e) {
			StringWriter result = new StringWriter();
			PrintWriter pw = new PrintWriter(result);
			e.printStackTrace(pw);
			String msg = result.toString();
			// Cuts the trace at the first Jython-internal frame so that only the script's part is
			// shown. If the marker is not found (-1), or sits at index 0, the full text is kept.
			int pythonTraceIndex = msg.indexOf("at org.python.core.PyException.fillInStackTrace(PyException.java");
			if(pythonTraceIndex > 0)
				msg = msg.substring(0, pythonTraceIndex);
			// Errors go into the same writer as the script's output, so they appear in the
			// messages pane.
			output.write(msg);
			log.error("Recipe test error: " + msg);
		} catch(Exception e) {
			log.error(e, e);
			if(e.getMessage() != null)
				output.write(e.getMessage());
			else
				output.write("Recipe could not be run.");
		}
		String outputString = output.toString();
		// A run that prints nothing and throws nothing is reported as "No errors."
		if(outputString.length() > 0)
			view.getMessagesText().setText(outputString);
		else
			view.getMessagesText().setText("No errors.");
	}

	/**
	 * For viewer/debugging.
	 */
	public static void main(String args[]) {
		SwtThread.launchInDebugEnvironment(new Runnable() {
			public void run() {
				// Builds its own controller rather than calling getInstance, so the singleton
				// stays unset.
				RecipeEditorController controller = new RecipeEditorController();
				Recipe aRecipe = new Recipe();
				controller.setRecipe(aRecipe);
				controller.setVisible(true);
				SwtThread.blockUntilDisposed(controller.getView());
			}
		});
	}
}
