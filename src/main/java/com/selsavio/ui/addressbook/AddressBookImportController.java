/*
 * Drives the address book import dialog: it builds an AddressBookImportShell, fills its format
 * table from the AddressBookMapManager maps and wires the shell's buttons to the do* handlers
 * below. Selecting a row stores that map's name in Preferences, so the same row is selected again
 * whenever the list is rebuilt. While the dialog is visible it listens for AddressBookMapsChanged
 * and rebuilds the list, so maps added or deleted through the wizard or the manager show up at
 * once. Import hands the selected map to an AddressBookImportTask and then closes the dialog.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.ShellController;
import com.selsavio.events.AddressBookMapsChanged;
import com.selsavio.events.EventManager;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class AddressBookImportController extends ShellController
{

	private AddressBookImportShell view;

	public AddressBookImportController(Shell parent)
	{
		super("Address Book Import");
		setParent(parent);
	}

	@Override
	protected void initView()
	{
		view = new AddressBookImportShell(getParent(), SWT.SHELL_TRIM);
		// refreshFormats runs before any callback is attached, so the table is filled and the
		// button states are set from the saved preference first.
		refreshFormats();
		// Handlers are bound by method name as strings, so renaming any do* method breaks the
		// wiring without a compile error.
		Callback.add(view.getImportButton(), SWT.Selection, this,
				"doImportClicked");
		Callback.add(view.getNewMapButon(), SWT.Selection, this,
				"doNewMapClicked");
		Callback.add(view.getEditMapButton(), SWT.Selection, this,
				"doEditMapClicked");
		Callback.add(view.getDeleteMapButton(), SWT.Selection, this,
				"doDeleteMapClicked");
		Callback.add(view.getLoadMapButton(), SWT.Selection, this,
				"doInstallMap");
		Callback.add(view.getAddressBookFormatList(), SWT.Selection, this,
				"doAddressBookFormatSelected");

		setView(view);
	}

	@Override
	public void setVisible(boolean b)
	{
		// The handler is registered only while the dialog is shown and removed on hide, so a
		// hidden dialog does not rebuild a table it is not displaying.
		if (b)
			EventManager.addSwtHandler(AddressBookMapsChanged.class, this, "refreshFormats"); //$NON-NLS-0$
		else
			EventManager.removeHandler(AddressBookMapsChanged.class, this);
		super.setVisible(b);
	}

	public void doAddressBookFormatSelected()
	{
		// With no selected row nothing is saved, but refresh still runs and disables the buttons.
		if (view.getAddressBookFormatList().getSelectionCount() > 0)
		{
			String mapName = getSelectedMap().getName();
			Preferences.put(RegistryKey.ADDRESSBOOK_IMPORT_FORMAT, mapName);
			Logger.getLogger("trace").info("Saved address book format to: " //$NON-NLS-0$ //$NON-NLS-1$
					+ Preferences.get(RegistryKey.ADDRESSBOOK_IMPORT_FORMAT));
		}
		refresh();
	}

	public void doNewMapClicked()
	{
		AddressBookMapWizard wiz = new AddressBookMapWizard(
				"Address Book Map Wizard", false, null, //$NON-NLS-0$
				new AddressBookMap("Unnamed")); //$NON-NLS-0$
		wiz.setVisible(true);
	}

	/**
	 * Needs a selected row; refresh keeps the Edit button disabled when there is none.
	 */
	public void doEditMapClicked()
	{
		AddressBookMapWizard wiz = new AddressBookMapWizard(
				"Address Book Map Wizard", false, null, //$NON-NLS-0$
				getSelectedMap());
		wiz.setVisible(true);
	}

	/**
	 * Needs a selected row; refresh keeps the delete button disabled when there is none.
	 */
	public void doDeleteMapClicked()
	{
		AddressBookMapManager.getInstance().deleteMap(getSelectedMap(), this);
	}

	/**
	 * @return the map selected in the format list
	 */
	private AddressBookMap getSelectedMap()
	{
		// Reads the first selected row, whose data is the map stored by refreshFormats; the table
		// is single-select because it is created without SWT.MULTI, and this throws if nothing is
		// selected.
		return (AddressBookMap) view.getAddressBookFormatList().getSelection()[0]
				.getData();
	}

	public void refreshFormats()
	{
		view.getAddressBookFormatList().removeAll();
		String selectedMap = (String) Preferences.get(RegistryKey.ADDRESSBOOK_IMPORT_FORMAT);

		for (AddressBookMap map : AddressBookMapManager.getInstance().getMaps())
		{
			TableItem item = new TableItem(
					view.getAddressBookFormatList(), SWT.NONE);
			item.setText(new String[]
					{ map.getName(), map.getSourceType().toString() });
			item.setData(map);
			// Example: if the preference holds "Unnamed" and a map with that exact name is listed,
			// its row becomes selected; with no saved value, equals(null) is false and no row is
			// selected.
			if (map.getName().equals(selectedMap))
				view.getAddressBookFormatList().setSelection(item);
		}
		refresh();
	}

	private void refresh()
	{
		// EDIT ENABLED
		view.getEditMapButton().setEnabled(
				view.getAddressBookFormatList().getSelectionCount() > 0);
		// DELETE ENABLED
		view.getDeleteMapButton().setEnabled(
				view.getAddressBookFormatList().getSelectionCount() > 0);
		// IMPORT ENABLED
		view.getImportButton().setEnabled(
				view.getAddressBookFormatList().getSelectionCount() > 0);
	}

	public void doImportClicked()
	{
		// The task runs on this thread, so close() is reached only after the file prompt and
		// parsing have finished.
		AddressBookImportTask addressBookImport = new AddressBookImportTask();
		addressBookImport.addressBookMap = getSelectedMap();
		addressBookImport.run();
		// Dispose of dialog
		close();
	}

	private void doInstallMap()
	{
		SFileDialog sd = new SFileDialog(
				"com.selsavio.ui.addressbook.AddressBookImportController.doInstallMap", view, SWT.OPEN); //$NON-NLS-0$
		sd.setText("Open External Address Book Map");
		sd.setFilterNames(new String[]
				{ "ReadyShipper Address Book Map Files" }); //$NON-NLS-0$
		sd.setFilterExtensions(new String[] //$NON-NLS-0$
				{ "*.rsmap" }); //$NON-NLS-0$ //$NON-NLS-1$
		String fileName = sd.open();

		// A null name means the file dialog was cancelled; a false result from installMap is
		// reported in an error dialog.
		if (fileName != null)
			if (!AddressBookMapManager.getInstance().installMap(fileName))
				MainFrame.displayErrorDialog(
						"Unable to install the specified file.", false);
	}

	@Override
	protected void destroyView()
	{
		// Disposes the shell and clears both references to it.
		view.dispose();
		view = null;
		setView(null);
	}

	@Override
	public void setDefaultViewBounds()
	{
		SUtility.centerShellRelative(view, getParent());
	}
}
