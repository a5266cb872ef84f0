/*
 * Marks new order ids as belonging to the default namespace.
 */
package com.selsavio.events;

public class NewOrdersInDefaultNamespaceEvent extends NewOrdersInAnyNamespaceEvent {

	public NewOrdersInDefaultNamespaceEvent(Object source, long[] newOrders) {
		super(source, newOrders);
	}

}
