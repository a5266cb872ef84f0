/*
 * Saves three orders numbered 1001 to 1003, one stamped now and two ten days back, opens the main
 * window, and types searches into the orders toolbar's text box. After each search, shows waits
 * until the model's row ids, sorted, match the expected keys and the table holds the same number
 * of items. Each search is therefore checked in both the model and the widget.
 */
package com.selsavio.ui.orders;

import static com.selsavio.base.MainWindowOnTestDatabase.swt;
import static com.selsavio.base.MainWindowOnTestDatabase.waitFor;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import com.selsavio.base.MainWindowOnTestDatabase;
import com.selsavio.data.OrderBuffer;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.util.DBLong;

/**
 * The orders table's search box on the shipping page: "order:" ranges and "date:" days.
 */
public class OrderSearchTest extends ReadyShipperTestCase {

	/**
	 * time is in seconds; it is set both as the order time and as the import time.
	 */
	private static long saved(String id, long number, long time) throws Exception {
		Order o = new Order();
		o.setId(id);
		o.setNumberId(new DBLong(number));
		o.setTime(time);
		o.setImportTime(new DBLong(time));
		o.addBox(new OrderBox());
		return OrderBuffer.getInstance().saveOrder(o, false);
	}

	/** Types the search and waits until the table shows exactly the expected orders. */
	private static boolean shows(final String search, final long... expected) throws Exception {
		final OrdersController oc = OrdersController.getInstance();
		swt(() -> {
			oc.toolView.getSearchText().setText(search);
			return null;
		});
		return waitFor(() -> {
			// Cloned before sorting, so the model's own array keeps its order.
			long[] rows = oc.getModel().getRowIds().clone();
			Arrays.sort(rows);
			return Arrays.equals(expected, rows) && oc.getTable().getItemCount() == expected.length;
		});
	}

	public void testOrderAndDateSearchesNarrowTheTable() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		long today = saved("A-1", 1001, now);
		// 10 × 86400 seconds is ten days before now, which puts older and oldest outside both
		// today and yesterday.
		long older = saved("B-2", 1002, now - 10 * 86400);
		long oldest = saved("C-3", 1003, now - 10 * 86400);
		MainWindowOnTestDatabase.open();
		assertTrue(shows("", today, older, oldest));

		// The range is inclusive: 1002-1003 keeps both ends.
		assertTrue(shows("order:1002-1003", older, oldest));
		assertTrue(shows("order:>1002", oldest));
		assertTrue(shows("date:today", today));
		// The current date in the locale's short format is expected to match the same order that
		// date:today matches.
		assertTrue(shows("date:" + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), today));
		// Order 1002 is ten days old, so with both terms given no order is expected.
		assertTrue(shows("date:yesterday-today order:1002"));
	}
}
