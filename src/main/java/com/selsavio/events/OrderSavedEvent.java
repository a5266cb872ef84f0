/*
 * Signals that an order was saved, carrying only its source.
 */
package com.selsavio.events;

public class OrderSavedEvent extends Event {
	public OrderSavedEvent(Object source){
		super(source);
	}
}
