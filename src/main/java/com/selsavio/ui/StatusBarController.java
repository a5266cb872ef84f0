/*
 * Keeps three pieces of status text (orders shown versus total, selection count, ready-to-ship
 * counts) and pushes them, joined, to a `StatusBarComposite` that `getView` creates on first call.
 * Selection events and table-model changes on the orders table trigger recounts, and so do order
 * change, delete and add events throttled through two `CallDelayer`s. Counts come from `OrderPeer`
 * database queries, and the string is rebuilt whenever any part changes. The handlers dereference
 * `view`, so `getView` must be called before any of them can fire.
 */
package com.selsavio.ui;

import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.EventManager;
import com.selsavio.events.NewOrdersInAnyNamespaceEvent;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderDeletedEvent;
import com.selsavio.model.OrderPeer;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.CallDelayer;

import java.sql.SQLException;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StatusBarController {
	
	private static Logger log = Logger.getLogger(StatusBarController.class);

	// Strings for the statuses
	private String shown = "";
	private String selected = "";
	private String ready = "";
	
	// View
	private StatusBarComposite view;
	
	// Listener throttlers
	private CallDelayer ordersChangedThrottler;
	private CallDelayer orderGroupThrottler;

	/**
	 * The view is created once; later calls return the same view whatever `parent` and `style` are
	 * passed.
	 */
	public synchronized StatusBarComposite getView(Composite parent, int style) {
		if (view == null)
			initView(parent, style);
		return view;
	}
	
	private void initView(Composite parent, int style) {
		// Create the view
		view = new StatusBarComposite(parent, style);
	
		// Listen for selection and order count changes
		Callback.add(OrdersController.getInstance().getTable(), SWT.Selection, this, "handleSelectionNumberChanged");
		OrdersController.getInstance().getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Model changes may come from any thread, so the recount is handed to the SWT
				// thread.
				SwtThread.asyncExec(new Callback(StatusBarController.this, "handleNumberOfOrdersChanged"));
			}});

		// Listen for orders being changed
		ordersChangedThrottler = new CallDelayer(new Callback(this, "handleOrdersChanged"), 300, 1000, false);
		EventManager.addHandler(OrderChangedEvent.class, ordersChangedThrottler, "callSoon");
		
		// Listen for orders being added and deleted
		orderGroupThrottler = new CallDelayer(new Callback(this, "handleOrdersDeletedOrAdded"), 300, 1000, false);
		EventManager.addHandler(OrderDeletedEvent.class, orderGroupThrottler, "callSoon");
		EventManager.addHandler(NewOrdersInAnyNamespaceEvent.class, orderGroupThrottler, "callSoon");
		
		// Disposing the view removes this controller's event handlers.
		Callback.add(view, SWT.Dispose, this, "dispose");
		
		// Update all stats
		updateStatusBar();
	}
	
	private void dispose() {
		EventManager.removeHandlers(this);
	}
	
	public void handleOrdersDeletedOrAdded() {
		// The database counts run on the calling thread; the selection count and text update are
		// queued to the SWT thread.
		updateReadyToShip();
		updateTotalOrders();
		SwtThread.asyncExec(new Runnable() {
			public void run() {
				if (view.isDisposed())
					return;
				updateSelected();
				updateStatusString();
			}});
	}
	
	public void handleOrdersChanged() {
		if (view.isDisposed())
			return;
		updateReadyToShip();
		SwtThread.asyncExec(new Runnable() {
			public void run() {
				if (view.isDisposed())
					return;
				updateStatusString();
			}});
	}
	
	private void updateReadyToShip() {
		try {
			int counts[] = OrderPeer.getToShipCounts();
			// `counts[0]` is the order count and `counts[1]` the box count. On `SQLException`,
			// `ready` keeps its previous text.
			ready = "Ready to Ship: " + counts[0] + " (" + counts[1] + " boxes)";
		} catch (SQLException e) {
			log.error(e, e);
		} 
	}
	
	public void handleNumberOfOrdersChanged() {
		if (view.isDisposed())
			return;
		updateTotalOrders();
		updateStatusString();
	}
	
	private void updateTotalOrders() {
		int totalOrders;
		try {
			totalOrders = OrderPeer.count(OrderBuffer.SEARCH_SET_ALL_ORDERS);
			// This compares rows currently in the table model against all orders, for example
			// "Orders shown: 12 / 340". On failure, `shown` is left unchanged.
			shown = String.format("Orders shown: %d / %d", OrdersController.getInstance().getModel().getRowCount(), totalOrders);

		} catch (SQLException e) {
			log.error(e, e);
		}
		
	}
	
	public void updateStatusBar() {
		// Each handler rebuilds the whole string, so the text is set three times. It is complete
		// only after the last call has filled `ready`.
		handleSelectionNumberChanged();
		handleNumberOfOrdersChanged();
		handleOrdersChanged();
	}
	
	private void handleSelectionNumberChanged() {
		if (view.isDisposed())
			return;
		updateSelected();
		updateStatusString();
	}
	
	private void updateSelected() {
		selected = "Selected: " + OrdersController.getInstance().getSelectionCount();
	}
	
	private void updateStatusString() {
		// Parts are joined with single spaces; a part that is still empty leaves a doubled space.
		String status = shown + " " + selected + " " + ready;
		view.setText(status);
	}
	
}
