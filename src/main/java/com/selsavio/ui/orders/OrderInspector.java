/*
 * Shows the orders selected in an OrdersController as a two-column tree of property names and
 * editable values, and lets the user add boxes to orders, remove boxes, and drag items between
 * boxes. initView builds the shell, restores this inspector's saved tree state from Preferences,
 * binds buttons and event handlers by method name, and loads the first selection; destroyView
 * saves state and undoes that wiring. Event handlers only schedule update on the SWT thread, and
 * _update either replaces the input when the sorted set of selected ids changed or refreshes when
 * forced or when the orders' summed revision rose. Box edits lock each order through OrderBuffer,
 * and a selection above MAX_INSPECTABLE_ORDERS empties the tree and shows a hint instead.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.IEnableAddBox;
import com.selsavio.controllers.IEnableIdentifyAndRemoveBox;
import com.selsavio.controllers.IEnableViewOptions;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderInspectorBoxRow;
import com.selsavio.data.OrderInspectorRows;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderAffectingPreferenceChange;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderDeletedEvent;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.events.ProductDataChangedEvent;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.ui.help.HelpController;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.ElementIndependentTreeViewState;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.inspector.DragAndDropBoltOn;
import com.selsavio.util.inspector.Inspector;
import com.selsavio.util.inspector.InspectorRowProvider;
import com.selsavio.util.inspector.InspectorRowProviderWrapper;
import com.selsavio.util.inspector.InspectorViewOptionsController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>
 * A dockable dialog to inspect and correct the contents of one or more orders.
 * </p>
 * 
 */

public class OrderInspector 
	extends Inspector 
	implements DragAndDropBoltOn.DragAndDropFinder, IEnableAddBox, IEnableIdentifyAndRemoveBox, IEnableViewOptions {
	
	/**
	 * Records input changes and revision sums so refresh decisions can be followed in the log.
	 */
	private final Logger trace = Logger.getLogger("trace");
	/**
	 * When a selection is larger than this, setInput gives the tree an empty input and sets
	 * tooManyOrders.
	 */
	final private int MAX_INSPECTABLE_ORDERS = 200;
	/**
	 * Saved state for one inspector, kept in the Preferences map under the inspector id, so tree
	 * expansion and scroll position survive closing and reopening.
	 */
	public static class OrderInspectorState implements Serializable {
		private static final long serialVersionUID = 1L;
		private final ElementIndependentTreeViewState treeState = new ElementIndependentTreeViewState();
	}
	
	/**
	 * Null until initView runs and again after destroyView; methods that can run outside that span
	 * check for null or disposal.
	 */
	private OrderInspectorShell view = null;
	
	/**
	 * The TableController that shows the order model.
	 */
	final private OrdersController ordersPanel;
	
	/**
	 * Source of orders by primary key and of the per-order locks taken while boxes are added or
	 * removed.
	 */
	protected OrderBuffer buffer;	
	/**
	 * Keys this inspector's saved state in the preferences map and offsets its default position by
	 * 20 pixels per step.
	 */
	final private int id;
	private OrderInspectorState inspectorState;
	private InspectorViewOptionsController viewOptions;
	private OrderInspectorRowEditingSupport editingSupport; 
	/**
	 * Set by setInput. It blocks doAddBox and canAddBox, and it switches the title and hint shown
	 * by refreshUi.
	 */
	private boolean tooManyOrders = false;
	/**
	 * Sum of getRevision over the shown orders at the last load. Example: revisions 4 and 7 give
	 * 11; when an edit raises either order, the sum becomes 12 and a non-forced _update refreshes.
	 */
	private long lastSumRev;
	
	/**
	 * Constructor for OrderInspector. 
	 * 
	 * @param ordersPanel the controller whose selected orders are inspected
	 * @param inspectorId the number of this inspector
	 */
	public OrderInspector(OrdersController ordersPanel, int inspectorId) {
		// The model name carries the id, so inspector 3 uses "orderInspector3"; initView also
		// installs this model as the tree's content provider.
		super("Order Inspector " + inspectorId);
		this.ordersPanel = ordersPanel;
		buffer = OrderBuffer.getInstance();
		this.id = inspectorId;
		setModel(new OrderInspectorModel("orderInspector" + id));
	}
	
	@Override
	protected void initView() {
		view = new OrderInspectorShell(null, SWT.SHELL_TRIM);
		// Set before the rest of setup, because UI-bound methods called during setup need the
		// view.
		setView(view); // Some UI bound methods get called during setup.
		
		// Try to restore the saved state.
		@SuppressWarnings("unchecked")
		HashMap<Integer,OrderInspectorState> states = (HashMap<Integer,OrderInspectorState>) Preferences.get(RegistryKey.INSPECTOR_STATE);
		// The first open of this id puts a fresh state into the shared map; saveState writes the
		// map back to Preferences.
		if (states.get(id) == null) {
			trace.debug("Creating new state for inspector " + id);
			states.put(id, new OrderInspectorState());
		}
		inspectorState = states.get(id);
		
		// Set up the two columns of the table.
		TreeViewerColumn nameViewerColumn = new TreeViewerColumn(view.getTreeViewer(), view.propertyTableColumn);
		TreeViewerColumn valueViewerColumn = new TreeViewerColumn(view.getTreeViewer(), view.valueTableColumn);
		
		// Set up rows for the inspector to display
		view.getTreeViewer().setContentProvider(getModel());

		// Set label providers for the two columns.
		nameViewerColumn.setLabelProvider(new OrderInspectorRowColumnLabelProvider(this, 0, view.getTreeViewer()));
		// Kept in a field so setInput and destroyView can deactivate an open cell editor before
		// rows change or the view closes.
		editingSupport = new OrderInspectorRowEditingSupport(this, view.getTreeViewer());
		valueViewerColumn.setEditingSupport(editingSupport);
		valueViewerColumn.setLabelProvider(new OrderInspectorRowColumnLabelProvider(this, 1, view.getTreeViewer()));
		
		// Allow for dragging and dropping.
		new DragAndDropBoltOn(view.getTreeViewer().getTree(), this);
		
		// Handlers are bound by name, so these strings must match the method names below.
		Callback.add(view.getTreeViewer().getTree(), SWT.Selection, this, "handleSelectionChange");
		Callback.add(view.getAddBoxButton(), SWT.Selection, this, "doAddBox");
		Callback.add(view.getRemoveBoxButton(), SWT.Selection, this, "doRemoveBox");
		Callback.add(view.getPreviousOrderButton(), SWT.Selection, this, "doPreviousOrder");
		Callback.add(view.getNextOrderButton(), SWT.Selection, this, "doNextOrder");
		Callback.add(view.getViewOptionsButton(), SWT.Selection, this, "doShowViewOptions");
		Callback.add(view.getHelpButton(), SWT.Selection, this, "doHelp");
		
		// Each class registered here is unregistered in destroyView, and the two lists must stay
		// in step.
		EventManager.addHandler(OrderChangedEvent.class, this, "handleOrdersChanged");
		EventManager.addHandler(ProductDataChangedEvent.class, this, "handleProductDataChanged");
		EventManager.addHandler(OrderDeletedEvent.class, this, "handleOrderDeleted");
		EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChanged");
		EventManager.addHandler(OrderAffectingPreferenceChange.class, this, "forceUpdate");
		
		// The viewer has no input yet, so _update takes the setInput path and loads the current
		// selection.
		update(true);
			
		viewOptions = new InspectorViewOptionsController(view, this, getModel());
		// Cell editors open from the keyboard, and Tab moves across columns and rows and cycles
		// within a row.
		TreeViewerEditor.create(view.getTreeViewer(), new ColumnViewerEditorActivationStrategy(view.getTreeViewer()), ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);
	}

	@Override
	public Object getDragItem(org.eclipse.swt.widgets.Event e) {
		// Only a selection wrapping exactly one row can be dragged, and only while the inspector
		// is editable; the payload is a one-element OrderItem array taken from either a box item
		// row or an item header row.
		IStructuredSelection selection = (IStructuredSelection) view.getTreeViewer().getSelection();
		InspectorRowProviderWrapper wrapper = (InspectorRowProviderWrapper) selection.getFirstElement();
		
		if (wrapper == null)
			return null;
		ArrayList<InspectorRowProvider> rows = wrapper.getActual();
		if (rows.size() != 1)
			return null;
		InspectorRowProvider row = rows.get(0);
		if (!isEditable())
			return null;
		if (row instanceof OrderInspectorRows.OrderInspectorRowBoxItem) {
			return new OrderItem[] {((OrderInspectorRows.OrderInspectorRowBoxItem) row).getOrderItem()};
		} else if (row instanceof OrderInspectorRows.OrderInspectorItemRowHeader) {
			return new OrderItem[] {((OrderInspectorRows.OrderInspectorItemRowHeader) row).getOrderItem()};
		}
		return null;
	}

	@Override
	public Object getDropTarget(org.eclipse.swt.widgets.Event e) {
		// The drop target comes from the tree item under the pointer. Only a single box row yields
		// a target, its OrderBox, so items can only be dropped onto boxes.
		TreeItem item = (TreeItem) e.item;
		Object targetRowWrapper = item.getData();
		if (!(targetRowWrapper instanceof InspectorRowProviderWrapper))
			return null;
		
		InspectorRowProviderWrapper wrapper = (InspectorRowProviderWrapper) targetRowWrapper;
		
		if (wrapper == null || wrapper.getActual().size() != 1) {
			return null;
		}
		InspectorRowProvider targetRow = wrapper.getActual().get(0);
		if (!(targetRow instanceof OrderInspectorBoxRow))
			return null;
		return ((OrderInspectorBoxRow) targetRow).getBox();
	}
		
	public void handlePreferenceChanged(com.selsavio.events.Event e) {
		PreferenceChangedEvent pe = (PreferenceChangedEvent) e;
		// Only these keys change what the rows display: the charge methods, the units and the
		// reference defaults. All other keys are ignored.
		if (pe.getSource() == RegistryKey.CHARGES_SUBTOTAL_METHOD ||
				pe.getSource() == RegistryKey.CHARGES_SNH_METHOD ||
				pe.getSource() == RegistryKey.CHARGES_TAX_METHOD ||
				pe.getSource() == RegistryKey.CHARGES_TOTAL_METHOD ||
				pe.getSource() == RegistryKey.WEIGHT_UNITS ||
				pe.getSource() == RegistryKey.LENGTH_UNITS ||
				pe.getSource() == RegistryKey.SETTINGS_REFERENCE_DEFAULT ||
				pe.getSource() == RegistryKey.SETTINGS_REFERENCE_2_DEFAULT) {
			forceUpdate();
		}
	}
	
	public void forceUpdate() {
		// Deferred with asyncExec so it can be called off the SWT thread. It is forced because the
		// change may not move any order revision.
		SwtThread.asyncExec(new Runnable() {
			@Override
			public void run() {
				update(true);
			}
		});
	}
	
	@Override
	protected void destroyView() {
		// saveState reads the tree viewer, so it must run before view.dispose destroys it.
		saveState();
		EventManager.removeHandler(ProductDataChangedEvent.class, this);
		EventManager.removeHandler(OrderChangedEvent.class, this);
		EventManager.removeHandler(OrderDeletedEvent.class, this);
		EventManager.removeHandler(PreferenceChangedEvent.class, this);
		EventManager.removeHandler(OrderAffectingPreferenceChange.class, this);
		// Closes the options panel and any open cell editor before the shell is disposed. Clearing
		// view and passing null to setView lets later calls see that no view exists.
		viewOptions.setVisible(false);
		editingSupport.deactivate();
		view.dispose();
		view = null;
		setView(view);
	}

	@Override
	public void setDefaultViewBounds() {
		Shell parent = getParent();
		view.setSize(OrderInspectorShell.DEFAULT_WIDTH, parent.getSize().y);
		// Places the window right of the parent, clamped so its right edge stays on screen, and
		// cascades it by 20 pixels per id. Example: with id 2, the parent at x 100 and width 800,
		// a display width of 1920 and a view width of 300, x is min(900 + H_SPACING, 1620) + 40.
		view.setLocation(new Point(
				this.id * 20 + Math.min(parent.getLocation().x + parent.getSize().x + Native.H_SPACING, parent.getDisplay().getBounds().width - view.getSize().x),
				this.id * 20 + parent.getLocation().y));
	}
	
	@SuppressWarnings("unused")
	private void handleSelectionChange() {
		refreshUi();
	}
	
	private synchronized void saveState() {
		// Captures scroll position and expansion from the current rows, then writes the whole map
		// back under this id.
		inspectorState.treeState.memorizeScroll(view.getTreeViewer());
		inspectorState.treeState.memorize(view.getTreeViewer());
		@SuppressWarnings("unchecked")
		HashMap<Integer, OrderInspectorState> states = (HashMap<Integer, OrderInspectorState>)Preferences.get(RegistryKey.INSPECTOR_STATE);
		states.put(id, inspectorState);
		Preferences.put(RegistryKey.INSPECTOR_STATE, states);
	}
	
	private Order getFirstOrder() {
		// The input is the sorted key array that setInput set; it is null before the first load.
		long[] ids = (long[]) view.getTreeViewer().getInput();
		if (ids == null || ids.length == 0)
			return null;
		return buffer.getOrderByPK(ids[0]);
	}

	/**
	 * When the add button is clicked, add a box to each order and update.
	 */
	@SuppressWarnings("unused")
	public void doAddBox() {
		// With too many orders the tree shows nothing, so adding is refused. A missing order
		// aborts with an error dialog, keeping boxes already added to earlier orders and skipping
		// the final update; popRedrawStop still balances pushRedrawStop.
		if (!isEditable() || tooManyOrders)
			return;
		long[] ids = (long[]) view.getTreeViewer().getInput();
		if (ids.length == 0)
			return;
		pushRedrawStop();
		for (long id : ids) {
			Order order = OrderBuffer.getInstance().getOrderByPK(id);
			if (order == null) {
				SStandardDialog.displayErrorDialog("Unable to add box.");
				popRedrawStop();
				return;
			}
			buffer.getOrderLock(order);
			// Called once per order, inside the lock and before the mutation, for each change this
			// inspector makes itself.
			overrideOneUpdate();
			try {
				order.addBox(new OrderBox());
			} finally {
				buffer.releaseOrderLock(order);
			}
		}
		// A single forced update after every order is changed, then redraw resumes.
		update(true);
		popRedrawStop();
	}
	
	/**
	 * When the remove button is clicked, remove each selected box,
	 * moving its items into another box of the same order.
	 */
	@SuppressWarnings("unused")
	public void doRemoveBox() {
		if (!isEditable())
			return;
		// Every row in the first selected wrapper must be a box row. Any other row cancels the
		// whole removal before redraw is stopped.
		IStructuredSelection selection = (IStructuredSelection) view.getTreeViewer().getSelection();
		InspectorRowProviderWrapper wrapper = (InspectorRowProviderWrapper) selection.getFirstElement();
		
		if (wrapper == null)
			return;
		ArrayList<InspectorRowProvider> rows = wrapper.getActual();
		if (rows.size() == 0)
			return;
		for (InspectorRowProvider row : rows) {
			if (!(row instanceof OrderInspectorBoxRow))
				return;
		}
		pushRedrawStop();
		for (InspectorRowProvider row : rows) {
			OrderInspectorBoxRow boxRow = (OrderInspectorBoxRow) row;
			OrderBox source = boxRow.getBox();
			if (source == null) {
				SStandardDialog.displayErrorDialog("Unable to delete box.");
				popRedrawStop();
				return;
			}
			Order order = source.getOrder();
			// The destination is box 0, or box 1 when box 0 is the source, so the order needs at
			// least two boxes. Orders with fewer boxes are skipped.
			if (order.getBoxes().length < 2)
				continue;
			OrderBox destination = order.getBox(0);
			if (destination == source)
				destination = order.getBox(1);
			buffer.getOrderLock(order);
			overrideOneUpdate();
			try {
				// Items are visited from the last index down, because each moveToBox empties a
				// slot in the source bag. Example: three items move at indices 2, 1 and 0. The
				// check that follows ensures a box is removed only once it is empty.
				for (int i = source.getItemsBag().size() - 1; i >= 0; i--) {
					OrderItem oi = source.getItem(i);
					oi.moveToBox(destination);
				}
				if (source.getItemsBag().size() != 0)
					throw new Error("Failed to empty box!");
				order.removeBox(source);
			} finally {
				buffer.releaseOrderLock(order);
			}
		}
		update(true);
		popRedrawStop();
	}
	
	@SuppressWarnings("unused")
	private void doPreviousOrder() {
		// Changes the panel's selection; the inspector follows that selection the next time it
		// updates.
		ordersPanel.doSelectPreviousOrder();
	}
	@SuppressWarnings("unused")
	private void doNextOrder() {
		ordersPanel.doSelectNextOrder();
	}
	
	
	@Override
	public boolean canAddBox() {
		// Returns false before initView and after destroyView, so toolbars can query it at any
		// time.
		if (view == null || view.getTreeViewer() == null)
			return false;
		long[] ids = (long[]) view.getTreeViewer().getInput();
		return ids.length > 0 && !tooManyOrders && isEditable();
	}
	@Override
	public boolean canRemoveBox() {
		// Removal also needs a box row first in the selection and at least two boxes in the first
		// order; doRemoveBox still skips any selected order that has fewer than two boxes.
		if (!isVisible())
			return false;
		if (!canAddBox())
			return false;
		
		IStructuredSelection selection = (IStructuredSelection) view.getTreeViewer().getSelection();
		InspectorRowProviderWrapper wrapper = (InspectorRowProviderWrapper) selection.getFirstElement();
		boolean boxSelected = false;
		if (wrapper != null) {
			ArrayList<InspectorRowProvider> rows = wrapper.getActual();
			if (rows.size() > 0) {
				if (rows.get(0) instanceof OrderInspectorBoxRow)
					boxSelected = true;
			}
		}
		Order first = getFirstOrder();
		return first != null && (first.getBoxes().length > 1) && boxSelected;
	}

	@Override
	public boolean canShowViewOptions() {
		if (viewOptions == null)
			return false;
		return isActive();
	}

	@SuppressWarnings("unused")
	@Override
	public void doShowViewOptions() {
		viewOptions.setVisible(true);
	}
	
	/** 
	 * UI which accurately reflects the current state of the selected order.
	 */
	@SuppressWarnings("unused")
	private void refreshUi() {
		// The events let other listeners re-query canAddBox and canRemoveBox, while this window's
		// own buttons are set directly.
		EventManager.sendEvent(new IEnableAddBox.CanAddBoxChangeEvent(this));
		view.getAddBoxButton().setEnabled(canAddBox());
		EventManager.sendEvent(new IEnableIdentifyAndRemoveBox.CanRemoveBoxChangeEvent(this));
		view.getRemoveBoxButton().setEnabled(canRemoveBox());
		
		long[] ids = (long[]) view.getTreeViewer().getInput();
		Order o = null;
		// Previous and next are enabled only when exactly one order is loaded and found in the
		// buffer.
		if (ids.length == 1)
			o = buffer.getOrderByPK(ids[0]);
		boolean oneOrder = o != null;
		
		view.getNextOrderButton().setEnabled(oneOrder);
		view.getPreviousOrderButton().setEnabled(oneOrder);
		
		if (tooManyOrders) {
			view.setUnavailableHint(String.format(
					"Only %d orders can be batch edited at a time. "
					+ "Select fewer orders to use the inspector.", MAX_INSPECTABLE_ORDERS));
		} else {
			view.setInpectorIsVisible();
		}

		// Title examples: 3 ids give "Inspector - Editing 3 orders", and 250 ids give "Inspector -
		// >200 orders selected".
		if (tooManyOrders)
			view.setText(String.format("Inspector - >%d orders selected", MAX_INSPECTABLE_ORDERS));
		else if (ids.length == 0 || (ids.length == 1 && o == null))
			view.setText("Inspector");
		else if (ids.length == 1) {
			view.setText("Inspector - Order " + o.getId());				
		} else
			view.setText(String.format("Inspector - Editing %d orders", ids.length));
	}
	
	private void setInput(long[] ids) {
		// Closes any open cell editor before the rows it belongs to are replaced.
		editingSupport.deactivate();
		if (ids.length > MAX_INSPECTABLE_ORDERS) {
			tooManyOrders = true;
			view.getTreeViewer().setInput(new long[] {});
		} else {
			tooManyOrders = false;
			// Sorting lets _update compare with Arrays.equals and lets the handlers use
			// binarySearch on the input.
			Arrays.sort(ids);
			// Saves the tree state of the old rows before they go; _update restores it after the
			// refresh.
			saveState();	
			long sumRev = getSumRevForIds(ids);
			view.getTreeViewer().setInput(ids);
			lastSumRev = sumRev;
			trace.info("New input (sumrev: " + lastSumRev + ")");
		}
		refreshUi();
	}
	@Override
	protected void _update(boolean force) {
		if (view == null || view.isDisposed())
			return;
		
		// The sorted selection is compared with the stored input: a different set goes to
		// setInput, and the same set refreshes only when forced or when the revision sum rose.
		long[] newIds = ordersPanel.getSelectedOrderPKs();
		Arrays.sort(newIds);
		long[] ids = (long[]) view.getTreeViewer().getInput();
		if (!Arrays.equals(newIds, ids)) {
			setInput(newIds);
		} else {
			long sumRev = getSumRevForIds(ids);
			// Example: the ids are unchanged, lastSumRev is 11, the sum is 11 and force is false,
			// so this returns with no refresh and no state restore.
			if (!force && sumRev <= this.lastSumRev)
				return;
			saveState();
			trace.info("New sumrev: " + sumRev + " Last sumrev: " + lastSumRev);
			lastSumRev = sumRev;
			refreshUi();
		}
		// Both paths end here by redrawing the rows and reapplying the remembered expansion and
		// scroll.
		view.getTreeViewer().refresh();
		inspectorState.treeState.restore(view.getTreeViewer());
	}

	private long getSumRevForIds(long[] ids) {
		// Orders missing from the buffer add 0, so a deleted order can lower the sum without
		// triggering a refresh here.
		long sumRev = 0;
		for (long thisId : ids) {
			Order o = OrderBuffer.getInstance().getOrderByPK(thisId);
			if (o != null)
				sumRev += o.getRevision();
		}
		return sumRev;
	}
	
	public void handleOrderDeleted(com.selsavio.events.Event e) {
		// Start time for the elapsed-time report that SUtility.multiTock makes at the end.
		long t = System.currentTimeMillis();
		if (view == null || view.isDisposed())
			return;
		OrderDeletedEvent ode = (OrderDeletedEvent) e;
		if (ode == null || ode.getSource() == null)
			return;
		long deletedId = (Long) ode.getSource();
		long[] ids = (long[]) view.getTreeViewer().getInput();
		
		// binarySearch is valid only because setInput sorted the input. Only deletions of shown
		// orders schedule an update.
		boolean hasOrder = Arrays.binarySearch(ids, deletedId) >= 0;
		if (hasOrder) {
			SwtThread.asyncExec(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
		}
		SUtility.multiTock(t, 40, "handleOrderDeleted");
	}
	
	public void handleOrdersChanged(final com.selsavio.events.Event e) {
		if (view == null || view.isDisposed())
			return;
		OrderChangedEvent oce = (OrderChangedEvent) e;
		if (oce == null || oce.getSource() == null)
			return;
		
		Long id = (Long) e.getSource();
		long[] ids = (long[]) view.getTreeViewer().getInput();
		
		// Changes to orders that are not shown are ignored; for shown orders a non-forced update
		// is scheduled, and it refreshes if the revision sum rose.
		boolean hasOrder = Arrays.binarySearch(ids, id.longValue()) >= 0;
		if (hasOrder) {
			SwtThread.asyncExec(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
		}
		return;
	}
	
	/** Ask to update when an item added or edited.
	 */
	public void handleProductDataChanged(final com.selsavio.events.Event e) {
		if (view == null || view.isDisposed())
			return;
		
		ProductDataChangedEvent pe = (ProductDataChangedEvent) e;
		// A null code affects every product, so an update is scheduled at once. Otherwise each
		// shown item's part number is trimmed and upper-cased and compared with the code, and the
		// first match schedules a single update.
		if (pe.getCode() == null) {
			SwtThread.asyncExec(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
			return;
		}
		
		long[] ids = (long[]) view.getTreeViewer().getInput();
		
		for (int r = 0; r < ids.length; r++) {
			Order o = buffer.getOrderByPK(ids[r]);
			if (o == null)
				continue;
			for (OrderItem item : o.getItems()) {
				if (item.getPartNumber().toString("").trim().toUpperCase().equals(pe.getCode())) {
					SwtThread.asyncExec(new Runnable() {
						@Override
						public void run() {
							update();
						}
					});
					return;
				}
			}
		}
		return;
	}
	
	public void focus() {
		// Throws rather than recreating the view; callers must check visibility or disposal first.
		if (view == null || view.isDisposed())
			throw new IllegalStateException("Inspector has been disposed.");
		view.setVisible(true);
		view.setFocus();
	}
	
	public int getId() {
		return id;
	}
	
	public boolean isEditable() {
		// Editability is decided by the model, reached through the viewer's content provider.
		OrderInspectorModel cp = (OrderInspectorModel) view.getTreeViewer().getContentProvider();
		return cp.isEditable();
	}
	
	private void doHelp() {
		HelpController.showHelpText("Inspector", "<p>Use the Order Inspector window to conveniently view and correct order information before shipping.</p><p>The inspector is set to a default view. You can adjust this view by clicking on the settings icon located at the bottom left of the Inspector window. Use any of the assorted categories shown to view only the information that is most important to you.</p><p>To add or correct information in the Inspector, click on virtually any of the order information listed to modify it. When your information is displayed in red it means that there is an issue with the order that will prevent it from being shipped.</p><p>You can open multiple inspectors, and customize each with a unique view into your orders. With one Inspector open, click on the Inspector icon located on ReadyShipper's main shipping screen. A second Inspector will open that can be customized and resized to a new view.</p><p>Each Order Inspector has a memory of its own. They can be closed and reopened in the order that they were created and retain their custom views.</p><p>For more information on the many ways to use the Order Inspector, look to the Demo page at <a href='http://www.shipvendor.example/Demo.html'>www.shipvendor.example</a>.</p>", view.getShell());
	}

	@Override
	public TreeViewer getTreeViewer() {
		// Returns null when there is no live view.
		if (view == null || view.isDisposed())
		return null;
		return view.getTreeViewer();
	}
	private InspectorRowProvider[] getActiveRowProviders() {
		// Rows are built from the orders panel's current selection, not from the viewer's input.
		Object[] r = getModel().getElements(ordersPanel.getSelectedOrderPKs());
		InspectorRowProvider[] r2 = new InspectorRowProvider[r.length];
		for (int i = 0; i < r.length; i++) {
			r2[i] = (InspectorRowProvider) r[i];
		}
		return r2;
	}
	public boolean canActivateEditor(String inspectorPath) {
		// Looks the path up in the top-level rows; a missing row means no editor can open.
		InspectorRowProvider r = InspectorRowProvider.getRowByPath(getActiveRowProviders(), inspectorPath);		
		if (r == null)
			return false;
		return true;
	}
	public void activateEditor(String inspectorPath) {
		if (!isVisible())
			throw new IllegalStateException("Can only activate an editor in a visible inspector.");
		InspectorRowProvider r = InspectorRowProvider.getRowByPath(getActiveRowProviders(), inspectorPath);		
		if (r == null)
			return;
		// Scrolls the row into view, then edits column 1, the value column.
		getTreeViewer().reveal(r);
		getTreeViewer().editElement(r, 1);
	}
	public boolean tryToActivateEditor(String inspectorPath) {
		if (canActivateEditor(inspectorPath)) {
			// activateEditor throws on a hidden inspector, so the window is shown and focused
			// first.
			if (!isVisible())
				setVisible(true);
			focus();
			activateEditor(inspectorPath);
			return true;
		}
		return false;
	}
	public boolean canEnableViewType(String viewType) {
		// A view type can be enabled only if the model offers it and it is not already active.
		return getModel().getAvailableViewTypes().contains(viewType) && !getModel().getActiveViewTypes().contains(viewType);
	}
	public void activateViewType(String viewType) {
		// Copies the active list before adding to it, then forces an update so the rows for the
		// new view type appear.
		ArrayList<String> options = new ArrayList<String>(getModel().getActiveViewTypes());
		options.add(viewType);
		getModel().setActiveViewTypes(options);
		update(true);
	}
}
