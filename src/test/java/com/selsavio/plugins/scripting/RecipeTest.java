package com.selsavio.plugins.scripting;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.EventManager;
import com.selsavio.events.NewOrdersInDefaultNamespaceEvent;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderCollection;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.ui.NativeDialogs;
import com.selsavio.util.DBString;

/**
 * Jython recipes: a recipe saved in the library's recipes folder is loaded at start and, set to
 * run on import, changes each imported order through the automation manager.
 */
public class RecipeTest extends ReadyShipperTestCase {

	private static final String CODE = "def mark(order):\n"
			+ "    order.setMessage(DBString('Gift wrap ' + order.getId()))\n"
			+ "ORDER_FUNCTION = mark\n";

	protected void setUp() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		EventManager.useEventThread = false;
		super.setUp();
		PluginManager.createTestInstance(new MetaPlugin[0]);
	}

	public void testRecipeFromTheRecipesFolderRunsOnImportedOrders() throws Exception {
		Recipe recipe = new Recipe("Gift wrap", CODE);
		recipe.setTriggers(new ArrayList<Recipe.AutomationTrigger>(
				Arrays.asList(Recipe.AutomationTrigger.ON_ORDER_IMPORT)));
		File folder = new File(RecipeManager.getInstance().getRecipePath());
		folder.mkdirs();
		Recipe.saveRecipe(recipe, new File(folder, recipe.getFileName()));
		assertTrue(RecipeManager.getInstance().loadRecipes());
		assertNotNull(RecipeManager.getInstance().recipeWithName("Gift wrap"));

		Order order = new Order();
		order.setId("R-1");
		OrderCollection imported = new OrderCollection();
		imported.addOrder(order);
		DatabaseOrderCollection saved = new DatabaseOrderCollection(imported);
		saved.save(true);
		long trueId = saved.get(0).getTrueId().asInt(0);

		EventManager.sendEvent(new NewOrdersInDefaultNamespaceEvent(this, new long[] { trueId }));
		while (EventManager.getInstance().pump()) {
		}

		OrderBuffer.destroy();
		assertEquals(new DBString("Gift wrap R-1"), OrderBuffer.getInstance().getOrderByPK(trueId).getMessage());
	}

	public void testRecipeWithoutOrderFunctionIsRefused() {
		Recipe recipe = new Recipe("Empty", "x = 1\n");
		try {
			recipe.prepareInterpreter(null);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	/** The recipe editor saves a recipe under a new name whose file can't be written. */
	public void testFailedSaveUnderANewNameKeepsTheRecipesFile() throws Exception {
		final Recipe recipe = new Recipe("Gift wrap", CODE);
		RecipeManager.getInstance().saveRecipe(recipe);
		File saved = RecipeManager.getInstance().getRecipePath(recipe);
		// A folder stands where the new name's file would be written.
		RecipeManager.getInstance().getRecipePath(new Recipe("Gift box", "")).mkdir();
		NativeDialogs.lastMessage = null;
		NativeDialogs.okNextMessage();
		SwtThread.syncExec(new Runnable() {
			public void run() {
				RecipeEditorController editor = RecipeEditorController.getInstance();
				editor.setRecipe(recipe);
				editor.setVisible(true);
				editor.view.getNameTextWithoutWarning().setText("Gift box");
				editor.view.getSaveButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		for (int i = 0; i < 100 && NativeDialogs.lastMessage == null; i++)
			Thread.sleep(100);
		assertTrue(saved.exists());
	}
}
