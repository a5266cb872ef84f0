/*
 * Keeps one process-wide registry of insurance type providers and sends shipped orders on to
 * third-party insurance. The single instance is created lazily by getInstance. Its constructor
 * subscribes it to OrderDidShipEvent, so each ship event looks up the order by the primary key
 * carried as the event source and asks that order to insure itself if needed. Providers are added
 * and removed through synchronized register and unregister, and allProvidersForOrderBox keeps only
 * those that say they apply to a given box.
 */
package com.selsavio.insurance;

import com.selsavio.data.OrderBuffer;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.shipping.OrderDidShipEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InsuranceTypeProviders {
	static private InsuranceTypeProviders instance;
	private ArrayList<InsuranceTypeProvider> insuranceProviders;
	
	public InsuranceTypeProviders() {
		super();
		insuranceProviders = new ArrayList<InsuranceTypeProvider>();
		initialize();
	}
	
	private void initialize() {
		// The handler is named by a string here, so renaming processShippedOrderForInsurance means
		// changing this string as well.
		EventManager.addHandler(OrderDidShipEvent.class, this, "processShippedOrderForInsurance");
	}
	
	public void processShippedOrderForInsurance(Event e) {
		// The event source must be a Long primary key, or this cast throws ClassCastException.
		Order order = OrderBuffer.getInstance().getOrderByPK((Long) e.getSource());
		order.doThirdPartyInsuranceIfNeeded();
	}
	
	public synchronized static InsuranceTypeProviders getInstance() {
		if (instance == null) {
			instance = new InsuranceTypeProviders();
		}
		return instance;
	}

	public synchronized void register(InsuranceTypeProvider insuranceProvider) {
		insuranceProviders.add(insuranceProvider);
	}
	
	public synchronized void unregister(InsuranceTypeProvider insuranceProvider) {
		insuranceProviders.remove(insuranceProvider);
	}
	
	/**
	 * Builds a new list under the lock, in registration order, so callers can walk the result
	 * without holding the lock.
	 */
	public synchronized List<InsuranceTypeProvider> allProvidersForOrderBox(OrderBox orderBox) {
		LinkedList<InsuranceTypeProvider> providersForOrderBox = new LinkedList<InsuranceTypeProvider>();
		for (InsuranceTypeProvider insuranceProvider : insuranceProviders) {
			if (insuranceProvider.isInsuranceAppliedTo(orderBox)) {
				providersForOrderBox.add(insuranceProvider);
			}
		}
		return providersForOrderBox;
	}
	
	/**
	 * Returns the backing list itself rather than a copy, so later register and unregister calls
	 * show through it.
	 */
	public List<InsuranceTypeProvider> all() {
		return insuranceProviders;
	}

	/**
	 * Linear search that returns the first provider in registration order whose type equals the
	 * argument, or null if none does; the argument must be non-null because equals is called on
	 * it.
	 */
	public InsuranceTypeProvider findByName(String insuranceType) {
		for (InsuranceTypeProvider insuranceTypeProvider : all()) {
			if (insuranceType.equals(insuranceTypeProvider.getInsuranceType())) {
				return insuranceTypeProvider;
			}
		}
		return null;
	}
	
	public boolean verifyAndMakeWarnings(Order order) {
		return order.verifyForInsuranceAndMakeWarnings();
	}
}
