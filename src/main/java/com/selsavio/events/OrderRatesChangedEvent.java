/*
 * Signals changed order rates, with the given Long id as source.
 */
package com.selsavio.events;

public class OrderRatesChangedEvent extends Event {

	public OrderRatesChangedEvent(Long id) {
		super(id);
	}
}
