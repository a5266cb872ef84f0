/*
 * Signals that an order was deleted, carrying only its source.
 */
package com.selsavio.events;

public class OrderDeletedEvent extends Event {

	public OrderDeletedEvent(Object source) {
		super(source);
	}

}
