/*
 * Signals an order buffer change; only the source is passed on.
 */
package com.selsavio.events;

public class OrderBufferChangedEvent extends Event {

	public OrderBufferChangedEvent(Object source, long[] newOrders, long[] removedOrders) {
		super(source);
	}

}
