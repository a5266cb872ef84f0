/*
 * Keeps a RatesComposite in step with the order of the currently chosen box. setInterestedBox
 * picks the box and its order, event handlers react to changes of that order, and each refresh is
 * posted to the UI thread, where the current order and box are read when it runs. Rate-change
 * events are only handled while the controller is active, so setActive and setNotActive must
 * bracket the times the view is in use.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.SwtThread;
import com.selsavio.base.WindowManager;
import com.selsavio.controllers.ViewController;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderRatesChangedEvent;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.ShipType;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public class RatesController extends ViewController {
	private RatesComposite view;
	private Logger trace = Logger.getLogger("trace");
	private boolean active = false;
	private OrderBox orderBox; // box selection data
	private Order order;

	public RatesController(RatesComposite ratesComposite) {
		super("com.selsavio.ui.orders.Rates");
		this.view = ratesComposite;

		setView(ratesComposite);

		// Order-change events are handled for the controller's whole life. This handler and the
		// widget callbacks below are named by string, so renaming those public methods breaks the
		// binding.
		EventManager.addHandler(OrderChangedEvent.class	, this, "orderHasChanged");

		Callback.add(view.getOrderRates(), SWT.Selection, this, "handleShipTypeSelected");
		Callback.add(view.getReloadIcon(), SWT.Selection, this, "handleReload");

		WindowManager.getInstance().addController(this);
	}

	private void trackRatesChangeEvent() {
		EventManager.addHandler(OrderRatesChangedEvent.class, this, "orderRatesHasChanged");
	}

	private void disableRatesChangeEvent() {
		EventManager.removeHandler(OrderRatesChangedEvent.class, this);
	}

	public void enteredTab() {
		trackRatesChangeEvent();
		updateView();
	}

	public void leftTab() {
		disableRatesChangeEvent();
	}

	/**
	 * enteredTab runs only on a change from inactive to active, so repeated setActive calls add
	 * the rate-change handler and refresh only once.
	 */
	public void setActive() {
		if (!active) {
			enteredTab();
		}
		active = true;
	}

	public void setNotActive() {
		if (active) {
			leftTab();
		}
		active = false;
	}

	public void handleShipTypeSelected() {
		ShipType t = view.getSelectedShipType();

		OrderBuffer b = OrderBuffer.getInstance();

		// The ship type is changed between getOrderLock and releaseOrderLock on the shared
		// OrderBuffer, so other users of the order see the change whole.
		b.getOrderLock(order);
		order.setShipType(t.getName());
		b.releaseOrderLock(order);
	}

	public void orderHasChanged(Event e) {
		// The event source is the order id as a Long; only the order currently shown is affected.
		if (currentOrderWasChanged((Long) e.getSource())) {
			order.clearRates();
		}
	}
	
	public void orderRatesHasChanged(Event e) {
		if (currentOrderWasChanged((Long) e.getSource())) {
			updateView();
		}
	}

	private boolean currentOrderWasChanged(Long id) {
		return order != null && order.getTrueIdLong() == id.longValue();
	}
	
	private void updateView() {
		if (order != null) {
			SwtThread.asyncExec(new Runnable() {
				public void run() {
					// Fields are copied when the task runs, not when it was posted, so a later
					// setInterestedBox is honoured and a cleared selection makes the task do
					// nothing.
					Order o = order;
					OrderBox ob = orderBox;
					if (o == null || ob == null)
						return;
					o.getOrRequestRates();
					view.showRates(o.getRatesToDisplay(), o.getModulesShipType(), ob.getRatesToDisplay());
				}
			});
		} else {
			SwtThread.asyncExec(new Runnable() {
				public void run() {
					view.clear();
				}
			});
		}
	}

	public void setInterestedBox(OrderBox selectedOrderBox) {
		if (selectedOrderBox == null) {
			this.order = null;
			this.orderBox = null;
			updateView();
		} else {
			OrderBox old = orderBox;
			orderBox = selectedOrderBox;
			order = orderBox.getOrder();
			// The order is taken from the box on every call, but the view is refreshed only when a
			// different box instance arrives.
			if (orderBox != old) 
				updateView();
		}
	}
	
	public void handleReload() {
		if (order != null)
			order.clearRates();
	}
}
