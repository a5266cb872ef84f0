/*
 * Carries an array of new order ids; subclasses mark the namespace they belong to.
 */
package com.selsavio.events;

public class NewOrdersInAnyNamespaceEvent extends Event {

	final long[] ids;

	public NewOrdersInAnyNamespaceEvent(Object source, long[] newOrders) {
		super(source);
		this.ids = newOrders;
	}

	public long[] getIds(){
		return ids;
	}
	
}
