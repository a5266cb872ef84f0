/*
 * Singleton controller for the window that lists saved CSV export maps. initView builds an
 * ExportTrackingMapDialog, fills its list from ExportCsvMap.findAllMapNames and binds widget
 * events to handler methods by name. Edit loads the selected map and hands it to
 * ExportTrackingSettingsController, new opens that controller, and delete removes the map file
 * after a confirmation. The edit and delete buttons stay disabled until a row is selected, because
 * both handlers read the selection index.
 */
package com.selsavio.ui.exportcsv;

import com.selsavio.base.MainFrame;
import com.selsavio.controllers.ShellController;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.events.ShipPluginReloadEvent;
import com.selsavio.tablestorage.ExportCsvMap;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.IOException;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.List;

public class ExportCsvMapDialogController extends ShellController {

    private static Logger log = Logger.getLogger(ExportCsvMapDialogController.class);
    private static ExportCsvMapDialogController instance;

    private ExportTrackingMapDialog view;

    private ExportCsvMapDialogController() {
        super("com.selsavio.ui.exporttrackingsetting.ExportTrackingMapDialogController");
    }

    public static synchronized ExportCsvMapDialogController getInstance() {
        if (instance == null) instance = new ExportCsvMapDialogController();
        return instance;
    }

    @Override
    protected void initView() {
		view = new ExportTrackingMapDialog(MainFrame.getShell(), SWT.SHELL_TRIM);
        update();

        // Callback binds each event to the method whose name is given as a string, so renaming any
        // handler below needs the matching string changed too.
        Callback.add(view.getShell(), SWT.Close, this, "handleClose");
        Callback.add(view.getList(), SWT.Selection, this, "handleSelection");
        Callback.add(view.getNewMapButton(), SWT.Selection, this, "doNewMap");
        Callback.add(view.getDeleteMapButton(), SWT.Selection, this, "doRemoveMap");
        Callback.add(view.getEditMapButton(), SWT.Selection, this, "doEditMap");

        // Registers update for ShipPluginReloadEvent; destroyView removes this handler before
        // nulling view, which update dereferences.
        EventManager.addSwtHandler(ShipPluginReloadEvent.class, this, "update");

        setView(view);
    }

    @Override
    protected void destroyView() {
        EventManager.removeHandler(ShipPluginReloadEvent.class, this);
        view.dispose();
        view = null;
        setView(view);
    }

    private void doEditMap() {
        ExportTrackingSettingsController exTackingSettings = ExportTrackingSettingsController.getInstance();
        // getSelectionIndex is -1 when nothing is selected, and getItem rejects that index;
        // refresh keeps this button disabled in that case.
        String selectedFile = view.getList().getItem(view.getList().getSelectionIndex());

        try {
            ExportCsvMap map = ExportCsvMap.loadExportMap(selectedFile);
            // setVisible comes before getSettingsDialog because that dialog field is only assigned
            // in the settings controller's initView.
            exTackingSettings.setVisible(true);
            exTackingSettings.getSettingsDialog().setMap(map);
        } catch (IOException e) {
            exTackingSettings.setVisible(false);
            MainFrame.displayErrorDialog("Unable to load the selected map.", false);
        }
    }

    private void doRemoveMap() {
        String selectedFile = view.getList().getItem(view.getList().getSelectionIndex());
        // Maps are stored as <name>.rsmap in the map folder, so "Daily" becomes
        // <mapFolder>/Daily.rsmap; a name with no matching file is ignored without a prompt.
        File file = new File(ExportCsvMap.getMapFolder() + File.separator + selectedFile + ".rsmap");
        if (file.exists()) {
            int answer = SStandardDialog.displayConfirmDialog("Are you sure you want delete the selected map from your map list?");
            if (answer == SWT.YES) {
            	file.delete();
                // Rebuilds the list now that the file is gone; the reload event then tells other
                // listeners that the set of maps changed.
                refreshList();
                refresh();
                EventManager.sendEvent(new PluginReloadEvent(this));
            }
        }
    }

    private void doNewMap() {
        ExportTrackingSettingsController.getInstance().setVisible(true);
    }

    private void handleClose() {
        setVisible(false);
    }

    private void handleSelection() {
        refresh();
    }

    public void update() {
        List list = view.getList();
        // Clearing and refilling makes the list mirror the map files; this also drops the
        // selection, so refresh below disables edit and delete.
        if (list.getItems().length > 0) list.removeAll();
        for (String mapName : ExportCsvMap.findAllMapNames()) {
            list.add(mapName);
        }
        refresh();
    }

    private void refresh() {
        view.getDeleteMapButton().setEnabled(view.getList().getSelectionCount() > 0);
        view.getEditMapButton().setEnabled(view.getList().getSelectionCount() > 0);
    }

    public void refreshList() {
    	// Skips the rebuild while this dialog is hidden, for example when a map is saved from the
    	// settings window while this list is not on screen.
    	if(!isVisible() )
    		return ;
    	update();
    }
    
    public ExportTrackingMapDialog getExportTrackingView()
    {
    	return view;
    }
}
