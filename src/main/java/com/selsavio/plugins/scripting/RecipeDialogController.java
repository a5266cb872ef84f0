/*
 * Runs the recipe list window: it builds a RecipeDialogShell, fills its table from RecipeManager
 * and turns button and table events into import, export, create, delete, edit and
 * automation-toggle actions. Widget events reach the private handlers through Callback.add by
 * method name, so renaming a handler breaks its wiring without a compile error. update is the one
 * place that rebuilds both the recipes field and the table rows, and it runs again on every plugin
 * reload or recipe change event. Each row carries its Recipe as item data, which is how selections
 * and checkbox clicks are mapped back to recipes.
 */
package com.selsavio.plugins.scripting;

import com.mchange.v1.util.ArrayUtils;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.controllers.ShellController;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.events.RecipeChangedEvent;
import com.selsavio.util.LengthValidator;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.IOException;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Models a view to list, enable and disable recipes.
 *
 */
public class RecipeDialogController extends ShellController {
    private static Logger log = Logger.getLogger(RecipeDialogController.class);

    /**
     * Created lazily by getInstance. That method is synchronized, so concurrent first calls still
     * create a single controller.
     */
    private static RecipeDialogController instance;

    /**
     * Recreated by each initView and set to null by destroyView.
     */
    private RecipeDialogShell view;
    /**
     * Rows are added in the same order as this array, so an index into it is also a table row
     * index.
     */
    private Recipe[] recipes;

    private RecipeDialogController() {
        super("com.selsavio.plugins.scripting.RecipeDialog");
    }

    /**
     * Returns the singleton instance.
     */
    public synchronized static RecipeDialogController getInstance() {
        if (instance == null) {
            instance = new RecipeDialogController();
        }
        return instance;
    }

    @Override
    public void initView() {
        view = new RecipeDialogShell(MainFrame.getShell(), SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.RESIZE | SWT.TITLE);
        view.getTable().clearAll();

        // Selection events go to both refresh and handleTableSelection, so one click updates the
        // button states and may also toggle automation.
        Callback.add(view, SWT.Close, this, "handleClose");
        Callback.add(view.getTable(), SWT.Selection, this, "refresh");
        Callback.add(view.getTable(), SWT.MouseDoubleClick, this, "doEditRecipe");
        Callback.add(view.getTable(), SWT.Selection, this, "handleTableSelection");
        Callback.add(view.getImportButton(), SWT.Selection, this, "doImportRecipe");
        Callback.add(view.getNewButton(), SWT.Selection, this, "doNewRecipe");
        Callback.add(view.getRemoveButton(), SWT.Selection, this, "doRemoveRecipes");
        Callback.add(view.getExportButton(), SWT.Selection, this, "doExportRecipes");

        // These subscriptions are removed again in destroyView, so events that arrive after the
        // window closes do not call update with a null view.
        EventManager.addSwtHandler(PluginReloadEvent.class, this, "update");
        EventManager.addSwtHandler(RecipeChangedEvent.class, this, "update");

        update();
        setView(view);
    }

    @Override
    public void setDefaultViewBounds() {
        super.setDefaultViewBounds();

        // Replaces the base class size. In debug mode the window is centered with a null parent
        // instead of the main window.
        view.setSize(650, 300);
        if (!SwtThread.debugMode) {
            SUtility.centerShellRelative((Shell) controlledView, MainFrame.getShell());
        } else {
            SUtility.centerShellRelative((Shell) controlledView, null);
        }
    }

    @Override
    protected void destroyView() {
        view.dispose();
        view = null;
        EventManager.removeHandler(PluginReloadEvent.class, this);
        EventManager.removeHandler(RecipeChangedEvent.class, this);
        setView(view);
    }

    /**
     * A double-click opens the editor for the first selected row only.
     */
    private void doEditRecipe() {
        Recipe[] recipes = getSelectedRecipes();
        if (recipes.length == 0) return;
        showRecipeEditorFor(recipes[0]);
    }

    private void showRecipeEditorFor(Recipe aRecipe) {
        RecipeEditorController.getInstance().setRecipe(aRecipe);
        RecipeEditorController.getInstance().setVisible(true);
    }

    private Recipe[] getSelectedRecipes() {
        TableItem[] items = view.getTable().getSelection();
        if (items == null || items.length == 0) return new Recipe[0];

        Recipe[] r = new Recipe[items.length];
        for (int i = 0; i < items.length; i++) {
            r[i] = (Recipe) (items[i].getData());
        }

        return r;
    }

    /**
     * Only checkbox clicks change anything. The automatic flag is flipped from the recipe's stored
     * value, not read from the checkbox.
     */
    private void handleTableSelection(Event e) {
        if (e.detail != SWT.CHECK) return;
        if (e.item.getData() == null) return;

        Recipe aRecipe = (Recipe) e.item.getData();
        aRecipe.setAutomatic(!aRecipe.isAutomatic());
    }

    private void doImportRecipe() {
        SFileDialog sd = new SFileDialog("com.selsavio.ui.importmapdialog.ImportMapController.doInstallMap", view,
                SWT.OPEN);
        sd.setText("Import Recipe");
        sd.setFilterNames(new String[] { "ReadyShipper Recipe Files" });
        sd.setFilterExtensions(new String[] { "*.rsrec" });
        String fileName = sd.open();
        // A null name means the dialog was cancelled. A false result and an IOException from
        // installRecipe both lead to the same error dialog.
        if (fileName != null) {
            boolean success = false;
            try {
                success = RecipeManager.getInstance().installRecipe(fileName);
            } catch (IOException e) {
                log.error(e, e);
            }

            if (!success) {
                MainFrame.displayErrorDialog("Unable to install the specified recipe.", false);
            }
        }
    }

    private void doExportRecipes() {
        Recipe[] recipes = getSelectedRecipes();

        DirectoryDialog d = new DirectoryDialog(view, SWT.OPEN);
        d.setText("Export Selected Recipe(s) To Directory");
        d.setMessage("Choose target directory where to save recipe(s).");
        String targetDir = d.open();
        if (targetDir == null) return;

        // Counts the files written. Declining to replace an existing file ends the whole export at
        // once with no summary. A write error shows a dialog, and the loop goes on to the next
        // recipe.
        int successes = 0;
        for (Recipe aRecipe : recipes) {
            File targetFile = new File(targetDir, aRecipe.getFileName());
            if (targetFile.exists()) {
                boolean replaceTarget = SStandardDialog.displayConfirmDialog(String.format("File '%s' already exists in target directory do you want to replace it?",
                        targetFile.getName())) == SWT.YES;
                if (!replaceTarget) return; // abort completely
            }

            try {
                Recipe.saveRecipe(aRecipe, targetFile);
                successes++;
            } catch (IOException e) {
                log.error(e, e);
                MainFrame.displayErrorDialog("Unable to save recipe in target directory: " + e.getMessage(), false);
            }
        }

        SStandardDialog.displayMessageDialog(String.format("%d recipe(s) saved successfully to %s.", successes,
                targetDir), false);
    }

    private void doRemoveRecipes() {
        Recipe[] someRecipes = getSelectedRecipes();
        // The Remove button is enabled only while rows are selected (see refresh), so the count
        // shown is normally at least 1.
        if (SStandardDialog.displayConfirmDialog("Are you sure you want to delete " + someRecipes.length
                + " recipe(s)?") != SWT.YES) return;
        for (Recipe aRecipe : someRecipes) {
            // The first failed delete stops the loop, so later recipes are left untouched and the
            // table is not refreshed.
            if (!RecipeManager.getInstance().deleteRecipe(aRecipe)) {
                String msg = "Unable to delete recipe '" + aRecipe.getName() + "'.";
                log.error(msg);
                SStandardDialog.displayErrorDialog(msg);
                return;
            }
        }
        update();
    }

    /**
     * Asks for a name until the user cancels or a save succeeds. For an existing name, Yes saves
     * over it, No reopens the dialog and Cancel quits. The validator receives the bounds 1 and
     * 128.
     */
    private void doNewRecipe() {
        Recipe newRecipe = new Recipe();
        InputDialog dlg = new InputDialog(view, "Create Recipe", "Enter a name for the new recipe.", "Unnamed",
                new LengthValidator(1, 128));
        boolean created = false;
        while (dlg.open() == Window.OK) {
            String name = dlg.getValue();
            if (RecipeManager.getInstance().containsRecipeWithName(name)) {
                int confirmation = SStandardDialog.displayConfirmDialog("A recipe with this name already exists. Replace it?");
                if (confirmation == SWT.CANCEL) return;
                if (confirmation == SWT.NO) continue;
            }
            newRecipe.setName(name);

            try {
                RecipeManager.getInstance().saveRecipe(newRecipe);
            } catch (IOException e) {
                log.error(e, e);
                SStandardDialog.displayErrorDialog("Unable to create recipe.");
                return;
            }
            created = true;
            break;
        }
        // the name dialog was cancelled
        if (!created) return;

        update();
        // The table was just rebuilt from the reloaded list, in the same order, so this index
        // picks the new recipe's row.
        int i = ArrayUtils.indexOf(recipes, newRecipe);
        view.getTable().select(i);
        showRecipeEditorFor(newRecipe);
    }

    /**
     * Each row gets the name and description as its two columns, a checkbox showing whether
     * automation is on, and the recipe as item data. refresh then resets the buttons, because
     * removeAll also clears the selection.
     */
    public void update() {
        recipes = RecipeManager.getInstance().getRecipes();
        view.getTable().removeAll();
        for (Recipe recipe : recipes) {
            TableItem item = new TableItem(view.getTable(), 0);
            item.setChecked(recipe.isAutomatic());
            item.setText(new String[] { recipe.getName(), recipe.getDescription() });
            item.setData(recipe);
        }
        refresh();
    }

    private void refresh() {
        view.getRemoveButton().setEnabled(view.getTable().getSelectionCount() > 0);
        view.getExportButton().setEnabled(view.getTable().getSelectionCount() > 0);
    }
}
