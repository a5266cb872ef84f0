/*
 * Signals a preference change that affects orders, carrying only its source.
 */
package com.selsavio.events;

public class OrderAffectingPreferenceChange extends Event {

	public OrderAffectingPreferenceChange(Object source) {
		super(source);
	}

}
