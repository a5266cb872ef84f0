/*
 * Runs the order import dialog. It fills the import type combo with the combo lines of plugin
 * modules that have one, restores the saved type and overwrite choice, and binds each button to a
 * handler method by name. Import and keyed import both go through getAndMemorizeIem, which saves
 * the choices to preferences and hides the dialog before the chosen module runs. While the dialog
 * is shown it listens for plugin reload events and rebuilds the combo. Auto import opens either
 * the module's own configuration or the automation plugin named "Auto Import".
 */
package com.selsavio.ui.importdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.BatchImportThread;
import com.selsavio.data.OrderImporter;
import com.selsavio.events.EventManager;
import com.selsavio.events.ShipPluginReloadEvent;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.mapwizard.MapNewWizard;
import com.selsavio.mapwizard.MappingWizard;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.automation.AutomationManager;
import com.selsavio.plugins.automation.AutomationPlugin;
import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.ui.importmapdialog.ImportMapController;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SStandardDialog;

import org.apache.log4j.Logger;

import java.util.Iterator;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ImportDialogController {
	private static Logger log = Logger.getLogger(ImportDialogController.class);

	private ImportDialogShell view;

	public ImportDialogController(Shell parent, OrdersController invoker) {
		initView(parent);
	}

	private void initView(Shell parent) {
		
		view = new ImportDialogShell(parent, SWT.DIALOG_TRIM);
		// Restores the last overwrite choice, which getAndMemorizeIem stores on each import.
		view.getOverwriteExistingButton().setSelection((Boolean) Preferences.get(RegistryKey.ORDERS_PANEL_OVERWRITE));
		refreshImportTypeCombo();
		updateAutoImportEnabledStatus();
		updateActionsStatus();
		Callback.add(view.getEditMapsButton(), SWT.Selection, this, "doEditMapsClicked");
		Callback.add(view.getNewMapButton(), SWT.Selection, this, "doNewMapClicked");
		Callback.add(view.getKeyedImportButton(), SWT.Selection, this, "doKeyedImportClicked");
		Callback.add(view.getImportButton(), SWT.Selection, this, "doImportClicked");
		Callback.add(view.getAutoImportButton(), SWT.Selection, this, "doAutoImportClicked");
		Callback.add(view.getImportTypeCombo(), SWT.Selection, this, "doImportTypeChanged");
		view.pack(true);
	}

	public void doImportTypeChanged() {
		updateActionsStatus();
	}
	
	private void updateActionsStatus() {
		ImportExportModule m = getImporterModule();
		// Keyed import is offered only when the selected module has no orders browser, which is
		// the case in which doImportClicked runs an OrderImporter.
		view.getKeyedImportButton().setEnabled((m != null && !m.hasImportOrdersBrowser()));
	}

	public void setVisible(boolean b) {
		if (b) {
			// The reload handler is registered only while the dialog is shown and removed when it
			// is hidden, so plugin changes rebuild the combo only for a dialog that is showing.
			EventManager.addSwtHandler(ShipPluginReloadEvent.class, this, "handlePluginReload");
			SUtility.centerShellRelative(view, MainFrame.getShell());
		} else
			EventManager.removeHandler(ShipPluginReloadEvent.class, this);
		view.setVisible(b);
	}
	
	private void doNewMapClicked() {
		MappingWizard wiz = new MapNewWizard("Order Map Wizard", false, null,
				new OrderMap("unnamed"));
		wiz.setVisible(true);
	}

	private void doEditMapsClicked() {
		ImportMapController.getInstance().setVisible(true);
	}

	public void handlePluginReload() {
		if (view == null || view.isDisposed())
			return;
		else
			refreshImportTypeCombo();

	}

	/** Populate the Import Combo* */
	private void refreshImportTypeCombo() {
		// The saved type decides which entry starts selected: when an added line equals it, that
		// newest item is selected. If nothing matched, the first item is chosen, and an empty
		// combo is disabled.
		String option = (String) Preferences
				.get(RegistryKey.ORDERS_PANEL_IMPORT_TYPE);
		view.getImportTypeCombo().removeAll();

		Iterator<Plugin> pi = PluginManager.importExportModuleIterator();

		while (pi.hasNext()) {
			ImportExportModule iem = (ImportExportModule) pi.next();
			
			if (!iem.hasImporterComboLine())
				continue;

			String line = iem.getParserComboLine();
			view.getImportTypeCombo().add(line);

			if (option.equals(line))
				view.getImportTypeCombo().select(
						view.getImportTypeCombo().getItemCount() - 1);
		}
		view.getImportTypeCombo().setEnabled(
				view.getImportTypeCombo().getItemCount() != 0);

		if (view.getImportTypeCombo().getSelectionIndex() == -1)
			view.getImportTypeCombo().select(0);

	}

	private void doCancelClicked() {
		setVisible(false);
	}

	private void doImportClicked() {
		ImportExportModule m = getAndMemorizeIem();
		if (m == null)
			return;
		// Modules with an orders browser handle import themselves, so no OrderImporter or progress
		// dialog is created for them.
		if (m.hasImportOrdersBrowser()) {
			m.openImportOrdersBrowser();
			return;
		}
		OrderImporter oi = m.getOrderImporter();
		if (oi == null)
			return;
		// If startImport returns false, the importer is disposed here. On success, disposal is
		// left to the Callback passed to BatchImportThread.
		if (!oi.startImport(false)) {
			oi.dispose();
			return;
		}
		SProgressDialog sd = new SProgressDialog(oi.getName() + " Import",
				new BatchImportThread(oi, view.getOverwriteExistingButton()
						.getSelection(), new Callback(oi, "dispose")));
		sd.setParent(MainFrame.getShell());
		sd.execute(100, null);
	}

	private void updateAutoImportEnabledStatus() {
		view.getAutoImportButton().setEnabled(findAutoImportPlugin() != null);
	}
	
	private void doAutoImportClicked() {
		ImportExportModule importer = getImporterModule();
		// The selected module is read from the combo before the shell is closed.
		view.close();
		
		if (importer != null && importer.hasAutoImportSupport()) {
			importer.openAutoImportConfiguration();
		} else {
			openAutoImportPluginConfiguration();
		}
		
	}

	private void openAutoImportPluginConfiguration() {
		AutomationPlugin autoImportPlugin = findAutoImportPlugin();
		if (autoImportPlugin != null) {
			autoImportPlugin.displaySwtConfigWindow(MainFrame.getShell());
		}
	}

	private AutomationPlugin findAutoImportPlugin() {
		AutomationPlugin autoImportPlugin = null;
		for (AutomationPlugin plugin : AutomationManager.getAutomationPlugins()) {
			// Matches the exact name "Auto Import" and takes the first match. Putting the constant
			// first means a plugin with a null name does not throw.
			if ("Auto Import".equals(plugin.getName())) {
				autoImportPlugin = plugin;
				break;
			}
		}
		return autoImportPlugin;
	}
	
	public void doKeyedImportClicked() {
		ImportExportModule m = getAndMemorizeIem();
		if (m == null)
			return;
		
		OrderImporter oi = m.getOrderImporter();
		if (oi == null)
			return;
		
		new KeyedOrderImportDriver(oi,
				view.getOverwriteExistingButton().getSelection()).open();
	}

	/** Returns the selected importer name **/
	private String getImporter() {
		int index = view.getImportTypeCombo().getSelectionIndex();
		// -1 means nothing is selected, as with an empty combo.
		if (index == -1)
			return null;

		String importer = view.getImportTypeCombo().getItem(index);
		return importer;
	}

	public ImportExportModule getImporterModule() {
		String importer = getImporter();

		if (importer == null)
			return null;
		
		return findModuleByName(importer);
	}

	/*
	 * Returns the selected importer, memorizes it and hides the dialog.
	 */
	private ImportExportModule getAndMemorizeIem() {
		ImportExportModule m = getImporterModule();

		// With no selection this shows an error and stops before any preference is changed or the
		// dialog is hidden.
		if (m == null) {
			SStandardDialog.displayErrorDialog("No import map was selected.",
					true);
			return null;
		}

		Boolean overwrite = view.getOverwriteExistingButton().getSelection();
		Preferences.put(RegistryKey.ORDERS_PANEL_OVERWRITE, overwrite);
		Preferences.put(RegistryKey.ORDERS_PANEL_IMPORT_TYPE, m
				.getParserComboLine());
		// Hides the dialog rather than disposing it, and through setVisible this also removes the
		// plugin reload handler.
		setVisible(false);
		return m;
	}

	private ImportExportModule findModuleByName(String importer) {
		ImportExportModule module = null;
		
		Iterator<Plugin> pi = PluginManager.importExportModuleIterator();
		
		while (pi.hasNext()) {
			ImportExportModule iem = (ImportExportModule) pi.next();
			if (!iem.hasImporterComboLine()) {
				continue;
			}
			String line = iem.getParserComboLine();
			if (line.equals(importer)) {
				module = iem;
				break;
			}
		}

		// Unlike FindImportModuleByTypeCommand, a name that matches no module raises
		// AssertionError instead of returning null. This happens, for example, if the module list
		// changed after the combo was filled.
		if (module == null) {
			throw new AssertionError("Import module disappeared.");
		}
		
		return module;
	}

}
