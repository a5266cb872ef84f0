/*
 * Table model that shows the orders matching a SearchSet by holding only their ids in orderIds and
 * fetching each Order from the OrderBuffer when a cell is read. setSearchSet loads the ids at
 * once, while buffer-changed and order-saved events go through a CallDelayer that calls reload,
 * which re-reads the ids and fires a data change only when the list differs. idToRowMap mirrors
 * orderIds so an OrderChangedEvent can refresh a single row. Sorting writes the chosen sort
 * columns into the SearchSet and then reloads through setSearchSet.
 */
package com.selsavio.data;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.config.RegistryKey;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderBufferChangedEvent;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderSavedEvent;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.events.ProductDataChangedEvent;
import com.selsavio.model.SemiAbstractTableModel;
import com.selsavio.orders.Order;
import com.selsavio.orders.SearchSet;
import com.selsavio.util.CallDelayer;
import com.selsavio.util.Debug;
import com.selsavio.util.SUtility;

import java.util.Arrays;
import java.util.HashMap;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;

public class BufferedOrderTableModel extends SemiAbstractTableModel {
	private static Logger trace = Logger.getLogger("trace");

	// * remember to add all new ones to ALL_AVAILABLE_COLUMNS
	private static final SemiAbstractTableColumn[] DEFAULT_COLUMNS = {
		OrderTableColumn.PRIMARY_ID.getColumnValue(),
		OrderTableColumn.ORDER_NUMBER.getColumnValue(),
		OrderTableColumn.TO_SHIP.getColumnValue(),
		OrderTableColumn.HAS_SHIPPED.getColumnValue(),
		OrderTableColumn.SHIP_TO.getColumnValue(),
		OrderTableColumn.ORDER_DATE.getColumnValue(),
		OrderTableColumn.SHIP_VIA.getColumnValue(),
		OrderTableColumn.SHIP_TYPE.getColumnValue(),
		OrderTableColumn.SHIP_DATE.getColumnValue(),
		OrderTableColumn.CALCULATED_WEIGHT.getColumnValue(),
		OrderTableColumn.ITEM_COUNT.getColumnValue(),
		OrderTableColumn.PICK_LOCATIONS.getColumnValue(),
		OrderTableColumn.TRACKING_NUMBERS.getColumnValue(),};

	/**
	 * Public full column list that callers can pass in as availableColumns; DEFAULT_COLUMNS are
	 * the ones made active by the constructor.
	 */
	public static final SemiAbstractTableColumn[] ALL_AVAILABLE_COLUMNS = {
		OrderTableColumn.PRIMARY_ID.getColumnValue(),
		OrderTableColumn.ORDER_NUMBER.getColumnValue(),
		OrderTableColumn.IS_ALREADY_IMPORTED.getColumnValue(),
		OrderTableColumn.ALIASES.getColumnValue(),
		OrderTableColumn.SOURCE.getColumnValue(),
		OrderTableColumn.TO_SHIP.getColumnValue(),
		OrderTableColumn.HAS_SHIPPED.getColumnValue(),
		OrderTableColumn.SHIP_TO_ADDRESS_1.getColumnValue(),
		OrderTableColumn.SHIP_TO_ADDRESS_2.getColumnValue(),
		OrderTableColumn.SHIP_TO_CITY.getColumnValue(),
		OrderTableColumn.SHIP_TO_COMPANY.getColumnValue(),
		OrderTableColumn.SHIP_TO_COUNTRY.getColumnValue(),
		OrderTableColumn.SHIP_TO_EMAIL.getColumnValue(),
		OrderTableColumn.SHIP_TO.getColumnValue(),
		OrderTableColumn.SHIP_TO_NAME.getColumnValue(),
		OrderTableColumn.SHIP_TO_PHONE.getColumnValue(),
		OrderTableColumn.SHIP_TO_STATE.getColumnValue(),
		OrderTableColumn.SHIP_TO_ZIP.getColumnValue(),
		OrderTableColumn.BILL_TO_ADDRESS_1.getColumnValue(),
		OrderTableColumn.BILL_TO_ADDRESS_2.getColumnValue(),
		OrderTableColumn.BILL_TO_CITY.getColumnValue(),
		OrderTableColumn.BILL_TO_COMPANY.getColumnValue(),
		OrderTableColumn.BILL_TO_COUNTRY.getColumnValue(),
		OrderTableColumn.BILL_TO_EMAIL.getColumnValue(),
		OrderTableColumn.BILL_TO.getColumnValue(),
		OrderTableColumn.BILL_TO_NAME.getColumnValue(),
		OrderTableColumn.BILL_TO_PHONE.getColumnValue(),
		OrderTableColumn.BILL_TO_STATE.getColumnValue(),
		OrderTableColumn.BILL_TO_ZIP.getColumnValue(),
		OrderTableColumn.ORDER_DATE.getColumnValue(),
		OrderTableColumn.ORDER_DATE_DATE_ONLY.getColumnValue(),
		OrderTableColumn.ORDER_DATE_TIME_ONLY.getColumnValue(),
		OrderTableColumn.IMPORT_DATE.getColumnValue(),
		OrderTableColumn.IMPORT_DATE_DATE_ONLY.getColumnValue(),
		OrderTableColumn.IMPORT_DATE_TIME_ONLY.getColumnValue(),
		OrderTableColumn.TOTAL.getColumnValue(),
		OrderTableColumn.TOTAL_CURRENCY.getColumnValue(),
		OrderTableColumn.SHIP_VIA.getColumnValue(),
		OrderTableColumn.SHIP_TYPE.getColumnValue(),
		OrderTableColumn.SHIP_DATE.getColumnValue(),
		OrderTableColumn.SHIP_DATE_DATE_ONLY.getColumnValue(),
		OrderTableColumn.SHIP_DATE_TIME_ONLY.getColumnValue(),
		OrderTableColumn.FUTURE_SHIP_DATE.getColumnValue(),
		OrderTableColumn.SHIP_COST.getColumnValue(),
		OrderTableColumn.SHIP_COST_CURRENCY.getColumnValue(),
		OrderTableColumn.CALCULATED_WEIGHT.getColumnValue(),
		OrderTableColumn.OVERRIDE_WEIGHT.getColumnValue(),
		OrderTableColumn.BOX_COUNT.getColumnValue(),
		OrderTableColumn.ITEM_COUNT.getColumnValue(),
		OrderTableColumn.PART_NUMBERS.getColumnValue(),
		OrderTableColumn.PRODUCT_DESCRIPTIONS.getColumnValue(),
		OrderTableColumn.PICK_LOCATIONS.getColumnValue(),
		OrderTableColumn.PRODUCT_URL.getColumnValue(),
		OrderTableColumn.PRODUCT_CONDITION.getColumnValue(),
		OrderTableColumn.TRACKING_NUMBERS.getColumnValue(),
		OrderTableColumn.PO_NUMBER.getColumnValue(),
		OrderTableColumn.INVOICE_NUMBER.getColumnValue(),
		OrderTableColumn.CUSTOM_FIELD_1.getColumnValue(),
		OrderTableColumn.CUSTOM_FIELD_2.getColumnValue(),
		OrderTableColumn.CUSTOM_FIELD_3.getColumnValue(),
		OrderTableColumn.CUSTOM_FIELD_4.getColumnValue(),
		OrderTableColumn.CUSTOM_FIELD_5.getColumnValue(),
		OrderTableColumn.REFERENCE_1.getColumnValue(),
		OrderTableColumn.REFERENCE_2.getColumnValue(),
		OrderTableColumn.STATUS.getColumnValue(),
		OrderTableColumn.GIFT.getColumnValue(),
		OrderTableColumn.PRINT_STATUS.getColumnValue(),};

	private final OrderBuffer buffer;
	private SearchSet activeSet;
	/**
	 * Row i shows the order whose key is orderIds[i]; the array is replaced whole rather than
	 * edited, which is why readers copy the reference into a local before indexing.
	 */
	private long[] orderIds;
	private final CallDelayer reloadDelayer;
	/**
	 * Inverse of orderIds (key to row), rebuilt from scratch every time orderIds is replaced.
	 */
	private HashMap<Long, Integer> idToRowMap = new HashMap<Long, Integer>();

	/**
	 * Run at the start of each reload, before the lock is taken.
	 */
	private Callback beforeReloadCallback;

	private final SemiAbstractTableColumn[] availableColumns;

	public BufferedOrderTableModel(OrderBuffer buffer, SearchSet searchSet,
			SemiAbstractTableColumn[] availableColumns) {
		this.buffer = buffer;
		this.availableColumns = availableColumns;
		setSearchSet(searchSet);
		setActiveColumns(DEFAULT_COLUMNS);
		// reload is private and reached only through this Callback by its name, and the event
		// handlers below are also bound by method name, so renaming any of those methods silently
		// stops them being called.
		reloadDelayer = new CallDelayer(new Callback(this, "reload"), 300, 1500, false);
		EventManager.addHandler(OrderBufferChangedEvent.class, this, "handleBufferChanged");
		EventManager.addHandler(OrderSavedEvent.class, this, "handleOrderSaved");
		EventManager.addHandler(OrderChangedEvent.class, this, "handleOrderChanged");
		EventManager.addHandler(ProductDataChangedEvent.class, this, "handleProductDataChanged");
		EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChanged");
	}

	public void setSearchSet(SearchSet searchSet) {
		SUtility.tick();
		activeSet = searchSet;
		// The id load and the map rebuild share the model's lock with reload, so the two are
		// always replaced together; the table notification is posted to the SWT thread instead.
		synchronized (this) { // TODO: should work on another thread and then
			// notifies the swt
			orderIds = buffer.getOrderIds(activeSet);
			resetIdToRowMap();
		}
		SwtThread.asyncExec(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
		SUtility.tock("Database index load");
	}

	public void handleOrderSaved(Event e) {
		handleBufferChanged(e);
	}

	public void handlePreferenceChanged(Event e) {
		// Weight units change only how values are shown, not which orders match, so a repaint is
		// enough and the ids are not reloaded.
		if (e.getSource() == RegistryKey.WEIGHT_UNITS) {
			fireTableDataChanged();
		}
	}

	public void handleBufferChanged(Event e) {
		trace.debug("Received buffer changed event: " + Debug.dump(e));
		// Bursts of buffer changes are merged by the delayer into fewer reload calls rather than
		// one each.
		reloadDelayer.callSoon();
	}

	/**
	 * Skipped during shutdown. Ids are compared with Arrays.equals, so the same keys in a
	 * different order count as a change; for example [3, 7] becoming [7, 3] fires a data change,
	 * while an identical list returns without any event.
	 */
	private void reload() {
		if (Application.inShutDownState())
			return;
		long t = System.currentTimeMillis();
		if (beforeReloadCallback != null)
			beforeReloadCallback.run();
		synchronized (this) {
			long[] newIds = buffer.getOrderIds(activeSet);
			if (Arrays.equals(newIds, orderIds)) {
				SUtility.multiTock(t, 4, "reload() - no change");
				return;
			}
			orderIds = newIds;
			resetIdToRowMap();
		}
		fireTableDataChanged();
		SUtility.multiTock(t, 4, "reload()");
	}

	private void resetIdToRowMap() {
		idToRowMap = new HashMap<Long, Integer>();
		for (int i = 0; i < orderIds.length; i++) {
			idToRowMap.put(orderIds[i], i);
		}
	}

	public void handleOrderChanged(Event e) {
		trace.debug("BufferedOrderTableModel.handleOrderChanged:" + Debug.dump(e));
		// The event source is expected to be the order's Long key; keys not in the current result
		// have no row and are ignored.
		if ((e != null) && (e instanceof OrderChangedEvent) && (e.getSource() != null)
				&& (e.getSource() instanceof Long)) {
			Long id = (Long) e.getSource();
			Integer index = idToRowMap.get(id);
			if (index != null)
				fireTableRowsUpdated(index, index);
		}
	}

	public void handleProductDataChanged(Event e) {
		fireTableDataChanged();
	}

	/**
	 * View rows are turned into keys and deleted from the buffer; orderIds itself is not touched
	 * here, so the rows disappear only after the ids are re-read.
	 */
	public void removeRows(int[] rows) {
		long[] ids = new long[rows.length];
		int i = 0;
		for (int row : rows)
			ids[i++] = orderIds[row];
		removeTrueIds(ids);
	}

	public void removeTrueIds(long[] ids) {
		buffer.deleteOrders(ids);
	}

	public int getRowCount() {
		return orderIds.length;
	}

	/**
	 * Rows past the end report true since there is nothing to fetch; otherwise the answer is
	 * whether the buffer reports that order as already loaded.
	 */
	public boolean canGetValueImmediatelyAt(int rowIndex, int columnIndex) {
		long[] ids = orderIds;
		if (rowIndex >= ids.length)
			return true;
		return buffer.isLoadedOrderByPK(ids[rowIndex]);
	}

	/**
	 * Returns null for a row past the end or when the buffer has no order for the key; the cell
	 * value comes from the column's getValueFrom.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		long[] ids = orderIds;
		if (rowIndex >= ids.length)
			return null;
		Order o = buffer.getOrderByPK(ids[rowIndex]);
		if (o == null)
			return null;
		return ((OrderTableColumnValue) getColumn(columnIndex)).getValueFrom(o);
	}

	@Override
	public boolean isColumnSortable(int index) {
		return true;
	}

	/**
	 * The sort order is rebuilt from nothing: each sort column starts ascending and switches to
	 * descending when its matching getSortDirection entry is 1. For example, columns [2, 5] with
	 * directions [0, 1] sort column 2 ascending and then column 5 descending. An out-of-range
	 * column index is skipped but still uses up its direction entry.
	 */
	@Override
	public void sort() {
		activeSet.clearOrderBy();
		int idx = 0;
		for (Integer orderIndex : getSortColumnIndexes()) {
			activeSet.setOrderByDirection(SearchSet.SortDirection.ASCENDING);
			if (((Integer) getSortDirection().get(idx++)).intValue() == 1)
				activeSet.setOrderByDirection(SearchSet.SortDirection.DESCENDING);
			if (orderIndex >= 0 && orderIndex < getColumnCount())
				((OrderTableColumnValue) getColumn(orderIndex)).applySort(activeSet);
		}
		// Re-reads the ids at once under the new ordering instead of waiting for the delayer.
		setSearchSet(activeSet);
	}

	public long getRowId(int rowIndex) {
		return orderIds[rowIndex];
	}

	public long[] getRowIds() {
		// Hands back the model's own array, which a later reload replaces rather than updates.
		return orderIds;
	}

	@Override
	public SemiAbstractTableColumn[] getAvailableColumns() {
		return availableColumns;
	}

	public SemiAbstractTableColumn getAvailableColumn(int index) {
		return getAvailableColumns()[index];
	}

	public boolean isReloading() {
		// True while the delayer holds a pending reload call.
		return reloadDelayer.isTriggered();
	}

	public void setBeforeReloadCallback(Callback callback) {
		beforeReloadCallback = callback;
	}
}
