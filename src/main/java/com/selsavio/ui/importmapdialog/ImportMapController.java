package com.selsavio.ui.importmapdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.events.EventManager;
import com.selsavio.events.ShipPluginReloadEvent;
import com.selsavio.mapwizard.MapEditWizard;
import com.selsavio.mapwizard.MapNewWizard;
import com.selsavio.mapwizard.MappingWizard;
import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.plugins.ordermaps.OrderMapManager;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.IOException;

import net.wireload.swtcallback.Callback;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.TableItem;

/**
 * Controller for the import map dialog.
 */
public class ImportMapController {
	/**
	 * Singleton controller. The view exists only while the dialog is shown, and hiding disposes
	 * it, so each show builds a fresh dialog.
	 */
	private static Logger log = Logger.getLogger(ImportMapController.class);
	/** Instance of class. */
	private static ImportMapController instance;
	/** UI object. */
	private ImportMapDialog view;
	/** List of mappings. */
	private OrderMap[] maps;

	/**
	 * Private constructor.
	 */
	private ImportMapController() {
	}

	/**
	 * Returns the instance of this class.
	 * @return instance
	 */
	public static synchronized ImportMapController getInstance() {
		// getInstance is synchronized, so concurrent first calls still create one instance.
		if (instance == null) {
			instance = new ImportMapController();
		}
		return instance;
	}

	/**
	 * Sets whether the dialog is visible.
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		// Asking for the current state does nothing, which keeps the event handler from being
		// registered twice.
		if (visible == isVisible()) {
			return;
		}
		// show or dispose
		if (visible) {
			initView();
			view.setVisible(true);
			// register for plugin load events (map changes)
			EventManager.addSwtHandler(ShipPluginReloadEvent.class, this, "update");
		}
		else {
			// The view is cleared and the handler removed, so isVisible turns false and update is
			// not called on a disposed table.
			view.dispose();
			view = null;
			EventManager.removeHandler(ShipPluginReloadEvent.class, this);
		}
	}

	/**
	 * Initialized the UI objects.
	 */
	private void initView() {
		// initialize the UI objects
		view = new ImportMapDialog(MainFrame.getShell(), SWT.SHELL_TRIM);
		SUtility.centerShellRelative(view.getShell(), MainFrame.getShell());
		SGuiUtil.remember(ImportMapDialog.class.getName(), view.getShell());
		view.getTable().clearAll();
		// register event handlers
		Callback.add(view.getShell(), SWT.Close, this, "handleClose");
		Callback.add(view.getTable(), SWT.Selection, this, "handleSelection");
		Callback.add(view.getLoadMapButton(), SWT.Selection, this, "doInstallMap");
		Callback.add(view.getNewMapButton(), SWT.Selection, this, "doNewMap");
		Callback.add(view.getDeleteMapButton(), SWT.Selection, this, "doRemoveMap");
		Callback.add(view.getEditMapButton(), SWT.Selection, this, "doEditMap");
		Callback.add(view.getExportMapButton(), SWT.Selection, this, "doExportMap");
		// initialize the UI objects
		update();
	}

	private void doEditMap() {
		OrderMap thisMap = getSelectedMap();
		if (thisMap == null) {
			return;
		}
		MappingWizard wiz = new MapEditWizard("Edit Order Map Wizard", false, null, thisMap);
		wiz.setVisible(true);
	}

	private OrderMap getSelectedMap() {
		TableItem[] items = view.getTable().getSelection();
		if (items == null || items.length == 0) {
			return null;
		}
		// Only the first selected row is used, and its data is the OrderMap stored by update.
		return (OrderMap)items[0].getData();
	}

	/**
	 * Installs an external map file chosen by the user.
	 */
	private void doInstallMap() {
		SFileDialog sd = new SFileDialog(this.getClass().getName() + ".doInstallMap", view, SWT.OPEN);
		sd.setText("Open External Map");
		sd.setFilterNames(new String[] {"ReadyShipper Map Files"});
		sd.setFilterExtensions(new String[] {"*.rsmap"});
		String fileName = sd.open();
		// A null file name means the dialog was cancelled, and no error is shown.
		if (fileName != null && !OrderMapManager.getInstance().installMap(fileName)) {
			MainFrame.displayErrorDialog("Unable to install the specified file.", false);
		}
	}

	/**
	 * Exports selected map to directory chosen by user.
	 * Copy out map file with given name to target directory.
	 */
	private void doExportMap() {
		String mapName = getSelectedMap().getName();
		// The exported file name is the map name passed through alphaNumeritate plus ".rsmap". The
		// copy expects a file of that same name in the map directory.
		String mapFile = SUtility.alphaNumeritate(mapName) + ".rsmap";

		DirectoryDialog d = new DirectoryDialog(view, SWT.OPEN);
		d.setText("Export Selected Map To Directory");
		d.setMessage("Choose target directory where to save map file");
		String targetDir = d.open();
		if (targetDir != null) {
			File targetFile = new File(targetDir, mapFile);
			// If the target file exists, the user must confirm. Declining stops the export, and
			// accepting lets the copy overwrite the file.
			if (targetFile.exists()) {
				boolean replaceTarget = SStandardDialog.displayConfirmDialog(String.format("File '%s' already exists in target directory do you want to replace it?", targetFile.getName())) == SWT.YES;
				if (!replaceTarget)
					return;
			}
			String sourcePath = OrderMapManager.getInstance().getMapPath();
			try {
				FileUtils.copyFileToDirectory(new File(sourcePath + File.separator + mapFile), new File(targetDir));
				SStandardDialog.displayMessageDialog(String.format("Map '%s' saved successfully to %s", mapName, mapFile), true);
			}
			catch (IOException e) {
				// A failed copy is logged and reported, and the dialog stays open.
				log.error(e, e);
				MainFrame.displayErrorDialog("Unable to copy map to target directory: " + e.getMessage(), false);
			}
		}
	}

	/**
	 * Remove a map from the list.
	 */
	private void doRemoveMap() {
		// get selected map
		TableItem[] items = view.getTable().getSelection();
		if (items == null || items.length == 0) {
			return;
		}
		OrderMap thisMap = (OrderMap)items[0].getData();
		if (thisMap == null) {
			return;
		}
		// The map is deleted only on an explicit YES, and any other answer cancels.
		if (SStandardDialog.displayConfirmDialog("Are you sure you want to delete " + thisMap.getName() + "?") != SWT.YES) {
			return;
		}
		// remove the map
		if (!OrderMapManager.getInstance().deleteMap(thisMap, this)) {
			log.error("Unable to delete map '" + thisMap.getName() + "'.");
			SStandardDialog.displayErrorDialog("The map could not be deleted.");
		}
	}

	/**
	 * Launches the wiz to create a new map.
	 */
	private void doNewMap() {
		MappingWizard wiz = new MapNewWizard("Order Map Wizard", false, null, new OrderMap("unnamed"));
		wiz.setVisible(true);
	}

	/**
	 * Close handler.
	 */
	private void handleClose() {
		setVisible(false);
	}

	/**
	 * Called when selection changes.
	 */
	private void handleSelection() {
		refresh();
	}

	/**
	 * Updates UI with current load map list.
	 * This is the callback for map load events.
	 */
	public void update() {
		// The table is rebuilt from scratch. removeAll also drops the selection, so refresh then
		// disables the selection buttons.
		maps = OrderMapManager.getInstance().getMaps();
		view.getTable().removeAll();
		for (OrderMap map : maps) {
			TableItem item = new TableItem(view.getTable(), 0);
			// Each row keeps its OrderMap as data for getSelectedMap and doRemoveMap.
			item.setText(new String[] {map.getName(), map.getSourceType().toString()});
			item.setData(map);
		}
		// disable delete button
		refresh();
	}

	/**
	 * Called on events to refresh the state of child components.
	 */
	private void refresh() {
		// Delete, Edit and Export are enabled only while a row is selected.
		view.getDeleteMapButton().setEnabled(view.getTable().getSelectionCount() > 0);
		view.getEditMapButton().setEnabled(view.getTable().getSelectionCount() > 0);
		view.getExportMapButton().setEnabled(view.getTable().getSelectionCount() > 0);
	}

	/**
	 * Whether the dialog is displayed.
	 * @return whether the view is visible.
	 */
	public boolean isVisible() {
		// A view that was disposed without going through setVisible(false) also counts as not
		// visible.
		return view != null && !view.isDisposed();
	}
}
