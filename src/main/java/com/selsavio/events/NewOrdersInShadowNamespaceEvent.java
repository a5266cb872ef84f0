/*
 * Marks new order ids as belonging to the shadow namespace.
 */
package com.selsavio.events;

public class NewOrdersInShadowNamespaceEvent extends NewOrdersInAnyNamespaceEvent {

	public NewOrdersInShadowNamespaceEvent(Object source, long[] newOrders) {
		super(source, newOrders);
	}

}
