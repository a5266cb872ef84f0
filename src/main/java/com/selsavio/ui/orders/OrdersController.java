/*
 * Drives the shipping-orders page: it builds the order table view once, wires toolbar items, table
 * events and a popup menu to its own handler methods, and answers the can/do action queries it
 * implements. A table selection flows through getSelectedOrderPKs, which maps row indices to order
 * PKs via the model, into OrderSelectionState, whose canArchive, canShip and canVoid flags
 * refreshUi then reads. Actions hand selected PKs to OrderPeer, ShipHandler, PrintHandler,
 * VoidingProcess, a shipping module or a delete thread, and the archive callbacks clear the
 * selection and refresh the model's search set. The singleton holds the shared OrderBuffer, a
 * fixed pool of ten inspectors and a queue of PKs to select once a model reload finishes. getView
 * must run before most handlers, because they dereference view, toolView and model.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.base.Rs;
import com.selsavio.base.SwtThread;
import com.selsavio.base.WindowManager;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.IEnableArchive;
import com.selsavio.controllers.IEnableDelete;
import com.selsavio.controllers.IEnableDontShipOrder;
import com.selsavio.controllers.IEnableExportPdf;
import com.selsavio.controllers.IEnablePrint;
import com.selsavio.controllers.IEnableSelectNextOrder;
import com.selsavio.controllers.IEnableSelectPreviousOrder;
import com.selsavio.controllers.IEnableShipOrder;
import com.selsavio.controllers.IEnableUnarchive;
import com.selsavio.controllers.IEnableViewOptions;
import com.selsavio.controllers.IEnableVoid;
import com.selsavio.controllers.ViewController;
import com.selsavio.data.BufferedOrderTableModel;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.EventManager;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.model.OrderPeer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.SearchSet;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.plugins.VoidingProcess;
import com.selsavio.plugins.automation.AutomationManager;
import com.selsavio.plugins.automation.OrderAction;
import com.selsavio.printing.PrintHandler;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.PageComposite;
import com.selsavio.ui.PageComposite.Page;
import com.selsavio.ui.createorder.CreateOrderController;
import com.selsavio.ui.importdialog.ImportDialogController;
import com.selsavio.ui.messageconsole.LinkHandler;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.ui.printdialog.PrintDialogController;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtAbstractTableModelBoltOn;
import com.selsavio.util.gui.SwtAbstractTmViewOptionsController;
import com.selsavio.util.gui.SwtIconComponentButtonsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/**
 * Each IEnable interface pairs with a can/do method pair below; most can methods return false
 * until getView has built the view and the shipping orders page is showing.
 */
public class OrdersController extends ViewController implements IEnableArchive, IEnableSelectNextOrder, IEnableSelectPreviousOrder, IEnableViewOptions, IEnableShipOrder, IEnableDontShipOrder,
		IEnablePrint, IEnableExportPdf, OrderSearchController.SearchSetProvider, IEnableDelete, IEnableVoid, IEnableUnarchive
{

	private static Logger log = Logger.getLogger(OrdersController.class);

	private static Logger trace = Logger.getLogger("trace");

	/**
	 * Shared OrderBuffer singleton, used for order lookups by PK and for id queries by search set.
	 */
	private final OrderBuffer buffer;

	/**
	 * Stays null until getView runs; the can methods treat null as "not built yet" and return
	 * false.
	 */
	private OrdersComposite view = null;

	private SwtAbstractTmViewOptionsController viewOptions;

	private BufferedOrderTableModel model = null;

	/**
	 * Filled with exactly ten inspectors by initializeView and never grown, so at most ten can be
	 * open at once.
	 */
	public final ArrayList<OrderInspector> inspectors = new ArrayList<OrderInspector>();

	/**
	 * Inspectors that were visible when hideInspectors ran; revealInspectors shows them again and
	 * empties the list.
	 */
	private final transient ArrayList<OrderInspector> hiddenInspectors = new ArrayList<OrderInspector>();

	/**
	 * PKs that setSelectedOrders could not apply because the model was reloading;
	 * handleTableReload applies and clears them, and both sides hold the model's lock.
	 */
	private final transient ArrayList<Long> selectOnNextReload = new ArrayList<Long>();

	/**
	 * PKs seen by the last doSelectionChanged; null before the first change, it lets repeated
	 * events skip redundant updates and lets a reload restore the selection.
	 */
	private long[] lastSelected = null;

	private OrderOptionsController orderOptionsController;

	private static OrdersController instance;

	public OrderToolsAndTableComposite toolView;

	private OrderSearchController searchController;

	/**
	 * Always empty, so the search field starts blank.
	 */
	private final String searchText = "";


	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized OrdersController getInstance()
	{
		if (instance == null)
			instance = new OrdersController();
		return instance;
	}

	/**
	 * Registers with WindowManager at once, before any view exists, which is why the can methods
	 * guard against a null view.
	 */
	private OrdersController()
	{
		super("com.selsavio.ui.orders.OrdersController");
		buffer = OrderBuffer.getInstance();

		WindowManager.getInstance().addController(this);
	}

	/**
	 * The view is built only on the first call; later calls ignore parent and return the same
	 * composite.
	 */
	public Composite getView(Composite parent)
	{
		if (view == null)
			initializeView(parent);
		return view;
	}

	@SuppressWarnings("unchecked")
	private void initializeView(Composite parent)
	{
		// The model below is built before searchController exists, so getFinalSearchSet falls back
		// to the base search set at that point.
		view = new OrdersComposite(parent, SWT.NONE);
		toolView = view.orderToolsAndTableComposite;
		// Create the table model and set it in the gui.
		model = new BufferedOrderTableModel(buffer, getFinalSearchSet(), BufferedOrderTableModel.ALL_AVAILABLE_COLUMNS);
		model.setBeforeReloadCallback(new Callback(this, "handleBeforeReload"));

		// The bolt-on binds the table to the model; its deletion callback reaches doDeleteClicked,
		// and its reload callback restores the selection after each model reload.
		SwtAbstractTableModelBoltOn tmbo = new SwtAbstractTableModelBoltOn("Orders Controller 0 Table", toolView.table, model, false);
		tmbo.setDeletionCallback(new Callback(this, "doDeleteClicked"));
		tmbo.setOnReloadCallback(new Callback(this, "handleTableReload"));

		// Make a right-click menu for the table.
		Menu menu = new Menu(toolView.getShell(), SWT.POP_UP);
		// The popup menu starts empty; handlePopupShow rebuilds its items every time it is about
		// to show.
		toolView.table.setMenu(menu);
		Callback.add(menu, SWT.Show, this, "handlePopupShow");

		// Toolbar and table callbacks
		Callback.add(toolView.toolItemImport, SWT.Selection, this, "doImportClicked");
		Callback.add(toolView.toolItemNewOrder, SWT.Selection, this, "doNewOrderClicked");
		Callback.add(toolView.toolItemShipIt, SWT.Selection, this, "doShipOrder");
		Callback.add(toolView.toolItemStopShip, SWT.Selection, this, "doDontShipOrder");
		// Selection events feed doSelectionChanged, which propagates the new selection to the
		// selection state, inspectors and options panel.
		Callback.add(toolView.table, SWT.Selection, this, "doSelectionChanged");
		Callback.add(toolView.table, SWT.MouseDoubleClick, this, "handleTableDoubleClicked");

		Callback.add(toolView.toolItemArchive, SWT.Selection, this, "doArchiveOrder");
		Callback.add(toolView.toolItemTrack, SWT.Selection, this, "handleTrack");
		Callback.add(toolView.toolItemVoid, SWT.Selection, this, "doVoidOrder");
		toolView.getSearchText().setText(searchText);
		// From here on getFinalSearchSet delegates to the search controller, so the text search is
		// included.
		searchController = new OrderSearchController(toolView.getSearchText(), model, this);

		EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChange");

		toolView.pack();

		// canShowViewOptions returns false until this controller exists.
		viewOptions = new SwtAbstractTmViewOptionsController(model);

		// Create the pool of order inspectors
		inspectors.clear();

		// Each inspector gets its pool index as id, is parented to the main shell and is
		// registered with WindowManager like this controller.
		for (int id = 0; id < 10; id++)
		{
			OrderInspector inspector = new OrderInspector(this, id);
			inspector.setParent(MainFrame.getShell());
			WindowManager.getInstance().addController(inspector);
			inspectors.add(inspector);
		}

		// Created after the inspectors; doSelectionChanged calls its update, so a selection event
		// arriving before this point would fail.
		orderOptionsController = new OrderOptionsController(this, view.orderOptionsComposite);

		//fade stuff out we can't see.
		refreshUi();
		
		setView(toolView);

	    // listen for events affecting the archive/void buttons
		EventManager.addSwtHandler(IEnableVoid.CanVoidOrderChangeEvent.class, this, "refreshUi");
		// Both events rerun refreshUi on the SWT thread whenever the void or archive eligibility
		// of the selection changes.
		EventManager.addSwtHandler(IEnableArchive.CanArchiveOrderChangeEvent.class, this, "refreshUi");
	}
	
	/** enable/disable buttons based on a few changing things */
	public void refreshUi()
	{
		// Each button mirrors its can method; the archive, void and ship flags come from
		// OrderSelectionState, which doSelectionChanged updates before calling this.
		toolView.toolItemArchive.setEnabled(canArchiveOrder());
		toolView.toolItemVoid.setEnabled(canVoidOrder());
		
		toolView.toolItemShipIt.setEnabled(canShipOrder());
		toolView.toolItemStopShip.setEnabled(canDontShipOrder());

	}

	@Override
	public boolean canArchiveOrder()
	{
		// Outside the shipping orders page the flag is ignored; otherwise it reflects the
		// selection last passed to OrderSelectionState.
		if (view == null || toolView.table == null)
			return false;

		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;

		return OrderSelectionState.getInstance().canArchive;
	}

	@Override
	public boolean canUnarchiveOrder()
	{
		if (view == null || toolView.table == null)
			return false;

		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;

		return OrderSelectionState.getInstance().canUnarchive;
	}

	private void handleBeforeReload()
	{

	}

	/*
	 * This is a callback from the model that gets called before the SWT thread
	 * can slurp results from reload(). Therefore it is NOT thread safe
	 * (clearly).
	 */
	private void handleTableReload()
	{
		// Locks the model, the same lock setSelectedOrders holds while checking isReloading, so a
		// selection queued during a reload is not lost. Queued PKs win over lastSelected: if
		// setSelectedOrders({5, 9}) arrived mid-reload, rows with PKs 5 and 9 are selected and the
		// queue is emptied; otherwise the previous selection is restored, and nothing happens if
		// there was none.
		synchronized (model)
		{
			if (selectOnNextReload.size() == 0)
			{
				if (lastSelected == null)
					return;
				setSelectedOrders(lastSelected);
			}
			else
			{
				long[] newSelection = SUtility.toLong(selectOnNextReload);
				selectOnNextReload.clear();
				setSelectedOrders(newSelection);
			}
		}
	}

	private void handleTrack()
	{
		// Selected orders are grouped by ship via so each shipping module gets one tracking window
		// for all its orders; ship vias with no primary module or no tracking window are reported
		// together in one error dialog at the end.
		long[] orderIds = getSelectedOrderPKsOrError();
		if (orderIds == null)
			return;

		// since we can track multiple orders at a time, group them by ship
		// via to track them as one.

		HashMap<String, ArrayList<Long>> perShipVia = new HashMap<String, ArrayList<Long>>();
		for (long trueid : orderIds)
		{
			Order order = buffer.getOrderByPK(trueid);
			ArrayList<Long> list = perShipVia.get(order.getShipVia().toString());
			if (list == null)
				list = new ArrayList<Long>();
			list.add(trueid);
			perShipVia.put(order.getShipVia().toString(""), list);
		}

		ArrayList<String> cantTrack = new ArrayList<String>();

		// load up and have the module track those orders.
		for (String shipVia : perShipVia.keySet())
		{
			ShippingModule sm = ShipHandler.getPrimaryShippingModuleFor(new DBString(shipVia));
			if (sm == null || !sm.hasTrackingWindow())
				cantTrack.add(shipVia);
			else
			{
				// collect the tracking numbers
				// and the orders they belong to
				ArrayList<String> trackingNumbers = new ArrayList<String>();
				// trackingNumbers and orders are parallel lists with one entry per tracked box, so
				// an order with three tracked boxes appears three times in orders.
				ArrayList<Long> orders = new ArrayList<Long>();
				ArrayList<Long> sourceOrders = perShipVia.get(shipVia);
				for (long trueid : sourceOrders)
				{
					Order order = buffer.getOrderByPK(trueid);
					for (OrderBox box : order.getVisibleBoxes())
					{
						// Boxes with an empty tracking number or one starting with "(VOID)" are
						// logged to the message console and left out instead of being tracked.
						if (box.getTrackingNumber().isEmpty())
							MessageConsole.addLineToHeader("Other Messages", "Tracking: skipped orders",
									"Skipped tracking of box " + box + ", " + order + ", because it has an empty tracking number");
						else if (box.getTrackingNumber().toString().startsWith("(VOID)"))
							MessageConsole.addLineToHeader("Other Messages", "Tracking: skipped orders", "Skipped tracking of box "
									+ box + ", " + order + ", because it has a void tracking number: " + box.getTrackingNumber().toString());
						else
						{
							trackingNumbers.add(box.getTrackingNumber().toString(""));
							orders.add(trueid);
						}
					}
				}

				// When every box of a group was skipped, no tracking window is opened for that
				// ship via.
				if (trackingNumbers.size() > 0)
					sm.showTrackingWindow(trackingNumbers.toArray(new String[0]), orders.toArray(new Long[0]));
			}
		}

		if (cantTrack.size() > 0)
		{
			String r = "";
			for (String cant : cantTrack)
				r += cant + '\n';
			MainFrame.displayErrorDialog("Unable to track the following ship vias:\n\n" + r, false);
		}

	}

	private void handlePopupShow(Event e)
	{
		// With no selection, setting doit to false stops the menu from showing at all.
		final long[] ids = getSelectedOrderPKs();

		if (ids.length == 0)
		{
			e.doit = false;
			return;
		}

		// Delete old options
		Menu menu = (Menu) e.widget;
		// Old items are disposed and rebuilt each time so they match the current selection and the
		// current action list.
		MenuItem[] menuItems = menu.getItems();
		for (int i = 0; i < menuItems.length; i++)
			menuItems[i].dispose();

		for (final OrderAction action : AutomationManager.getInstance().getOrderActions())
		{
			// Actions without a menu name get no item.
			String menuName = action.getOrderMenuName();
			if (menuName == null)
				continue;

			MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
			menuItem.setText(menuName);
			// The eligible PKs are computed when the menu opens; the item is disabled when none
			// qualify, and choosing it performs the action on exactly those PKs.
			final long[] active = getValidActionIndexes(ids, action);
			menuItem.setEnabled(active.length > 0);

			menuItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					action.perform(active);
				}
			});
		}
	}

	/**
	 * Returns order PKs, not row indexes: empty when the action cannot be performed, all given ids
	 * when it has no search set, otherwise only the ids the buffer matches against that set; for
	 * ids {3, 7, 8} and a set matching only 7 the result is {7}. The tick/tock pair times the
	 * call.
	 */
	protected long[] getValidActionIndexes(long[] ids, final OrderAction action)
	{
		SUtility.tick();
		long[] active = new long[0];

		if (action.canPerform())
		{
			active = ids;
			SearchSet ss = action.getCanPerformSearchSet();
			if (ss != null)
			{
				active = OrderBuffer.getInstance().filterOrders(ids, ss);
			}
		}
		SUtility.tock("getValidActionIndexes " + action);
		return active;
	}

	/** Unhide all hidden windows. This called when a view is shown. */
	public void revealInspectors()
	{
		// Unhide any order inspectors currently hidden.
		for (OrderInspector inspector : hiddenInspectors)
			inspector.setVisible(true);
		hiddenInspectors.clear();
	}

	/**
	 * Hide all existing windows. This should be called when a view is hidden.
	 * They are made visible when revealInspectors is called.
	 */
	public void hideInspectors()
	{
		// Only inspectors that were actually visible are recorded, so revealInspectors does not
		// open ones the user had closed.
		for (OrderInspector inspector : inspectors)
		{
			// keep track of shown ones
			if (inspector.isVisible())
				hiddenInspectors.add(inspector);
			inspector.setVisible(false);
		}
	}

	/** Handle some possible preference changes */
	public void handlePreferenceChange(com.selsavio.events.Event e)
	{
		// Only the archived-display preference matters here; switching it rebuilds the model's
		// search set so archived rows appear or disappear.
		if (!(e instanceof PreferenceChangedEvent))
			return;

		PreferenceChangedEvent pe = (PreferenceChangedEvent) e;

		if (pe.getSource() == RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED)
			model.setSearchSet(getFinalSearchSet());

	}

	// gets the searchset without text search text
	public SearchSet getSearchSet()
	{
		return getBaseSearchSet();
	}

	// gets the searchset with text search
	public SearchSet getFinalSearchSet()
	{
		// Falls back to the base set while searchController is still null during initializeView.
		return searchController != null ? searchController.getSearchSet() : getBaseSearchSet();
	}

	private SearchSet getBaseSearchSet()
	{
		// The preference must hold a Boolean. The shared all-orders set is copied so adding the
		// archived filter never changes the constant itself.
		boolean displayArchived = (Boolean) Preferences.get(RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED);
		SearchSet opSet = OrderBuffer.SEARCH_SET_ALL_ORDERS.copy();
		if (!displayArchived)
			opSet.addHorizontalAndSet("archived = 0", new ArrayList<String>(0));
		return opSet;
	}

	private void handleTableDoubleClicked()
	{
		// Hidden inspectors are revealed first, so they count as visible: they are focused rather
		// than a new one being opened.
		revealInspectors();

		if (getInspectorsVisible() > 0)
		{
			// focus each one
			for (OrderInspector inspector : inspectors)
				if (inspector.isVisible())
					inspector.focus();
		}
		else
		{
			// Open one new one
			openNewInspector(true);
		}
	}

	public boolean canShowViewOptions()
	{
		if (viewOptions == null)
			return false;
		return isActive() && PageComposite.getPage() == Page.SHIPPING_ORDERS;
	}

	public void doShowViewOptions()
	{
		viewOptions.setVisible(true);
	}

	/**
	 * Gets all selected order PKs, reading the table on the SWT thread.
	 */
	// adds to long[] ids the Rows selected from the Shipping Order Tab
	// allows them to be handled elsewhere.
	public long[] getSelectedOrderPKs()
	{

		final ArrayList<Long> ids = new ArrayList<Long>();
		// The table is read on the SWT thread through syncExec, so this can be called from other
		// threads; it yields an empty array when the view or table is missing or disposed, or
		// nothing is selected.
		SwtThread.syncExec(new Runnable()
		{

			public void run()
			{
				if (view == null || view.isDisposed() || toolView.table == null || toolView.table.isDisposed())
				{
					return;
				}
				int[] selections = toolView.table.getSelectionIndices();
				if (selections.length == 0)
					return;
				for (int i = 0; i < selections.length; i++)
					try
					{
						// A row index the model cannot map is dropped, leaving the other selected
						// PKs in the result.
						ids.add(model.getRowId(selections[i]));
					}
					catch (final ArrayIndexOutOfBoundsException e)
					{
					}
			}
		});

		return SUtility.toLong(ids);
	}

	public long[] getVisibleOrderPKs()
	{
		return model.getRowIds();
	}

	/**
	 * Gets all selected order PKs and shows an error if none were selected.
	 */
	private long[] getSelectedOrderPKsOrError()
	{
		// Returns null, not an empty array, after showing the dialog, so callers just test for
		// null and stop.
		long[] ids = getSelectedOrderPKs();
		if (ids.length == 0)
		{
			MainFrame.displayErrorDialog("No orders were selected.", false);
			return null;
		}
		return ids;
	}

	/**
	 * Gets the IDs of shipped, unarchived orders. NOT THREAD SAFE.
	 */
	public long[] getShippedOrdersID()
	{
		// The set covers shipped orders that are not archived; handleUnshippedOrder relies on
		// that.
		return buffer.getOrderIds(OrderBuffer.SEARCH_SET_SHIPPED_UNARCHIVED);
	}

	public long[] getAllShippedOrdersID()
	{
		return buffer.getOrderIds(OrderBuffer.SEARCH_SET_SHIPPED);
	}

	public long[] getArchiveOrdersID()
	{
		long[] ids = buffer.getOrderIds(OrderBuffer.SEARCH_SET_ALL_ORDERS_ARCHIVED);
		return ids;
	}


	private void handleNewInspector()
	{
		openNewInspector(true);
	}

	// Handle the "archive orders" button.
	public void doArchiveOrder()
	{
		// Already archived orders are removed by set difference: selected {1, 2, 3} with archived
		// {2} leaves {1, 3}; if nothing remains the method returns without a message.
		long[] ids = getSelectedOrderPKsOrError();
		if (ids == null)
			return;

		// get the archived ids
		long[] archivedId = getArchiveOrdersID();

		// find the unarchived id from all the selected ids
		ids = SUtility.applySetTheory(ids, archivedId, SUtility.SET_FIRST_MINUS_INTERSECTION);

		if (ids == null || ids.length == 0)
			return;

		// check shipment status
		ArrayList<Object> vals = new ArrayList<Object>();
		if (!handleUnshippedOrder(ids, vals))
			return;

		// copy the ids accepted for archiving
		int cnt = vals.size();
		ids = new long[cnt];
		for (int i = 0; i < cnt; i++)
			ids[i] = (Long) vals.get(i);

			
		OrderPeer.archive(buffer, ids, new Callback(this, "handleArchiveDone"));
	}

	/** check if the selected orders unshipped and alert user */
	private boolean handleUnshippedOrder(long[] ids, ArrayList<Object> vals)
	{
		// get the shipped ids
		long[] allshippedIds = getShippedOrdersID();

		// get all the selected shipped ids
		long[] selectedshippedIds = SUtility.applySetTheory(ids, allshippedIds, SUtility.SET_INTERSECTION);

		// get all the selected unshipped ids
		long[] unshippedIds = SUtility.applySetTheory(ids, allshippedIds, SUtility.SET_FIRST_MINUS_INTERSECTION);

		// If every selected order is shipped, all of them are accepted without asking. Otherwise,
		// for selected {1, 3} with shipped {3}, the dialog reports 1 order; the shipped-only
		// answer archives {3}, the all answer archives {1, 3}, and any other return value archives
		// nothing.
		int cnt = unshippedIds.length;
		if (cnt == 0)
		{
			for (int i = 0; i < ids.length; i++)
				vals.add(ids[i]); // return all selected orders.
			return true;
		}

		SStandardDialog dialog = new SStandardDialog("Archive Alert", cnt + " order(s) have not beed shipped yet. Are you sure you want to archive them?", SStandardDialog.Icon.QUESTION, SStandardDialog.Options.YES_NO_CANCEL, true);
		int opt = 0;
		dialog.open();
		opt = dialog.getReturnValue();

		// cancel button
		if (opt == 256)
			return false;

		// yes just for shipped orders
		if (opt == 128)
		{
			// The shipped-only answer with no shipped orders in the selection archives nothing.
			cnt = selectedshippedIds.length;
			if (cnt == 0)
				return false;
			for (int i = 0; i < cnt; i++)
			{
				long a = selectedshippedIds[i];
				vals.add(a);
			}
			return true;
		}

		// yes to all
		if (opt == 64)
		{
			for (int i = 0; i < ids.length; i++)
				vals.add(ids[i]);
			return true;
		}
		return false;
	}

	public void doArchiveShippedOrders()
	{
		// Archives every shipped, unarchived order in the buffer, not just the selection, and asks
		// for no confirmation.
		long[] ids = getShippedOrdersID();
		if (ids == null || ids.length == 0)
		{
			MainFrame.displayErrorDialog("No shipped orders were present.", false);
			return;
		}

		OrderPeer.archive(buffer, ids, new Callback(this, "handleArchiveDone"));
	}

	private void handleArchiveDone()
	{
		// The preference is read before the switch to the SWT thread; the selection is cleared,
		// and the search set is reapplied only when archived orders are hidden, so the newly
		// archived rows drop out of the table.
		final boolean displayArchived = (Boolean) Preferences.get(RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED);
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				setSelectedOrders(new long[0]);
				if (!displayArchived)
					model.setSearchSet(getFinalSearchSet());
			}
		});
	}

	// Handle the "unarchive orders" action.
	public void doUnarchiveOrder()
	{
		long[] ids = getSelectedOrderPKsOrError();
		if (ids == null)
			return;

		// Keeps only the selected orders that are archived; the rest are silently ignored.
		ids = SUtility.applySetTheory(ids, getArchiveOrdersID(), SUtility.SET_INTERSECTION);

		if (ids == null || ids.length == 0)
		{
			MainFrame.displayErrorDialog("No archived orders were present.", false);
			return;
		}

		OrderPeer.unarchive(buffer, ids, new Callback(this, "handleUnarchiveDone"));
	}

	public void doUnarchiveArchivedOrders()
	{

	}

	private void handleUnarchiveDone()
	{
		// Same steps as handleArchiveDone, run after unarchiving finishes.
		final boolean displayArchived = (Boolean) Preferences.get(RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED);
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				setSelectedOrders(new long[0]);
				if (!displayArchived)
					model.setSearchSet(getFinalSearchSet());
			}
		});
	}

	// opens a new inspector
	public void openNewInspector(boolean focus)
	{
		// Revealing first means a previously hidden inspector is shown again, not treated as free,
		// so only the first truly unused inspector is opened; with all ten visible an error is
		// shown instead.
		revealInspectors();

		for (OrderInspector inspector : inspectors)
		{
			if (!inspector.isVisible())
			{
				inspector.setVisible(true);
				return;
			}
		}
		MainFrame.displayErrorDialog("Maximum number of inspectors reached.", false);
	}


	public boolean canDontShipOrder()
	{
		if (view == null)
			return false;
		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;
		// Requires a non-empty selection, read through syncExec like every selection query here.
		final long[] ids = getSelectedOrderPKs();
		if (ids == null || ids.length == 0)
			return false;
		return true;
	}


	// send data on orders PK
	public void doDontShipOrder()
	{
		if (!canDontShipOrder())
			return;
		final long[] ids = getSelectedOrderPKsOrError();
		ShipHandler.dontShip(ids);
	}

	public boolean canShipOrder()
	{
		if (view == null)
			return false;
			
		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;
			
		// Outside the shipping orders page the flag is ignored; otherwise OrderSelectionState
		// decides from the current selection.
		return OrderSelectionState.getInstance().canShip;
	}

	public void doShipOrder()
	{
		if (!canShipOrder())
			return;
		final long[] ids = getSelectedOrderPKsOrError();
		if (ids == null)
			return;

		// focus the table before the shipping window is opened below
		toolView.table.forceFocus();

		// setToShip is deferred with asyncExec so it runs after this handler returns and the focus
		// change has been processed.
		SwtThread.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				ShipHandler.setToShip(ids);
			}
		});
	}


	public boolean canPrint()
	{
		if (view == null)
			return false;
		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;
		long[] ids = getSelectedOrderPKs();
		if (ids == null || ids.length == 0)
			return false;
		return true;
	}

	public void doPrint()
	{
		if (!canPrint())
			return;

		long[] ids = getSelectedOrderPKsOrError();
		if (ids == null)
			return;
			
		PrintDialogController.open(ids);
	}

	public boolean canExportPdf()
	{
		// Export is allowed under exactly the same conditions as printing.
		return canPrint();
	}

	public void doExportPdf()
	{
		if (!canExportPdf())
			return;

		long[] ids = getSelectedOrderPKsOrError();
		if (ids == null)
			return;
			
		PrintHandler.exportOrderPdfs(ids);
	}


	public void doImportClicked()
	{
		ImportDialogController dlg = new ImportDialogController(MainFrame.getShell(), this);
		dlg.setVisible(true);
	}


	/**
	 * Handles new order button.
	 */
	private void doNewOrderClicked()
	{
		// The create-order window is a singleton; it is shown and then brought to the front.
		CreateOrderController.getInstance().setVisible(true);
		CreateOrderController.getInstance().forceActive();
	}


	/**
	 * Handle that time when someone deletes an order by clicking the table and
	 * pressing delete.
	 */
	private void doDeleteClicked()
	{
		long[] ids = getSelectedOrderPKsOrError();
		if (ids == null)
			return;

		// The delete thread asks for confirmation before removing the given orders through the
		// model.
		new com.selsavio.ui.orders.OrderDeletedThread(this, model, ids).runWithConfirmation();
	}

	/** NOT THREAD SAFE */
	public void setSelectedOrders(long[] selectionIds)
	{
		// Does nothing during shutdown. While the model is reloading, the PKs are queued for
		// handleTableReload instead of being matched against rows that are about to change.
		if (Application.inShutDownState())
			return;

		synchronized (model)
		{
			if (model.isReloading())
			{
				selectOnNextReload.addAll(SUtility.toLong(selectionIds));
				return;
			}
		}

		// Sorting is required by the binary search below and reorders the caller's array in place.
		Arrays.sort(selectionIds);

		final ArrayList<Integer> selectIndices = new ArrayList<Integer>();
		// Each model row is checked against the sorted PKs: for rows with PKs [10, 4, 7] and
		// selection {7, 10}, the indices are [0, 2].
		for (int i = 0; i < model.getRowCount(); i++)
			if (Arrays.binarySearch(selectionIds, model.getRowId(i)) > -1)
				selectIndices.add(i);
		final int[] selectIndicesInt = SUtility.toInt(selectIndices);

		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				// Shutdown is checked again because it can begin before the runnable runs on the
				// SWT thread.
				if (Application.inShutDownState())
					return;

				// Redraw is off so the table repaints once; doSelectionChanged is called directly
				// because a programmatic setSelection fires no Selection event.
				toolView.table.setRedraw(false);
				toolView.table.setSelection(selectIndicesInt);
				doSelectionChanged();
				toolView.table.setRedraw(true);
			}
		});
	}


	public void doSelectionChanged()
	{

		// Do nothing if the view isn't visible.
		if (!isVisible())
			return;

		// Only update when there was no previous selection or the selection
		// has changed.
		long[] newSelected = getSelectedOrderPKs();
		// OrderSelectionState is updated first so refreshUi and the inspectors read flags for the
		// new selection.
		if (lastSelected == null || !Arrays.equals(lastSelected, newSelected))
		{
			// Set the selected orders to be used throughout the program.
			OrderSelectionState.getInstance().setSelectedOrders(newSelected);

			// Update any inspectors.
			for (OrderInspector inspector : inspectors)
				if (inspector.isVisible())
					inspector.update();

			// Update options.
			orderOptionsController.update();
			
			refreshUi();
		}

		lastSelected = newSelected;
	}

	public boolean canSelectPreviousOrder()
	{

		if (!isVisible())
			return false;

		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;

		// Uses the first selected row; at row 0 there is no previous row. With rows [2, 5]
		// selected, previous selects only row 1.
		int[] selections = toolView.table.getSelectionIndices();
		if (selections.length == 0)
			return false;

		int firstSelection = selections[0];
		if (firstSelection == 0)
			return false;

		return true;
	}

	public void doSelectPreviousOrder()
	{
		if (!canSelectPreviousOrder())
			return;

		// setSelection with one index replaces the whole selection with that single row.
		toolView.table.setSelection(toolView.table.getSelectionIndices()[0] - 1);
		doSelectionChanged();
	}

	public boolean canSelectNextOrder()
	{
		if (!isVisible())
			return false;

		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
			return false;

		int[] selections = toolView.table.getSelectionIndices();
		if (selections.length == 0)
			return false;

		// Uses the last selected row; at the final row there is no next. With rows [2, 5]
		// selected, next selects only row 6.
		int lastSelection = selections[selections.length - 1];
		if (lastSelection == toolView.table.getItemCount() - 1)
			return false;

		return true;
	}

	public void doSelectNextOrder()
	{
		if (!canSelectNextOrder())
			return;

		int[] selections = toolView.table.getSelectionIndices();
		toolView.table.setSelection(selections[selections.length - 1] + 1);
		doSelectionChanged();
	}

	public int getInspectorsVisible()
	{
		int c = 0;
		for (OrderInspector inspector : inspectors)
		{
			if (inspector.isVisible())
				c++;
		}

		return c;
	}

	public int getInspectorsHidden()
	{
		return hiddenInspectors.size();
	}

	public int getSelectionCount()
	{
		return toolView.table.getSelectionCount();
	}

	public Table getTable()
	{
		return toolView.table;
	}

	public BufferedOrderTableModel getModel()
	{
		return model;
	}


	public OrderOptionsController getOrderOptionsController()
	{
		return orderOptionsController;
	}

	public void activateEditor(long trueid, String inspectorPath)
	{
		// The order is selected first so the options panel and inspectors show it before an editor
		// is looked for.
		setSelectedOrders(new long[] { trueid });

		// Try in the main panel.
		if (getInstance().getOrderOptionsController().activateEdit(inspectorPath))
			return;

		// Inspectors are tried in pool order; the first one that accepts the path ends the search.
		OrderInspector firstInspector = null;
		for (OrderInspector inspector : inspectors)
		{
			if (firstInspector == null)
				firstInspector = inspector;

			if (inspector.tryToActivateEditor(inspectorPath))
				return;
		}

		// No inspector could activate the editor, so fall back to the first
		// one.
		if (firstInspector != null)
		{
			// Activate the root section of the path in this inspector.
			String rootSection = LinkHandler.headAndTail(inspectorPath)[0];
			if (firstInspector.canEnableViewType(rootSection))
			{
				if (!firstInspector.isVisible())
					firstInspector.setVisible(true);

				firstInspector.activateViewType(rootSection);
			}

			firstInspector.tryToActivateEditor(inspectorPath);
		}
	}

	public void handleLink(String link)
	{
		if (link == null)
			return;

		// Only "importgroup" links are handled: the tail must parse as an integer index into the
		// import groups, whose entry is cast to long[] and selected; any other tail throws
		// NumberFormatException.
		if (link.startsWith("importgroup"))
		{
			String[] headAndTail = LinkHandler.headAndTail(link);
			int groupIndex = Integer.parseInt(headAndTail[1]);
			setSelectedOrders((long[]) Rs.getInstance().getImportGroups().get(groupIndex));
		}
	}


	public boolean canDeleteOrder()
	{
		if ((view == null) || (toolView.table == null))
		{
			return false;
		}
		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
		{
			return false;
		}
		long[] orderIds = getSelectedOrderPKs();
		if ((orderIds == null) || (orderIds.length <= 0))
		{
			return false;
		}
		return true;

	}


	public void doDeleteOrder()
	{
		if (!this.canDeleteOrder())
		{
			return;
		}
		this.doDeleteClicked();
	}


	@Override
	public boolean canVoidOrder()
	{
		if ((view == null) || (toolView.table == null))
		{
			return false;
		}

		if (PageComposite.getPage() != Page.SHIPPING_ORDERS)
		{
			return false;
		}
				
		// Outside the shipping orders page the flag is ignored; otherwise OrderSelectionState
		// decides.
		return OrderSelectionState.getInstance().canVoid;
	}


	/**
	 * Prompts a user if they want to void orders.
	 */
	@Override
	public void doVoidOrder()
	{
		if (!canVoidOrder())
		{
			return;
		}
		// Only selected orders that are shipped, archived or not, are handed to the dialog, which
		// holds them until void is pressed.
		long[] targetIds = getSelectedShippedOrderPKs();
		ConfirmationForVoidDialog voidDialog = new ConfirmationForVoidDialog();
		voidDialog.setTarget(targetIds);
		voidDialog.setVisible(true);
	}


	/**
	 * Confirmation dialog that keeps the target PKs and starts a VoidingProcess when its void
	 * button is pressed.
	 */
	class ConfirmationForVoidDialog extends SwtIconComponentButtonsDialog
	{
		long[] selectedIds;


		public ConfirmationForVoidDialog()
		{

			super("Void order", "/com/selsavio/images/icons/log_out_32.png", 
					"ParcelDesk will attempt to void the selected orders. Example Co. makes no guarantees about the voidability of orders - even within the first 24 hours.\n" + 
					" \n" +
					"Void is only valid before a shipment is picked up by the service provider." , 
					128);
		}


		/**
		 * Sets the targets to be voided.
		 */
		public void setTarget(long[] targetIds)
		{
			selectedIds = targetIds;
		}


		@Override
		protected void initButtons(Composite buttonComp)
		{
			Button voidButton;
			Button cancelButton;

			// Creation order sets the buttons' order in the row, so the platform flag decides
			// which side cancel appears on.
			if (Native.rightSideCancel)
			{
				voidButton = new Button(buttonComp, SWT.PUSH);
				cancelButton = new Button(buttonComp, SWT.PUSH);
			}
			else
			{
				cancelButton = new Button(buttonComp, SWT.PUSH);
				voidButton = new Button(buttonComp, SWT.PUSH);
			}

			voidButton.setText("Attempt to Void Orders");
			cancelButton.setText("Cancel");
			// Only the cancel button gets the fixed small width.
			RowData data = new RowData();
			data.width = Native.BUTTON_SML;
			cancelButton.setLayoutData(data);

			Callback.add(voidButton, SWT.Selection, this, "doVoidPressed");
			Callback.add(cancelButton, SWT.Selection, this, "doCancelPressed");
		}


		/**
		 * Passes on selectedIds to VoidingProcess, and closes the confirmation
		 * dialog. If there is a deactivated shipping module, it will query the
		 * user to continue.
		 * 
		 * @return false if the user decides not to continue the void operation,
		 *         true otherwise.
		 */
		private boolean doVoidPressed()
		{
			// The dialog hides before any prompt, and with no targets set nothing is voided.
			this.setVisible(false);

			boolean asked = false;

			if (selectedIds == null)
			{
				return false;
			}

			// querys user confirmation if they wish to proceed
			for (long id : selectedIds)
			{
				Order o = OrderBuffer.getInstance().getOrderByPK(id);
				ShippingModule shipper = o.getShippingModule();
				if (shipper == null)
				{
					if (!asked)
					{
						asked = true;
						if (!this.shouldContinueIfShipModuleIsDeactivated())
						{
							return false;
						}
					}
				}
			}

			// Voiding process automatically runs in own thread
			VoidingProcess voider = new VoidingProcess(selectedIds);
			voider.startExecution();

			return true;
		}


		/**
		 * Asks the user if they wish to attempt to void orders when they do not
		 * have the corresponding shipping module installed anymore
		 * 
		 * @return true if they wish to continue, false otherwise, parent dialog
		 *         will continue as convenient.
		 */
		private boolean shouldContinueIfShipModuleIsDeactivated()
		{
			SStandardDialog dialog = new SStandardDialog("Deactivated Shipping Module",
					"One or more of the selected orders may not be correctly voided because the shipping method used is no longer installed. Do you still wish to void the order(s)?",
					SStandardDialog.Icon.WARNING, SStandardDialog.Options.YES_NO_CANCEL, true);
			dialog.open();

			// the dialog returns the SWT button constant that was pressed
			switch (dialog.getReturnValue())
			{
				case SWT.NO:
					return false;
				case SWT.CANCEL:
					throw new CancellationException();
				default:
					return true;
			}
		}


		private boolean doCancelPressed()
		{
			this.setVisible(false);
			return false;
		}


	}


	/**
	 * Gets the selected orders that have been shipped, whether or not they
	 * have been archived.
	 */
	public long[] getSelectedShippedOrderPKs()
	{
		// Returns the intersection of the selection with all shipped orders: selected {4, 6} with
		// shipped {6, 9} gives {6}. An empty selection, no shipped orders or a null set result all
		// give an empty array.
		long[] orderIds = getSelectedOrderPKs();
		if ((orderIds == null) || (orderIds.length == 0))
		{
			return new long[0];
		}

		long[] allShippedIds = getAllShippedOrdersID();

		trace.info("Found " + allShippedIds.length + " shipped orders.");

		if ((allShippedIds == null) || (allShippedIds.length == 0))
		{
			return new long[0];
		}

		SUtility.tick();
		long[] ret = SUtility.applySetTheory(orderIds, allShippedIds, SUtility.SET_INTERSECTION);
		SUtility.tock("applySetTheory");

		if (ret == null)
		{
			return new long[0];
		}
		return ret;
	}


}
