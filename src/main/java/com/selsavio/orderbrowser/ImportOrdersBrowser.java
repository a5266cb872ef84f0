/*
 * Window content for browsing orders that an import module has downloaded into the shared order
 * buffer and choosing which to import. The user picks a date range and View Orders runs the
 * module's download task. The table shows buffered orders filtered by the module's namespace and
 * source, and Import Selected hands the chosen primary keys to the module's import task. Menu
 * items mark or delete selected orders and toggle whether already imported orders appear, which
 * rebuilds the table's search set. Widgets must exist before the model binds to them, and both
 * must exist before events are wired.
 */
package com.selsavio.orderbrowser;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.ErrorMessageDialogExceptionHandler;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.data.BufferedOrderTableModel;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderTableColumn;
import com.selsavio.importing.GetNewOrdersTask;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.importing.ImportSelectedOrdersTask;
import com.selsavio.orders.SearchSet;
import com.selsavio.plugins.ModuleProgramInterface;
import com.selsavio.ui.orders.OrderDeletedThread;
import com.selsavio.ui.orders.OrderSearchController;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtAbstractTableModelBoltOn;
import com.selsavio.util.gui.SwtAbstractTmViewOptionsController;
import com.selsavio.util.gui.SwtCombo;
import com.selsavio.util.gui.SwtTable;
import com.selsavio.util.gui.TaskProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportOrdersBrowser extends Composite implements OrderSearchController.SearchSetProvider {
	private SwtTable orders;
	private Label description;
	private Button viewOrdersButton;
	private Button importSelectedButton;
	private Combo dateRangeCombo;
	private ImportExportModule module;
	/**
	 * Table model over the order buffer; its search set decides which orders are listed, and its
	 * row ids serve as the order primary keys for every selection action.
	 */
	private BufferedOrderTableModel model;
	private SwtAbstractTableModelBoltOn tmbo;
	private Menu menuBar;
	private Menu editMenu;
	private MenuItem selectAllItem;
	private MenuItem selectNoneItem;
	private MenuItem invertSelectionItem;
	private MenuItem displayImportedItem;
	private MenuItem markSelectedItem;
	private Text searchText;
	private OrderSearchController searchController;
	private SwtAbstractTmViewOptionsController viewOptions;
	private MenuItem viewOptionsMenuItem;
	private Menu viewMenu;
	private Button autoImportButton;
	private Menu fileMenu;
	private MenuItem markImportedMenuItem;
	private MenuItem deleteMenuItem;

	/**
	 * Build order matters: refreshUI reads the menu items made by createMenuBar, bindData needs
	 * the table, combo, check item and search field made earlier, and wireEvents sets a reload
	 * callback on tmbo, which only exists after bindData.
	 */
	public ImportOrdersBrowser(Composite parent, int style, ImportExportModule module) {
		super(parent, style);
		this.module = module;
		initWidgets();
		if (parent instanceof Shell) {
			Shell shell = (Shell) parent;
			shell.setMenuBar(this.createMenuBar());
		}
		refreshUI();
		bindData();
		wireEvents();
	}

	public void doSelectionChanged() {
		refreshUI();
	}

	/**
	 * Re-derives each enable state from the current selection and module support; runs at
	 * construction, on each table selection event and after each model reload.
	 */
	private void refreshUI() {
		updateImportButton();
		updateAutoImportButton();
		updateMarkImportedMenuItem();
		updateDeleteMenuItem();
	}

	private void updateDeleteMenuItem() {
		this.deleteMenuItem.setEnabled(this.orders.getSelection().length > 0);
	}

	private void updateMarkImportedMenuItem() {
		this.markImportedMenuItem.setEnabled(this.orders.getSelection().length > 0);
	}

	/**
	 * Enabled only if the module reports automatic import support; this does not depend on the
	 * selection.
	 */
	private void updateAutoImportButton() {
		this.autoImportButton.setEnabled(this.module.hasAutoImportSupport());
	}

	/**
	 * Once the import task finishes, the orders it created are selected in the main program; task
	 * errors go to a dialog titled with the module's order name, as in "X orders import error".
	 */
	public void doImportSelected() {
		final long[] ids = this.getSelectedOrderPKs();
		final ImportSelectedOrdersTask task = this.module.createImportSelectedOrdersTask(ids);
		BackgroundTask bt = task.asBackgroundTask();
		bt.done = new DoneMethod() {

			@Override
			public void done() {
				ModuleProgramInterface.getInstance().selectOrders(task.getImportedIds());
			}
		};
		TaskProgressDialog.execute(
				bt,
				false,
				new ErrorMessageDialogExceptionHandler(String.format("%s orders import error", module.getOrdersName()))
				);
	}

	public void doAutoImport() {
		this.module.openAutoImportConfiguration();
	}

	public void doViewOrders() {
		this.disableViewButton();
		try {
			// The download starts from the start date of the range chosen in the combo.
			final GetNewOrdersTask getNewOrdersTask = this.module.createGetNewOrdersTask(getDateRange().getStartDate());
			BackgroundTask task = getNewOrdersTask.asBackgroundTask();
			// Taken before the task runs, so the stored time marks when this view began rather
			// than when it ended.
			final Date lastViewImportTime = new Date();
			task.done = new DoneMethod() {

				@Override
				public void done() {
					// The time is stored only after a completed download, so a run that did not
					// complete keeps the previous time; the button is re-enabled either way.
					if (getNewOrdersTask.completed) {
						ImportOrdersBrowser.this.module.setLastViewImportTime(lastViewImportTime);
						if (getNewOrdersTask.hasNoNewOrdersFound()) {
							SStandardDialog.displayMessageDialog("No new orders found", true);
						}
					}
					enableViewOrdersButton();
				}
			};
			TaskProgressDialog.execute(
					task,
					false,
					new ErrorMessageDialogExceptionHandler(String.format("%s orders download error", this.module.getOrdersName())));
		} catch (Exception e) {
			MainFrame.displayErrorDialog(e.getMessage(), true);
			enableViewOrdersButton();
		}
	}

	private void enableViewOrdersButton() {
		// Queued asynchronously, so a caller off the UI thread does not wait for it.
		SwtThread.asyncExec(new Runnable() {

			@Override
			public void run() {
				ImportOrdersBrowser.this.viewOrdersButton.setEnabled(true);
			}
		});
	}

	private void disableViewButton() {
		// Runs synchronously, so the button is already disabled before the download task is
		// created and a second click cannot start another.
		SwtThread.syncExec(new Runnable() {

			@Override
			public void run() {
				ImportOrdersBrowser.this.viewOrdersButton.setEnabled(false);
			}
		});
	}

	public ImportExportModule.DateRange getDateRange() {
		// The combo's items are built from this same list in bindData, so the selected index is
		// also the list index; bindData selects entry 0 at start.
		return (ImportExportModule.DateRange) this.module.getViewImportDateRanges().get(this.dateRangeCombo.getSelectionIndex());
	}

	private void updateImportButton() {
		this.importSelectedButton.setEnabled(this.orders.getSelectionCount() > 0);
	}

	private void handleTableReload() {
		refreshUI();
	}

	private void wireEvents() {
		// Handlers are bound by method name, so renaming any of these do methods or
		// handleTableReload needs the matching string changed here too; the compiler will not
		// catch it.
		Callback.add(this.orders, SWT.Selection, this, "doSelectionChanged");
		Callback.add(this.importSelectedButton, SWT.Selection, this, "doImportSelected");
		Callback.add(this.viewOrdersButton, SWT.Selection, this, "doViewOrders");
		Callback.add(this.autoImportButton, SWT.Selection, this, "doAutoImport");
		this.tmbo.setOnReloadCallback(new Callback(this, "handleTableReload"));
		Callback.add(this.selectAllItem, SWT.Selection, this, "doSelectAll");
		Callback.add(this.selectNoneItem, SWT.Selection, this, "doSelectNone");
		Callback.add(this.invertSelectionItem, SWT.Selection, this, "doSelectInvert");
		Callback.add(this.displayImportedItem, SWT.Selection, this, "doDisplayImportedToggle");
		Callback.add(this.viewOptionsMenuItem, SWT.Selection, this, "doShowViewOptions");
		Callback.add(this.markImportedMenuItem, SWT.Selection, this, "doMarkOrdersAsImported");
		Callback.add(this.deleteMenuItem, SWT.Selection, this, "doDeleteSelectedOrders");

	}

	public void doDisplayImportedToggle() {
		// Flips the stored preference and rebuilds the filter, which switches getSearchSet between
		// its two namespace conditions.
		Preferences.getInstance().setDisplayImportedOrders(!Preferences.getInstance().isDisplayImportedOrders());
		this.updateSearchSet();
	}

	private void updateSearchSet() {
		this.model.setSearchSet(this.getFinalSearchSet());
	}

	public long[] getSelectedOrderPKs() {
		final ArrayList<Long> ids = new ArrayList<>();
		// Selected row indices are read inside syncExec and mapped to ids through the model; an
		// index the model rejects with ArrayIndexOutOfBoundsException is skipped, so the result
		// can hold fewer ids than selected rows, and an empty selection gives an empty array.
		SwtThread.syncExec(new Runnable() {

			@Override
			public void run() {
				int[] selections = orders.getSelectionIndices();
				if (selections.length == 0)
					return;
				for (int i = 0; i < selections.length; i++) {
					try {
						ids.add(model.getRowId(selections[i]));
					} catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			}
		});
		return SUtility.toLong(ids);
	}

	private void bindData() {
		OrderBuffer b = OrderBuffer.getInstance();
		// searchController is still null at this point, so getFinalSearchSet falls back to the
		// base getSearchSet filter.
		this.model = new BufferedOrderTableModel(b, this.getFinalSearchSet(), this.module.getImportOrdersBrowserColumns());
		this.model.setActiveColumns(this.module.getImportOrdersBrowserColumns());
		this.tmbo = new SwtAbstractTableModelBoltOn(this.module.getOrdersName() + " Import Orders Browser", this.orders, this.model, false);
		this.viewOptions = new SwtAbstractTmViewOptionsController(this.model);
		// Sorts by order date by default: the position of the ORDER_DATE column among the active
		// columns goes in as the single sort column, paired with 0 in the second list.
		int orderDateColumn = Arrays.asList(this.model.getActiveColumns()).indexOf(OrderTableColumn.ORDER_DATE.getColumnValue());
		List<Integer> indexes = new ArrayList<>(1);
		indexes.add(orderDateColumn);
		List<Integer> d = new ArrayList<>(1);
		d.add(0);
		this.model.setRetainedSortOrder(indexes, d);
		this.model.sort();
		// Combo entries are the date ranges' string forms in list order, which getDateRange relies
		// on.
		this.dateRangeCombo.setItems(SUtility.toString(this.module.getViewImportDateRanges().array()));
		this.dateRangeCombo.select(0);
		// The check mark starts from the stored preference, so the menu matches the filter just
		// applied.
		this.displayImportedItem.setSelection(this.isDisplayImported());
		// Created last because it takes the finished model and this object as its search set
		// provider; from then on updateSearchSet uses its search set.
		this.searchController = new OrderSearchController(this.searchText, this.model, this);
	}

	public void doShowViewOptions() {
		this.viewOptions.setVisible(true);
	}

	private SearchSet getFinalSearchSet() {
		// Before the search controller exists, only the module filter from getSearchSet applies.
		return this.searchController != null ? this.searchController.getSearchSet() : this.getSearchSet();
	}

	public SearchSet getSearchSet() {
		// Builds a filter on top of the all-orders set: one condition on namespace, then source
		// equal to the module's source name, joined with AND.
		SearchSet s = OrderBuffer.SEARCH_SET_ALL_ORDERS_IN_ALL_NAMESPACES.copy();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(this.module.getShadowOrdersNamespace());
		// With imported orders shown, rows in the module's shadow namespace or the empty namespace
		// match; with them hidden, only shadow namespace rows with archived = 0 match, which drops
		// orders that MarkOrdersAsImportedTask has archived.
		s.addHorizontalAndSet(
				(this.isDisplayImported() ? "((namespace = ?) or (namespace = ''))" : "namespace = ? and archived = 0"),
				params);
		params = new ArrayList<Object>();
		params.add(this.module.getOrdersSourceName());
		s.addHorizontalAndSet("source = ?", params);
		return s;
	}

	private boolean isDisplayImported() {
		return Preferences.getInstance().isDisplayImportedOrders();
	}

	private void initWidgets() {
		GridLayout l = new GridLayout();
		// Four grid columns: the description spans three columns over two rows beside the search
		// field, the table spans all four, and the bottom row puts the date combo, View Orders,
		// Auto Import and Import Selected one per column.
		l.numColumns = 4;
		l.marginHeight = Native.V_MARGIN;
		l.marginWidth = Native.H_MARGIN;
		l.verticalSpacing = Native.V_SPACING;
		this.setLayout(l);

		this.description = new Label(this, SWT.WRAP);
		this.description.setText("To view your " + this.getModuleName() + " orders, select a range "
				+ "and click View Orders. Next, select "
				+ "the orders you would like to import and click Import Selected.");
		this.description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 2));
		this.searchText = new Text(this, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		this.searchText.setMessage("Search");
		GridData gd_searchText = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd_searchText.widthHint = 150;
		gd_searchText.verticalIndent = 2;
		gd_searchText.horizontalIndent = 5;
		this.searchText.setLayoutData(gd_searchText);
		// VIRTUAL lets the table fill rows on demand from the model; MULTI allows the
		// several-order selections that import, mark and delete act on.
		this.orders = new SwtTable(this, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI);
		this.orders.setHeaderVisible(true);
		this.orders.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		this.dateRangeCombo = new SwtCombo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.dateRangeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		this.viewOrdersButton = new Button(this, SWT.PUSH);
		this.viewOrdersButton.setText("View Orders");
		this.viewOrdersButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		this.autoImportButton = new Button(this, SWT.PUSH);
		this.autoImportButton.setText("Auto Import...");
		this.autoImportButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.importSelectedButton = new Button(this, SWT.PUSH);
		this.importSelectedButton.setText("Import Selected");
		this.importSelectedButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.orders.setFocus();
	}

	private String getModuleName() {
		return this.module.getOrdersName();
	}

	public ImportOrdersBrowser(Shell parentShell, ImportExportModule module) {
		// Wraps the browser in a new resizable top-level shell; because that shell is the parent,
		// the main constructor also installs the menu bar on it.
		this(new Shell(parentShell, SWT.SHELL_TRIM), 0, module);
		Shell shell = (Shell) this.getParent();
		shell.setImage(MainFrame.getIcon());
		shell.setLayout(new FillLayout());
		shell.setText(String.format("%s Orders Import Browser", this.getModuleName()));
		// The shell is sized and centred over the parent window before it becomes visible.
		shell.setSize(600, 400);
		SUtility.centerShellRelative(shell, parentShell);
		shell.setVisible(true);
	}

	public Menu createMenuBar() {
		// Three menus: File holds the selection-based Mark as Imported and Delete, View holds the
		// imported-orders check item and View Options, and Edit holds the selection helpers.
		this.menuBar = new Menu(this.getShell(), SWT.BAR);
		Shell shell = this.getShell();
		MenuItem fileItem = new MenuItem(this.menuBar, SWT.CASCADE);
		fileItem.setText("File");
		this.fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileItem.setMenu(this.fileMenu);
		this.markImportedMenuItem = new MenuItem(this.fileMenu, SWT.PUSH);
		this.markImportedMenuItem.setText("Mark as Imported");
		this.deleteMenuItem = new MenuItem(this.fileMenu, SWT.PUSH);
		this.deleteMenuItem.setText("Delete");
		MenuItem viewItem = new MenuItem(this.menuBar, SWT.CASCADE);
		viewItem.setText("View");
		this.viewMenu = new Menu(shell, SWT.DROP_DOWN);
		viewItem.setMenu(this.viewMenu);
		this.displayImportedItem = new MenuItem(this.viewMenu, SWT.CHECK);
		this.displayImportedItem.setText("Display Imported Orders");
		this.viewOptionsMenuItem = new MenuItem(this.viewMenu, SWT.PUSH);
		// MOD1 is Command on macOS and Ctrl elsewhere.
		this.viewOptionsMenuItem.setAccelerator(SWT.MOD1 + 'J');
		this.viewOptionsMenuItem.setText("View Options...");
		MenuItem editItem = new MenuItem(this.menuBar, SWT.CASCADE);
		editItem.setText("Edit");
		this.editMenu = new Menu(shell, SWT.DROP_DOWN);
		editItem.setMenu(this.editMenu);
		this.selectAllItem = new MenuItem(this.editMenu, SWT.PUSH);
		this.selectAllItem.setText("Select All");
		this.selectNoneItem = new MenuItem(this.editMenu, SWT.PUSH);
		this.selectNoneItem.setText("Select None");
		this.invertSelectionItem = new MenuItem(this.editMenu, SWT.PUSH);
		this.invertSelectionItem.setText("Invert Selection");
		return this.menuBar;
	}

	protected void doSelectAll() {
		this.orders.setSelection(0, this.model.getRowCount());
	}

	protected void doSelectInvert() {
	}

	protected void doMarkOrdersAsImported() {
		// Archives the selected orders in a background task shown with progress; while imported
		// orders are hidden, they then drop out of the filter.
		TaskProgressDialog.execute(new MarkOrdersAsImportedTask(this.getSelectedOrderPKs()).asBackgroundTask(), false);
	}

	protected void doDeleteSelectedOrders() {
		// Passes the selected keys and the model to OrderDeletedThread, which runs the delete
		// through its confirmation path.
		new OrderDeletedThread(OrdersController.getInstance(), this.model, this.getSelectedOrderPKs()).runWithConfirmation();
	}

	protected void doSelectNone() {
		// SWT clears the selection before selecting the given index, and -1 is out of range, so
		// nothing ends up selected.
		this.orders.setSelection(-1);
	}

	@Override
	protected void checkSubclass() {
	}
}
