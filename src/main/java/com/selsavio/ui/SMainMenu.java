/*
 * Builds and maintains the SWT menu bar of the main shell: File, View, Modules, an optional
 * Developer menu and Help, plus entries supplied by loaded plugins. Menu items are wired with
 * Callback.add by method name, so every handler here is bound through a string that must match a
 * method name exactly, private or not. Most order actions ask the WindowManager for the best
 * controller implementing a capability interface, and both the item's enabled state and the click
 * handler consult that controller's can... method. Enabled states are refreshed on shell
 * activation, on page changes and on per-capability change events, while a plugin reload disposes
 * the top-level items and rebuilds the whole bar. All EventManager handlers for this instance are
 * removed when the menu bar is disposed.
 */
package com.selsavio.ui;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.base.WindowManager;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.IEnableAddBox;
import com.selsavio.controllers.IEnableArchive;
import com.selsavio.controllers.IEnableDelete;
import com.selsavio.controllers.IEnableDontShipOrder;
import com.selsavio.controllers.IEnableExportPdf;
import com.selsavio.controllers.IEnableIdentifyAndRemoveBox;
import com.selsavio.controllers.IEnablePrint;
import com.selsavio.controllers.IEnableSelectNextOrder;
import com.selsavio.controllers.IEnableSelectPreviousOrder;
import com.selsavio.controllers.IEnableShipOrder;
import com.selsavio.controllers.IEnableUnarchive;
import com.selsavio.controllers.IEnableUseScale;
import com.selsavio.controllers.IEnableViewOptions;
import com.selsavio.controllers.IEnableVoid;
import com.selsavio.controllers.ShellController;
import com.selsavio.controllers.ViewController;
import com.selsavio.data.ItemDataList;
import com.selsavio.data.ItemDataTable;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.EventManager;
import com.selsavio.events.PageChangeEvent;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.events.ViewToggledEvent;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.localization.Locale;
import com.selsavio.orders.Order;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.PluginMenu;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.plugins.scripting.RecipeDialogController;
import com.selsavio.printing.PrinterSetup;
import com.selsavio.registration.KeyHandler;
import com.selsavio.tablestorage.CustomMapCSVExporter;
import com.selsavio.tablestorage.ExportCsvMap;
import com.selsavio.tablestorage.ProductCSVExporter;
import com.selsavio.ui.about.AboutController;
import com.selsavio.ui.createorder.CreateOrderController;
import com.selsavio.ui.diagnostic.DiagnosticController;
import com.selsavio.ui.exportcsv.ExportCsvMapDialogController;
import com.selsavio.ui.importdialog.ImportDialogController;
import com.selsavio.ui.importmapdialog.ImportMapController;
import com.selsavio.ui.keyedimportdialog.KeyedImportController;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.ui.plugins.PluginsController;
import com.selsavio.updater.Updater;
import com.selsavio.util.DBString;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Owns one menu bar for the shell given to the constructor and keeps fields only for the items
 * whose enabled state, selection or label changes after creation; items built as locals keep the
 * state they were created with.
 */
public class SMainMenu {

    /**
     * Shared by all instances; used for a missing CSV map folder and for update failures.
     */
    private static Logger log = Logger.getLogger(SMainMenu.class);

    /**
     * Parent shell for every drop-down Menu built here and for Swing plugin menus wrapped by
     * SMenuWrapper.
     */
    private final Shell shell;

    /**
     * Created as an SWT.BAR menu in the constructor; every refresh method returns early while it
     * is null or disposed, so events that arrive after teardown do nothing.
     */
    private Menu menuBar;

    private Menu fileMenu;

    private MenuItem closeWindowItem;

    /**
     * Check item whose selection is the inverse of the noAutoPrint preference, both when built and
     * when toggled.
     */
    private MenuItem printAuto;

    private Menu autoMenu;

    private Menu modulesMenu;

    private Menu helpMenu;

    private Menu viewMenu;

    /**
     * Set only from the Developer menu's check item through devKeepPages; it starts false and
     * stays false unless a developer build toggles it.
     */
    public static boolean keepPages = false;

    private MenuItem viewShowInspector; // toggles "Hide Inspector" or "Show Inspector"

    private MenuItem diagnosticConsole;

    private MenuItem viewOptions;

    private MenuItem viewMessageConsole;

    /**
     * Check item enabled by refresh only while the shipping orders page is shown; its selection is
     * stored to the ORDERS_PANEL_DISPLAY_ARCHIVED preference.
     */
    private MenuItem viewArchived;

    private MenuItem viewShowCreateOrder; // toggles "Hide Make A Label" or "Show Make A Label"

    private MenuItem removeBoxItem;

    private MenuItem addBoxItem;

    private MenuItem archiveItem;

    /**
     * The "Selected" child of the Archive Order cascade; refreshArchive drives this item, not the
     * cascade, so "All Shipped" stays reachable.
     */
    private MenuItem selectedArchiveOrders;

    private MenuItem unarchiveItem;

    private MenuItem orderVoidItem;

    private MenuItem orderDeleteItem;

    private MenuItem nextItem;

    private MenuItem previousItem;

    private MenuItem shipOrderItem;

    private MenuItem dontShipOrderItem;

    private MenuItem printItem;

    private MenuItem exportPdfItem;

    private MenuItem useScaleItem;

    /**
     * Enabled or disabled by refreshKeyedImport from the current importer module; left as created
     * while plugins are not loaded.
     */
    private MenuItem keyedImportItem;

    /**
     * The bar is created and installed on the shell before init, because init hangs every cascade
     * on menuBar and ends with refresh, which reads the item fields. Event handlers are registered
     * only after init, so any event that calls a refresh method finds the fields already assigned.
     */
    public SMainMenu(Shell shell_) {
        shell = shell_;
        menuBar = new Menu(shell_, SWT.BAR);

        shell_.setMenuBar(menuBar);
        init();

        // A plugin reload rebuilds everything through reinit, because the File, Modules and Help
        // menus hold items that addPluginMenus takes from the loaded plugins.
        EventManager.addSwtHandler(PluginReloadEvent.class, this, "reinit");
        EventManager.addSwtHandler(PageChangeEvent.class, this, "refresh");
        // Each capability change event maps to a refresh method that updates a single item, so a
        // controller changing one ability does not trigger the full refresh pass.
        EventManager.addSwtHandler(IEnableAddBox.CanAddBoxChangeEvent.class, this,
                "refreshAddBox");
        EventManager.addSwtHandler(IEnableIdentifyAndRemoveBox.CanRemoveBoxChangeEvent.class, this,
                "refreshRemoveBox");
        EventManager.addSwtHandler(IEnableArchive.CanArchiveOrderChangeEvent.class,
                this, "refreshArchive");
        EventManager.addSwtHandler(IEnableUnarchive.CanUnarchiveOrderChangeEvent.class,
                this, "refreshUnarchive");
        EventManager.addSwtHandler(IEnableVoid.CanVoidOrderChangeEvent.class, this,
                "refreshVoid");
        EventManager.addSwtHandler(IEnableDelete.CanDeleteOrderChangeEvent.class, this,
                "refreshDelete");
        EventManager.addSwtHandler(IEnableSelectNextOrder.CanSelectNextOrderChangeEvent.class, this,
                "refreshSelectNextOrder");
        EventManager.addSwtHandler(IEnableSelectPreviousOrder.CanSelectPreviousOrderChangeEvent.class, this,
                "refreshSelectPreviousOrder");
        EventManager.addSwtHandler(IEnableUseScale.CanUseScaleChangeEvent.class, this,
                "refreshCanUseScale");
        EventManager.addSwtHandler(IEnableShipOrder.CanShipOrderChangeEvent.class, this,
                "refreshCanShipOrder");
        EventManager.addSwtHandler(IEnableDontShipOrder.CanDontShipOrderChangeEvent.class, this,
                "refreshCanDontShipOrder");
        EventManager.addSwtHandler(IEnablePrint.CanPrintChangeEvent.class, this,
                "refreshCanPrint");
        EventManager.addSwtHandler(IEnableExportPdf.CanExportPdfChangeEvent.class, this,
                "refreshCanExportPdf");

        //update states on activation
        Callback.add(shell, SWT.Activate, this, "refresh");

        // Disposal of the bar unregisters every EventManager handler owned by this object, so
        // later events no longer reach methods whose items are gone.
        Callback.add(menuBar, SWT.Dispose, this, "dispose");
    }

    /**
     * Reached only reflectively through the Dispose callback set up in the constructor.
     */
    private void dispose() {
        EventManager.removeHandlers(this);
    }


    /**
     * Full pass used on shell activation, page changes and the end of init. It alone also stops
     * during application shutdown; the per-item refresh methods check only the menu bar.
     */
    public void refresh() {
        if (this.menuBar == null || this.menuBar.isDisposed() || Application.inShutDownState()) {
            return;
        }

        // Close Window is enabled only when a best ShellController exists and reports itself
        // closable; with no controller the item is disabled.
        ShellController sc = (ShellController)WindowManager.getInstance().getBestController(ShellController.class);
        closeWindowItem.setEnabled(sc != null && sc.isClosable());

        // View Options uses a scan over all controllers rather than the single best controller,
        // see getIEnableViewOptions.
        IEnableViewOptions vc = getIEnableViewOptions();
        viewOptions.setEnabled(vc != null && vc.canShowViewOptions());

        // Display Archived Orders applies only to the shipping orders page and is greyed out on
        // every other page, keeping its checked state.
        viewArchived.setEnabled(PageComposite.getPage() == PageComposite.Page.SHIPPING_ORDERS);

        refreshAddBox();
        refreshRemoveBox();
        refreshArchive();
        refreshUnarchive();
        refreshVoid();
        refreshDelete();
        refreshSelectNextOrder();
        refreshSelectPreviousOrder();
        refreshCanShipOrder();
        refreshCanDontShipOrder();
        refreshCanPrint();
        refreshCanExportPdf();
        refreshCanUseScale();
        refreshKeyedImport();
    }


    /**
     * Sets the "Keyed Import" menu item state to enabled/disabled.
     */
    public void refreshKeyedImport() {
        // A throwaway ImportDialogController is built only to ask which importer module is active.
        // The item is enabled when a module exists and it has no import-orders browser of its own;
        // with no module it is disabled. While plugins are not yet loaded the method returns
        // without touching the item, which keeps whatever state it had.
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }
        if (!PluginManager.getInstance().isLoaded()) {
            return;
        }

        ImportDialogController dlg = new ImportDialogController(
                MainFrame.getShell(), OrdersController.getInstance());
        ImportExportModule m = dlg.getImporterModule();

        keyedImportItem.setEnabled(m != null && !m.hasImportOrdersBrowser());
    }


    /**
     * Same pattern as the refresh methods below: guard on the bar, fetch the best controller for
     * one capability, and enable the item only when a controller exists and its can... check is
     * true, otherwise disable it.
     */
    public void refreshRemoveBox() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableIdentifyAndRemoveBox boxController = this.getIEnableIdentifyAndRemoveBoxController();
        this.removeBoxItem.setEnabled(boxController != null && boxController.canRemoveBox());
    }


    public void refreshAddBox() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableAddBox addBoxController = this.getIEnableAddBoxController();
        this.addBoxItem.setEnabled(addBoxController != null && addBoxController.canAddBox());
    }


    /**
     * Only the "Selected" child follows canArchiveOrder; the Archive Order cascade and its "All
     * Shipped" child are never disabled here.
     */
    public void refreshArchive() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableArchive vc = getIEnableArchiveController();
        this.selectedArchiveOrders.setEnabled(vc != null && vc.canArchiveOrder());
    }

    /**
     * Enabled only when a best unarchive controller exists and reports canUnarchiveOrder.
     */
    public void refreshUnarchive() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableUnarchive vc = this.getIEnableUnarchiveController();
        this.unarchiveItem.setEnabled(vc != null && vc.canUnarchiveOrder());
    }

    public void refreshVoid() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableVoid vc = this.getIEnableVoidController();
        this.orderVoidItem.setEnabled(vc != null && vc.canVoidOrder());

    }

    public void refreshDelete() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableDelete vc = this.getIEnableDeleteController();
        this.orderDeleteItem.setEnabled(vc != null && vc.canDeleteOrder());

    }

    /**
     * Enabled only when a best next-order controller exists and reports that a next order can be
     * selected; the Ctrl/Command+Right accelerator follows the same state.
     */
    public void refreshSelectNextOrder() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableSelectNextOrder vc = this.getIEnableSelectNextOrder();
        this.nextItem.setEnabled(vc != null && vc.canSelectNextOrder());
    }

    public void refreshSelectPreviousOrder() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableSelectPreviousOrder vc = this.getIEnableSelectPreviousOrder();
        this.previousItem.setEnabled(vc != null && vc.canSelectPreviousOrder());
    }

    public void refreshCanUseScale() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        // Uses the generic getController lookup with a cast; the result is the same best
        // controller a typed helper would return.
        IEnableUseScale vc = (IEnableUseScale)this.getController(IEnableUseScale.class);
        this.useScaleItem.setEnabled(vc != null && vc.canUseScale());
    }

    /**
     * Drives the F10 Ship Order item from the best ship-order controller.
     */
    public void refreshCanShipOrder() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableShipOrder vc = this.getIEnableShipOrder();
        this.shipOrderItem.setEnabled(vc != null && vc.canShipOrder());
    }

    public void refreshCanDontShipOrder() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableDontShipOrder vc = this.getIEnableDontShipOrder();
        this.dontShipOrderItem.setEnabled(vc != null && vc.canDontShipOrder());
    }

    /**
     * Drives Export PDF from the best PDF-export controller; doExportPdf repeats the same check at
     * click time.
     */
    public void refreshCanExportPdf() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnableExportPdf vc = this.getIEnableExportPdf();
        this.exportPdfItem.setEnabled(vc != null && vc.canExportPdf());
    }

    public void refreshCanPrint() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        IEnablePrint vc = this.getIEnablePrint();
        this.printItem.setEnabled(vc != null && vc.canPrint());
    }


    /**
     * Tears down every top-level item while shell redraw is suspended, then rebuilds all menus
     * through init. Redraw is switched back on afterwards and a repaint of the main frame is
     * queued asynchronously, so the new bar is painted after the rebuild has finished.
     */
    public void reinit() {
        if (this.menuBar != null) {
            MainFrame.getShell().setRedraw(false);
            MenuItem[] menuItems = this.menuBar.getItems();
            for (int i = 0; i < menuItems.length; i++) {
                menuItems[i].dispose();
            }
        }
        init();

        MainFrame.getShell().setRedraw(true);
        SwtThread.asyncExec(new Callback(MainFrame.getInstance(), "redraw"));
    }

    /**
     * The call order fixes the left-to-right order of the bar: File, View, Modules, Developer only
     * when Application.developer is set, then Help. Accelerators are adjusted once every item
     * exists, and refresh runs last so each stateful item starts with the right enabled state.
     */
    private void init() {
        this.initFileMenu();
        this.initViewMenu();
        this.initModulesMenu();
        if (Application.developer) {
            this.initDeveloperMenu();
        }
        this.initHelpMenu();

        Native.fixMenuAccelerators(this.menuBar);

        this.refresh();
    }

    /**
     * Adds the plugin menus for one location to parent. It first gathers every plugin's ad
     * descriptor across all locations, then, for each plugin menu whose location matches, keeps
     * the ads whose appliesTo matches that plugin's debug name. Swing menus are wrapped in an
     * SMenuWrapper without ads; SWT menus bind themselves to parent with the filtered ads.
     * Example: a plugin with menus at the import location and the help location gains only the
     * import entry when called for the import location. Nothing is added until the PluginManager
     * is loaded.
     */
    private void addPluginMenus(Menu parent, int location) {
        if (!PluginManager.getInstance().isLoaded()) {
            return;
        }
        // First compile the blatant ad items.
        ArrayList<Plugin.MenuDescriptor> adMenus = new ArrayList<Plugin.MenuDescriptor>();
        // The ad list is built from all plugins regardless of location, so one plugin's ad
        // descriptor can attach to another plugin's menu whenever its appliesTo matches that
        // plugin's name.
        for (Plugin p : PluginManager.getAllPlugins()) {
            Plugin.MenuDescriptor item = p.getBlatantAdMenuItem();
            if (item != null) {
                adMenus.add(item);
            }
        }

        // Now, add 'normal' menus along with appropriate AdMenu items.
        for (Plugin p : PluginManager.getAllPlugins()) {
            if (p.hasMenuItems()) {
                PluginMenu[] pm = p.getMenuItems();
                for (int i = 0; i < pm.length; i++) {
                    if (pm[i].getLocation() == location) {
                        ArrayList<Plugin.MenuDescriptor> applicableAdMenus = new ArrayList<Plugin.MenuDescriptor>();
                        for (Plugin.MenuDescriptor desc : adMenus) {
                            // Matching uses SUtility.stringMatch against the plugin's debug name,
                            // so the ad list is rebuilt per menu and can differ between plugins.
                            if (SUtility.stringMatch(p.getDebugName(), desc.appliesTo)) {
                                applicableAdMenus.add(desc);
                            }
                        }

                        // Swing-based menus cannot be bound directly into an SWT menu, so they go
                        // through SMenuWrapper with the shell as owner; only SWT menus receive the
                        // ad list.
                        if (!pm[i].isSWT()) {
                            new SMenuWrapper(shell, parent, pm[i].getSwingMenu());
                        } else {
                            pm[i].bind(parent, applicableAdMenus);
                        }
                    }
                }
            }
        }
    }


    /**
     * Adds one export submenu per file in the CSV map folder, named by the text before the first
     * dot: "Orders.v2.csv" becomes "Orders", and a file named "README" without a dot is skipped.
     * When the folder is missing or not a directory an error is logged and no map submenus are
     * added, though the caller has already added "Standard".
     */
    public void addExportCsvMenus(Menu parent) {
        File mapFolder = ExportCsvMap.getMapFolder();
        if (!mapFolder.exists() || !mapFolder.isDirectory()) {
            log.error("Missing exMap folder.");
            return;
        }
        String[] mapList = mapFolder.list();
        for (int step = 0; step < mapList.length; step++) {
            int dot = mapList[step].indexOf(".");
            if (dot < 0) {
                continue;
            }
            String mapHeader = mapList[step].substring(0, dot);
            initExportCsvSubMenu(parent, mapHeader);
        }
    }

    /**
     * Lets a developer pick a folder, starting at the current library folder. Cancelling returns
     * null and changes nothing; the chosen path is stored as the library folder preference only if
     * it exists and is a directory, using its absolute form.
     */
    private void setNewLibraryLocation(Event event) {
        DirectoryDialog directoryDialog = new DirectoryDialog(MainFrame.getShell());
        directoryDialog.setMessage("Choose New ReadyShipper Library Location Folder");
        directoryDialog.setFilterPath(Application.getLibraryFolder());
        String fileName = directoryDialog.open();
        if (fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (file.exists() && file.isDirectory()) {
            Application.setLibraryFolderPreference(file.getAbsolutePath());
        }
    }

    /**
     * Copies the check item's new selection into the static keepPages flag; the widget comes from
     * the SWT selection event.
     */
    private void devKeepPages(Event event) {
        keepPages = ((MenuItem)event.widget).getSelection();
    }

    /**
     * Developer action run on a new background thread. It looks up a fixed shipping plugin by id,
     * finds a public printURC method taking a DBString by reflection, and invokes it with the
     * shipping zip of each order currently selected in the orders view. Reflection errors are
     * printed to standard error rather than shown to the user.
     */
    private void devPrintRoutingCodes() {
        new Thread() {
            public void run() {
                Plugin p = PluginManager.getPluginById("WorldShip Shipping Module V1");

                ShippingModule shippingModule = (ShippingModule)p;
                Method m = null;
                try {
                    m = shippingModule.getClass().getMethod("printURC", new Class[] { DBString.class });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Selected orders come as primary keys from the OrdersController and are resolved
                // one by one through the shared OrderBuffer.
                long[] oc = OrdersController.getInstance().getSelectedOrderPKs();
                OrderBuffer buffer = OrderBuffer.getInstance();
                for (long id : oc) {
                    Order o = buffer.getOrderByPK(id);
                    DBString zip = o.getShippingAddress().getZip();

                    try {
                        m.invoke(shippingModule, new Object[] { zip });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * After random weights are written into the item list, the table model is told that all data
     * changed so views showing it reload their rows.
     */
    private void devRandomWeights() {
        ItemDataList.getInstance().devAddRandomWeights();
        ItemDataTable.getInstance().fireTableDataChanged();
    }

    /**
     * The pool size comes from the Integer stored as widget data on the chosen item, 1, 2 or 3 as
     * set in initDeveloperMenu.
     */
    private void devSetPoolSize(Event event) {
        PDFSaver.devOverrideSetPoolSize((Integer)event.widget.getData());
    }

    /**
     * The About window is shown asynchronously on the SWT thread instead of inside the menu
     * selection callback.
     */
    private void doAbout() {
        SwtThread.asyncExec(new Runnable() {

            @Override
            public void run() {
                AboutController.getInstance().setVisible(true);
            }

        });
    }

    /**
     * The selection event is passed on to the main frame, which makes the quit decision.
     */
    private void doExit(Event event) {
        MainFrame.getInstance().maybeQuit(event);
    }

    /**
     * mapName is the submenu label, "Standard" or a map file prefix; the exporter resolves the map
     * from that name.
     */
    private void doExportUnarchived(String mapName) {
        CustomMapCSVExporter.exportUnarchived(mapName);
    }

    private void doExportSelected(String mapName) {
        CustomMapCSVExporter.doExportSelected(mapName);
    }

    private void doExportShipped(String mapName) {
        CustomMapCSVExporter.doExportShipped(mapName);
    }

    /**
     * Any exception from the product exporter is reported with the same localized "no product to
     * export" error dialog, whatever its cause.
     */
    private void doExportProductTable() {
        try {
            ProductCSVExporter.export();
        } catch (Exception e) {
            MainFrame.displayErrorDialog(Locale.getString("NO_PRODUCT_TO_EXPORT"), true);
        }
    }

    /**
     * SwingUtilities.invokeLater only calls run on the Swing event thread; the Thread object
     * passed in is used as a Runnable and is never started as a separate thread.
     */
    private void doGetDemos() {
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                Native.openURL("http://www.shipvendor.example/demo.html");
            }
        });
    }

    private void doGetSupplies() {
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                Native.openURL("http://www.shipvendor.example/store/page4.html");
            }
        });
    }

    /**
     * Express edition licenses open a different support page from all other editions.
     */
    private void doGetSupport() {
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                Native.openURL(KeyHandler.getInstance().isExpressEdition() ? "http://www.express1.com"
                        : "http://www.shipvendor.example/support.html");
            }
        });
    }

    /**
     * The capability is checked again at click time rather than relying on the item's enabled
     * state, so a stale state or a missing controller does nothing.
     */
    private void doPrint() {
        IEnablePrint vc = this.getIEnablePrint();
        if (vc == null || !vc.canPrint()) {
            return;
        }

        vc.doPrint();
    }

    private void doExportPdf() {
        IEnableExportPdf vc = this.getIEnableExportPdf();
        if (vc == null || !vc.canExportPdf()) {
            return;
        }

        vc.doExportPdf();
    }

    /**
     * The printer setup dialog is opened asynchronously on the SWT thread.
     */
    private void doPrintSetup() {
        SwtThread.asyncExec(new Runnable() {
            public void run() {
                PrinterSetup.showDialog();
            }
        });
    }

    /**
     * Marks the update check as not coming from startup before asking the Updater to check and
     * apply updates on the Swing event thread; any exception is only logged.
     */
    private void doSoftwareUpdate() {
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                try {
                    Updater.calledByStartup = false;
                    Updater.getInstance().checkForAndPerformUpdates();
                } catch (Exception e) {
                    log.error(e, e);
                }
            }
        });
    }

    /**
     * After confirmation the application is brought to an almost-quit state, and only in the done
     * callback is the key reset, a message shown and the JVM ended with status 0, so the reset
     * never happens while the application is still running normally.
     */
    private void doResetLicense() {
        String msg = "ReadyShipper is about to shut down and discard your license key information. "
                + "You will have to enter an active license key upon the next startup.\n\n"
                + "Are you sure you want to continue?";
        // Only an explicit SWT.NO cancels; any other result from the confirm dialog proceeds to
        // the reset.
        if (SStandardDialog.displayConfirmDialog(msg) == SWT.NO) {
            return;
        }

        Application.almostQuit(new DoneMethod() {

            @Override
            public void done() {
                KeyHandler.getInstance().resetKey();
                String msg = "License key has been reset. Please restart ReadyShipper.";
                SStandardDialog.displayMessageDialog(msg, true);
                System.exit(0);
            }
        });
    }

    /**
     * A new FeedbackDialog is opened on this menu's shell each time the item is chosen.
     */
    private void doSubmitFeedback() {
        new FeedbackDialog(shell).open();
    }

    /**
     * Built only when Application.developer is set. The pool size entries carry their number as
     * widget data for devSetPoolSize, and Clear Order Cache calls a method on the OrderBuffer
     * singleton directly rather than a method of this class.
     */
    private void initDeveloperMenu() {
        MenuItem devItem = new MenuItem(menuBar, SWT.CASCADE);
        devItem.setText("&Developer");
        Menu devMenu = new Menu(shell, SWT.DROP_DOWN);
        devItem.setMenu(devMenu);

        MenuItem rndWeights = new MenuItem(devMenu, SWT.PUSH);
        rndWeights.setText("Fill in Random Weights");
        Callback.add(rndWeights, SWT.Selection, this, "devRandomWeights");

        MenuItem poolSize = new MenuItem(devMenu, SWT.CASCADE);
        poolSize.setText("Print/PDF Pool Size");
        Menu poolSizeMenu = new Menu(shell, SWT.DROP_DOWN);
        poolSize.setMenu(poolSizeMenu);

        MenuItem p1 = new MenuItem(poolSizeMenu, SWT.PUSH);
        p1.setText("1");
        // The integer is autoboxed to an Integer, which devSetPoolSize casts back when the item is
        // chosen.
        p1.setData(1);
        Callback.add(p1, SWT.Selection, this, "devSetPoolSize");

        MenuItem p2 = new MenuItem(poolSizeMenu, SWT.PUSH);
        p2.setText("2");
        p2.setData(2);
        Callback.add(p2, SWT.Selection, this, "devSetPoolSize");

        MenuItem p3 = new MenuItem(poolSizeMenu, SWT.PUSH);
        p3.setText("3");
        p3.setData(3);
        Callback.add(p3, SWT.Selection, this, "devSetPoolSize");

        MenuItem routingCode = new MenuItem(devMenu, SWT.PUSH);
        routingCode.setText("Print URC's");
        Callback.add(routingCode, SWT.Selection, this, "devPrintRoutingCodes");

        // This local names the check item; the static keepPages flag is changed only through
        // devKeepPages when the item is toggled, and the item is created unchecked.
        MenuItem keepPages = new MenuItem(devMenu, SWT.CHECK);
        keepPages.setText("Keep Jasper Pages");
        Callback.add(keepPages, SWT.Selection, this, "devKeepPages");

        MenuItem setNewLibraryLocation = new MenuItem(devMenu, SWT.PUSH);
        setNewLibraryLocation.setText("Set New Library Location...");
        Callback.add(setNewLibraryLocation, SWT.Selection, this, "setNewLibraryLocation");

        MenuItem clearCache = new MenuItem(devMenu, SWT.PUSH);
        clearCache.setText("Clear Order Cache");
        // Bound to the OrderBuffer instance current at build time; a reinit binds to whatever
        // instance exists then.
        Callback.add(clearCache, SWT.Selection, OrderBuffer.getInstance(), "devClearCache");
    }

    private void initFileMenu() {
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText("&File");
        fileMenu = new Menu(shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);

        MenuItem newLabelItem = new MenuItem(fileMenu, SWT.PUSH);
        newLabelItem.setText("&New Label...");
        newLabelItem.setAccelerator(SWT.MOD1 + 'N');
        Callback.add(newLabelItem, SWT.Selection, this, "doNewLabelClicked");

        addBoxItem = new MenuItem(fileMenu, SWT.PUSH);
        addBoxItem.setText("&New Box");
        addBoxItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'N');
        Callback.add(addBoxItem, SWT.Selection, this, "doNewBoxClicked");

        removeBoxItem = new MenuItem(fileMenu, SWT.PUSH);
        removeBoxItem.setText("&Remove Box");
        Callback.add(removeBoxItem, SWT.Selection, this, "doRemoveBoxClicked");

        MenuItem newInspector = new MenuItem(fileMenu, SWT.PUSH);
        newInspector.setText("New &Inspector");
        newInspector.setAccelerator(SWT.MOD1 + SWT.MOD3 + 'I');
        Callback.add(newInspector, SWT.Selection, this, "doNewInspector");

        closeWindowItem = new MenuItem(fileMenu, SWT.NONE);
        closeWindowItem.setText("Close Window");
        closeWindowItem.setAccelerator(SWT.MOD1 + 'W');
        Callback.add(closeWindowItem, SWT.Selection, this, "doCloseClicked");

        new MenuItem(fileMenu, SWT.SEPARATOR);

        useScaleItem = new MenuItem(fileMenu, SWT.PUSH);
        useScaleItem.setText("Take Scale Weight");
        // F5 needs no modifier; the action still runs only when the best scale controller reports
        // canUseScale.
        useScaleItem.setAccelerator(SWT.F5);
        Callback.add(useScaleItem, SWT.Selection, this, "doUseScaleClicked");

        shipOrderItem = new MenuItem(fileMenu, SWT.PUSH);
        shipOrderItem.setText("Ship Order");
        shipOrderItem.setAccelerator(SWT.F10);
        Callback.add(shipOrderItem, SWT.Selection, this, "doShipOrderClicked");

        dontShipOrderItem = new MenuItem(fileMenu, SWT.PUSH);
        dontShipOrderItem.setText("Don't Ship Order");
        Callback.add(dontShipOrderItem, SWT.Selection, this, "doDontShipOrderClicked");

        // A cascade with two children: "All Shipped", which only needs an archive controller, and
        // "Selected", which also needs canArchiveOrder.
        archiveItem = new MenuItem(fileMenu, SWT.CASCADE);
        archiveItem.setText("Archive Order");
        Menu archiveMenu = new Menu(shell, SWT.DROP_DOWN);
        archiveItem.setMenu(archiveMenu);

        MenuItem allShippedOrders = new MenuItem(archiveMenu, SWT.PUSH);
        allShippedOrders.setText("All Shipped");
        Callback.add(allShippedOrders, SWT.Selection, this, "doShippedArchiveClicked");

        selectedArchiveOrders = new MenuItem(archiveMenu, SWT.PUSH);
        selectedArchiveOrders.setText("Selected");
        Callback.add(selectedArchiveOrders, SWT.Selection, this, "doSelectedArchiveClicked");

        unarchiveItem = new MenuItem(fileMenu, SWT.PUSH);
        unarchiveItem.setText("Unarchive Order");
        Callback.add(unarchiveItem, SWT.Selection, this, "doUnarchiveClicked");

        orderVoidItem = new MenuItem(fileMenu, SWT.PUSH);
        orderVoidItem.setText("Void Order");
        Callback.add(orderVoidItem, SWT.Selection, this, "doVoidClicked");

        orderDeleteItem = new MenuItem(fileMenu, SWT.PUSH);
        orderDeleteItem.setText("Delete");
        Callback.add(orderDeleteItem, SWT.Selection, this, "doDeleteClicked");

        new MenuItem(fileMenu, SWT.SEPARATOR);

        nextItem = new MenuItem(fileMenu, SWT.PUSH);
        nextItem.setText("Select Next Order");
        nextItem.setAccelerator(SWT.MOD1 + SWT.ARROW_RIGHT);
        Callback.add(nextItem, SWT.Selection, this, "doSelectNextOrderClicked");

        previousItem = new MenuItem(fileMenu, SWT.PUSH);
        previousItem.setText("Select Previous Order");
        previousItem.setAccelerator(SWT.MOD1 + SWT.ARROW_LEFT);
        Callback.add(previousItem, SWT.Selection, this, "doSelectPreviousOrderClicked");

        // End Select Next Activity Section

        new MenuItem(fileMenu, SWT.SEPARATOR);

        MenuItem orderMapper = new MenuItem(fileMenu, SWT.PUSH);
        orderMapper.setText("Manage Imports...");
        Callback.add(orderMapper, SWT.Selection, this, "doImportMapClicked");

        new MenuItem(fileMenu, SWT.SEPARATOR);

        MenuItem importItem = new MenuItem(fileMenu, SWT.PUSH);
        importItem.setText("&Import...");
        importItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'I');
        // Bound to the OrdersController singleton that exists when the menu is built, not to a
        // handler of this class.
        Callback.add(importItem, SWT.Selection, OrdersController.getInstance(), "doImportClicked");

        keyedImportItem = new MenuItem(fileMenu, SWT.PUSH);
        keyedImportItem.setText("&Keyed Import");
        keyedImportItem.setAccelerator(SWT.MOD1 + 'K');
        Callback.add(keyedImportItem, SWT.Selection, this, "doKeyedImportClicked");

        // Plugin import entries are inserted right after Keyed Import, followed by plugin export
        // entries, and both come before the Export to CSV cascade.
        this.addPluginMenus(fileMenu, PluginMenu.FILE_MENU_IMPORT);
        this.addPluginMenus(fileMenu, PluginMenu.FILE_MENU_EXPORT);

        MenuItem exportCsv = new MenuItem(fileMenu, SWT.CASCADE);
        exportCsv.setText("Export to CSV");
        Menu csvExportMenu = new Menu(shell, SWT.DROP_DOWN);
        exportCsv.setMenu(csvExportMenu);
        // The CSV submenu order is "Standard", one submenu per map file, a separator, then
        // Settings.
        initExportCsvSubMenu(csvExportMenu, "Standard");
        addExportCsvMenus(csvExportMenu);
        new MenuItem(csvExportMenu, SWT.SEPARATOR);
        MenuItem settingMenuItem = new MenuItem(csvExportMenu, SWT.PUSH);
        settingMenuItem.setText("Settings");
        Callback.add(settingMenuItem, SWT.Selection, this, "doExportCsvSetting");

        MenuItem prodTableExport = new MenuItem(fileMenu, SWT.PUSH);
        prodTableExport.setText("Export All Products");
        Callback.add(prodTableExport, SWT.Selection, this, "doExportProductTable");

        new MenuItem(fileMenu, SWT.SEPARATOR);

        exportPdfItem = new MenuItem(fileMenu, SWT.PUSH);
        exportPdfItem.setText("Export PDF...");
        exportPdfItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'P');
        Callback.add(exportPdfItem, SWT.Selection, this, "doExportPdf");

        new MenuItem(fileMenu, SWT.SEPARATOR);
        MenuItem printSetup = new MenuItem(fileMenu, SWT.PUSH);
        printSetup.setText("Print Setup...");
        Callback.add(printSetup, SWT.Selection, this, "doPrintSetup");

        printItem = new MenuItem(fileMenu, SWT.PUSH);
        printItem.setText("&Print...");
        printItem.setAccelerator(SWT.MOD1 + 'P');
        Callback.add(printItem, SWT.Selection, this, "doPrint");

        printAuto = new MenuItem(fileMenu, SWT.CHECK);
        printAuto.setText("Print Automatically");
        // The preference is stored negatively as noAutoPrint, so a checked item means automatic
        // printing is on; togglePrintAuto writes the inverse back.
        printAuto.setSelection(!Preferences.getInstance().noAutoPrint());
        Callback.add(printAuto, SWT.Selection, this, "togglePrintAuto");

        // Exit and its separator are added only on non-Mac platforms.
        if (!Native.isMac()) {
            new MenuItem(fileMenu, SWT.SEPARATOR);
            MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
            exitItem.setText("&Exit");
            Callback.add(exitItem, SWT.Selection, this, "doExit");
        }
    }

    /**
     * text serves as both the submenu label and the map name handed to the exporters; it is final
     * so the three anonymous listeners can capture it. Listeners are attached with
     * addSelectionListener instead of a Callback because each submenu needs its own map name bound
     * in.
     */
    private void initExportCsvSubMenu(Menu parent, final String text) {
        MenuItem standardMenuITem = new MenuItem(parent, SWT.CASCADE);
        standardMenuITem.setText(text);
        Menu standardExportMenu = new Menu(shell, SWT.DROP_DOWN);
        standardMenuITem.setMenu(standardExportMenu);

        MenuItem unarchivedOrders = new MenuItem(standardExportMenu, SWT.CASCADE);
        unarchivedOrders.setText("Unarchived Orders");
        unarchivedOrders.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                doExportUnarchived(text);
            }
        });

        MenuItem selectedOrders = new MenuItem(standardExportMenu, SWT.CASCADE);
        selectedOrders.setText("Selected Orders");
        selectedOrders.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                doExportSelected(text);
            }
        });
        MenuItem shippedOrders = new MenuItem(standardExportMenu, SWT.CASCADE);
        shippedOrders.setText("Shipped");
        shippedOrders.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                doExportShipped(text);
            }
        });
    }


    /**
     * Shows the import map manager singleton; the controller decides whether it is already open.
     */
    private void doImportMapClicked() {
        ImportMapController c = ImportMapController.getInstance();
        c.setVisible(true);
    }

    /**
     * Shows the recipe manager singleton from the Modules menu.
     */
    private void doManageRecipesClicked() {
        RecipeDialogController c = RecipeDialogController.getInstance();
        c.setVisible(true);
    }

    /**
     * The create-order, message and diagnostic items get their labels only in
     * handleViewToggledEvent, which runs at the end so labels match current visibility. The
     * ViewToggledEvent handler is registered here rather than in the constructor, so it is
     * registered again on every reinit.
     */
    private void initViewMenu() {
        MenuItem viewItem = new MenuItem(menuBar, SWT.CASCADE);
        viewItem.setText("View");
        viewMenu = new Menu(shell, SWT.DROP_DOWN);
        viewItem.setMenu(viewMenu);

        viewShowInspector = new MenuItem(viewMenu, SWT.PUSH);
        viewShowInspector.setText("Hide &Inspector");
        viewShowInspector.setAccelerator(SWT.MOD1 + 'I');
        Callback.add(viewShowInspector, SWT.Selection, this, "doToggleInspector");

        new MenuItem(viewMenu, SWT.SEPARATOR);

        viewShowCreateOrder = new MenuItem(viewMenu, SWT.PUSH);
        Callback.add(viewShowCreateOrder, SWT.Selection, this, "doToggleCreateOrder");

        new MenuItem(viewMenu, SWT.SEPARATOR);

        viewMessageConsole = new MenuItem(viewMenu, SWT.PUSH);
        viewMessageConsole.setAccelerator(SWT.MOD1 | SWT.MOD2 + 'M');
        Callback.add(viewMessageConsole, SWT.Selection, this, "doToggleMessageConsole");

        diagnosticConsole = new MenuItem(viewMenu, SWT.PUSH);
        diagnosticConsole.setAccelerator(SWT.MOD1 + 'D');
        Callback.add(diagnosticConsole, SWT.Selection, this, "doToggleDiagnosticConsole");

        new MenuItem(viewMenu, SWT.SEPARATOR);

        MenuItem resetWindows = new MenuItem(viewMenu, SWT.PUSH);
        resetWindows.setText("Reset Windows");
        Callback.add(resetWindows, SWT.Selection, this, "doResetWindows");

        new MenuItem(viewMenu, SWT.SEPARATOR);

        viewArchived = new MenuItem(viewMenu, SWT.CHECK);
        viewArchived.setText("Display Archived Orders");
        // The stored preference is cast to Boolean and unboxed, so the item's initial check state
        // follows the saved setting.
        boolean displayArchived = (Boolean)Preferences.get(RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED);
        viewArchived.setSelection(displayArchived);
        Callback.add(viewArchived, SWT.Selection, this, "doToggleArchived");


        viewOptions = new MenuItem(viewMenu, SWT.PUSH);
        viewOptions.setText("View Options...");
        viewOptions.setAccelerator(SWT.MOD1 + 'J');
        Callback.add(viewOptions, SWT.Selection, this, "doViewOptions");

        EventManager.addSwtHandler(ViewToggledEvent.class, this, "handleViewToggledEvent");

        handleViewToggledEvent();
    }

    /**
     * Unlike the other lookups, which take the single best controller, this scans every controller
     * implementing IEnableViewOptions and returns the first one that can show view options, or
     * null when none can.
     */
    private IEnableViewOptions getIEnableViewOptions() {
        for (ViewController vc : WindowManager.getInstance().getControllers(IEnableViewOptions.class)) {
            if (((IEnableViewOptions)vc).canShowViewOptions()) {
                return (IEnableViewOptions)vc;
            }
        }

        return null;
    }

    /**
     * Uses the same scan as the enabled state, so the chosen controller is one that currently
     * reports it can show view options.
     */
    private void doViewOptions() {
        IEnableViewOptions vc = this.getIEnableViewOptions();
        if (vc == null || !vc.canShowViewOptions()) {
            return;
        }

        vc.doShowViewOptions();
    }

    /**
     * Rewrites the toggle labels from current visibility. v counts visible inspectors and h hidden
     * ones: v=1 gives "Hide &Inspector", v=3 gives "Hide &Inspectors", v=0 with h=2 gives "Show
     * &Inspectors", and v=0 with h of 0 or 1 gives "Show &Inspector". Accelerators are fixed again
     * afterwards because labels changed.
     */
    @SuppressWarnings("unused")
    public void handleViewToggledEvent() {
        if (this.menuBar == null || this.menuBar.isDisposed()) {
            return;
        }

        viewShowCreateOrder.setText(CreateOrderController.getInstance().isVisible() ?
                        "Hide Make A Label" : "Show Make A Label");

        diagnosticConsole.setText(DiagnosticController.getInstance().isVisible() ?
                        "Hide &Diagnostics" : "Show &Diagnostics");

        viewMessageConsole.setText(MessageConsole.getInstance().isVisible() ?
                        "Hide &Messages" : "Show &Messages");

        // Counts are read from the OrdersController each time; nothing here caches them.
        int v = OrdersController.getInstance().getInspectorsVisible();
        int h = OrdersController.getInstance().getInspectorsHidden();

        if (v == 1) {
            viewShowInspector.setText("Hide &Inspector");
        } else if (v > 1) {
            viewShowInspector.setText("Hide &Inspectors");
        } else if (h > 1) {
            viewShowInspector.setText("Show &Inspectors");
        } else {
            viewShowInspector.setText("Show &Inspector");
        }

        Native.fixMenuAccelerators(this.menuBar);
    }

    /**
     * Hiding wins over revealing: any visible inspector means hide all; otherwise any hidden one
     * means reveal; with none at all (v=0, h=0) a new inspector is opened.
     */
    private void doToggleInspector() {
        int v = OrdersController.getInstance().getInspectorsVisible();
        int h = OrdersController.getInstance().getInspectorsHidden();

        if (v > 0) {
            OrdersController.getInstance().hideInspectors();
        } else if (h > 0) {
            OrdersController.getInstance().revealInspectors();
        } else {
            OrdersController.getInstance().openNewInspector(true);
        }
    }

    private void doNewInspector() {
        //create a new inspector
        OrdersController.getInstance().openNewInspector(true);
    }

    private void doToggleCreateOrder() {
        CreateOrderController.getInstance().setVisible(!CreateOrderController.getInstance().isVisible());
    }

    private void doToggleMessageConsole() {
        MessageConsole.getInstance().setVisible(!MessageConsole.getInstance().isVisible());
    }

    private void doToggleDiagnosticConsole(Event event) {
        DiagnosticController.getInstance().setVisible(!DiagnosticController.getInstance().isVisible());
    }

    /**
     * The new selection is stored in preferences; whatever reacts to archived orders reads that
     * preference.
     */
    private void doToggleArchived() {
        //get the selected state
        Boolean archivedSelected = viewArchived.getSelection();
        Preferences.put(RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED, archivedSelected);
    }

    private void doResetWindows() {
        WindowManager.getInstance().resetWindows();
    }

    /**
     * Sets the message console label from its visibility, using labels without the &M mnemonic
     * that handleViewToggledEvent uses.
     */
    public void handleMessageConsoleToggleEvent() {
        if (MessageConsole.getInstance().isVisible()) {
            viewMessageConsole.setText("Hide Messages");
        } else {
            viewMessageConsole.setText("Show Messages");
        }
    }

    /**
     * On non-Mac platforms About and a separator lead the menu; the link, feedback, update and
     * license items follow, and plugin items for HELP_MENU_BELOW_ABOUT are appended after all
     * fixed items.
     */
    private void initHelpMenu() {
        MenuItem helpItem = new MenuItem(menuBar, SWT.CASCADE);
        helpItem.setText("&Help");
        helpMenu = new Menu(shell, SWT.DROP_DOWN);
        helpItem.setMenu(helpMenu);

        if (!Native.isMac()) {
            // The About item is only added here on non-Mac platforms.
            MenuItem about = new MenuItem(helpMenu, SWT.PUSH);
            about.setText("About ReadyShipper");
            Callback.add(about, SWT.Selection, this, "doAbout");

            new MenuItem(helpMenu, SWT.SEPARATOR);
        }

        MenuItem getDemosDownloads = new MenuItem(helpMenu, SWT.PUSH);
        getDemosDownloads.setText("Get Demos and Downloads");
        Callback.add(getDemosDownloads, SWT.Selection, this, "doGetDemos");

        MenuItem getSupplies = new MenuItem(helpMenu, SWT.PUSH);
        getSupplies.setText("Get Supplies");
        Callback.add(getSupplies, SWT.Selection, this, "doGetSupplies");

        MenuItem getSupport = new MenuItem(helpMenu, SWT.PUSH);
        getSupport.setText("Get Support");
        Callback.add(getSupport, SWT.Selection, this, "doGetSupport");

        new MenuItem(helpMenu, SWT.SEPARATOR);

        MenuItem submitFeedback = new MenuItem(helpMenu, SWT.PUSH);
        submitFeedback.setText("Submit Feedback...");
        Callback.add(submitFeedback, SWT.Selection, this, "doSubmitFeedback");

        MenuItem softwareUpdate = new MenuItem(helpMenu, SWT.PUSH);
        softwareUpdate.setText("Check for Updates...");
        Callback.add(softwareUpdate, SWT.Selection, this, "doSoftwareUpdate");

        MenuItem resetLicense = new MenuItem(helpMenu, SWT.PUSH);
        resetLicense.setText("Reset License Key");
        Callback.add(resetLicense, SWT.Selection, this, "doResetLicense");

        this.addPluginMenus(helpMenu, PluginMenu.HELP_MENU_BELOW_ABOUT);
    }

    /**
     * The Automation cascade comes first and holds AUTOMATION_MENU plugin entries; MODULES_MENU
     * and then MAIN_MENU_BAR entries go directly into the Modules menu, followed by the fixed Get
     * ReadyModules, recipe and module manager items.
     */
    private void initModulesMenu() {
        MenuItem modulesItem = new MenuItem(menuBar, SWT.CASCADE);
        modulesItem.setText("&Modules");
        modulesMenu = new Menu(shell, SWT.DROP_DOWN);
        modulesItem.setMenu(modulesMenu);

        MenuItem automation = new MenuItem(modulesMenu, SWT.CASCADE);
        automation.setText("Automation");
        autoMenu = new Menu(shell, SWT.DROP_DOWN);
        automation.setMenu(autoMenu);

        addPluginMenus(autoMenu, PluginMenu.AUTOMATION_MENU);

        // Add any module menus after 'auto'.
        addPluginMenus(modulesMenu, PluginMenu.MODULES_MENU);
        addPluginMenus(modulesMenu, PluginMenu.MAIN_MENU_BAR);

        new MenuItem(modulesMenu, SWT.SEPARATOR);

        MenuItem getModules = new MenuItem(modulesMenu, SWT.PUSH);
        getModules.setText("Get ReadyModules...");
        Callback.add(getModules, SWT.Selection, this, "doGetModules");

        new MenuItem(modulesMenu, SWT.SEPARATOR);

        MenuItem recipeManager = new MenuItem(modulesMenu, SWT.PUSH);
        recipeManager.setText("Manage Recipes...");
        Callback.add(recipeManager, SWT.Selection, this, "doManageRecipesClicked");

        MenuItem configurePlugins = new MenuItem(modulesMenu, SWT.PUSH);
        configurePlugins.setText("Manage Modules...");
        Callback.add(configurePlugins, SWT.Selection, this, "doConfigurePlugins");
    }

    /**
     * Closes whichever window the WindowManager treats as active; the item is enabled only when
     * the best ShellController is closable.
     */
    private void doCloseClicked() {
        WindowManager.getInstance().closeActive();
    }

    /**
     * Makes the create-order window visible and then forces it active, so a window that was
     * already open is brought to the front.
     */
    private void doNewLabelClicked() {
        CreateOrderController.getInstance().setVisible(true);
        CreateOrderController.getInstance().forceActive();
    }

    /**
     * Which controller counts as best is up to the WindowManager; null means no window offers the
     * capability and callers treat that as disabled.
     */
    private IEnableAddBox getIEnableAddBoxController() {
        return (IEnableAddBox)WindowManager.getInstance().getBestController(IEnableAddBox.class);
    }

    private void doNewBoxClicked() {
        IEnableAddBox vc = this.getIEnableAddBoxController();
        if (vc == null || !vc.canAddBox()) {
            return;
        }

        vc.doAddBox();
    }

    private IEnableIdentifyAndRemoveBox getIEnableIdentifyAndRemoveBoxController() {
        return (IEnableIdentifyAndRemoveBox)WindowManager.getInstance().getBestController(IEnableIdentifyAndRemoveBox.class);
    }

    private void doRemoveBoxClicked() {
        IEnableIdentifyAndRemoveBox vc = this.getIEnableIdentifyAndRemoveBoxController();
        if (vc == null || !vc.canRemoveBox()) {
            return;
        }

        vc.doRemoveBox();
    }

    private IEnableArchive getIEnableArchiveController() {
        return (IEnableArchive)(WindowManager.getInstance().getBestController(IEnableArchive.class));
    }

    private void doSelectedArchiveClicked() {
        IEnableArchive vc = this.getIEnableArchiveController();
        if (vc == null || !vc.canArchiveOrder()) {
            return;
        }

        vc.doArchiveOrder();
    }

    /**
     * Needs only an archive controller; canArchiveOrder is not consulted because it concerns the
     * selection, while this archives all shipped orders.
     */
    private void doShippedArchiveClicked() {
        IEnableArchive vc = getIEnableArchiveController();
        if (vc == null) {
            return;
        }

        vc.doArchiveShippedOrders();
    }

    private IEnableUnarchive getIEnableUnarchiveController() {
        return (IEnableUnarchive)WindowManager.getInstance().getBestController(IEnableUnarchive.class);
    }

    /**
     * Needs only an unarchive controller and does not recheck canUnarchiveOrder before acting.
     */
    private void doUnarchiveClicked() {
        IEnableUnarchive vc = getIEnableUnarchiveController();
        if (vc == null) {
            return;
        }

        vc.doUnarchiveOrder();
    }

    private IEnableVoid getIEnableVoidController() {
        return (IEnableVoid) WindowManager.getInstance().getBestController(IEnableVoid.class);
    }

    private void doVoidClicked() {
        IEnableVoid vc = getIEnableVoidController();
        if (vc == null || !vc.canVoidOrder()) {
            return;
        }

        vc.doVoidOrder();
    }

    private IEnableDelete getIEnableDeleteController() {
        return (IEnableDelete) WindowManager.getInstance().getBestController(IEnableDelete.class);
    }

    private void doDeleteClicked() {
        IEnableDelete vc = getIEnableDeleteController();
        if (vc == null || !vc.canDeleteOrder()) {
            return;
        }

        vc.doDeleteOrder();
    }

    private IEnableSelectNextOrder getIEnableSelectNextOrder() {
        return (IEnableSelectNextOrder) WindowManager.getInstance().getBestController(IEnableSelectNextOrder.class);
    }

    private void doSelectNextOrderClicked() {
        IEnableSelectNextOrder vc = getIEnableSelectNextOrder();
        if (vc == null || !vc.canSelectNextOrder()) {
            return;
        }

        vc.doSelectNextOrder();
    }

    private IEnableSelectPreviousOrder getIEnableSelectPreviousOrder() {
        return (IEnableSelectPreviousOrder) WindowManager.getInstance().getBestController(IEnableSelectPreviousOrder.class);
    }

    private void doSelectPreviousOrderClicked() {
        IEnableSelectPreviousOrder vc = getIEnableSelectPreviousOrder();
        if (vc == null || !vc.canSelectPreviousOrder()) {
            return;
        }

        vc.doSelectPreviousOrder();
    }

    private IEnableShipOrder getIEnableShipOrder() {
        return (IEnableShipOrder) WindowManager.getInstance().getBestController(IEnableShipOrder.class);
    }

    private IEnablePrint getIEnablePrint() {
        return (IEnablePrint)WindowManager.getInstance().getBestController(IEnablePrint.class);
    }
    private IEnableExportPdf getIEnableExportPdf() {
        return (IEnableExportPdf)WindowManager.getInstance().getBestController(IEnableExportPdf.class);
    }

    /**
     * Raw Class parameter; callers cast the returned Object to the interface they asked for.
     */
    private Object getController(@SuppressWarnings("rawtypes") Class controllerType) {
        return WindowManager.getInstance().getBestController(controllerType);
    }

    private void doUseScaleClicked() {
        IEnableUseScale vc = (IEnableUseScale)this.getController(IEnableUseScale.class);
        if (vc == null || !vc.canUseScale()) {
            return;
        }

        vc.doUseScale();
    }

    private void doShipOrderClicked() {
        IEnableShipOrder vc = this.getIEnableShipOrder();
        if (vc == null || !vc.canShipOrder()) {
            return;
        }

        vc.doShipOrder();
    }

    private IEnableDontShipOrder getIEnableDontShipOrder() {
        return (IEnableDontShipOrder) WindowManager.getInstance().getBestController(IEnableDontShipOrder.class);
    }

    private void doDontShipOrderClicked() {
        IEnableDontShipOrder vc = this.getIEnableDontShipOrder();
        if (vc == null || !vc.canDontShipOrder()) {
            return;
        }

        vc.doDontShipOrder();
    }

    /**
     * When no keyed import window exists, a temporary ImportDialogController starts one; otherwise
     * the existing window is brought to the front.
     */
    private void doKeyedImportClicked() {
        if (KeyedImportController.getInstance() == null) {
            ImportDialogController dlg = new ImportDialogController(
                    MainFrame.getShell(), OrdersController.getInstance());
            dlg.doKeyedImportClicked();
        } else {
            KeyedImportController.getInstance().forceActive();
        }
    }

    private void doGetModules() {
        Native.openURL("http://www.shipvendor.example/products/readymodules");
    }

    private void doConfigurePlugins() {
        PluginsController.getInstance().setVisible(true);
    }

    private void doExportCsvSetting() {
        ExportCsvMapDialogController.getInstance().setVisible(true);
    }

    /**
     * Stores the inverse of the item's new selection, matching the negative noAutoPrint preference
     * read when the item was built.
     */
    private void togglePrintAuto() {
        Preferences.getInstance().setDontAutoPrint(!printAuto.getSelection());
    }

    /**
     * Replaces only the reference used by the guards and reinit; it does not install the menu on
     * the shell or add a dispose callback for it.
     */
    public void setMenuBar(Menu menuBar) {
        this.menuBar = menuBar;
    }

    public Menu getMenuBar() {
        return this.menuBar;
    }

}
