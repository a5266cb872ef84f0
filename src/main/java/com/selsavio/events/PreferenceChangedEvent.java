/*
 * Signals a preference change, carrying only its source.
 */
package com.selsavio.events;

public class PreferenceChangedEvent extends Event {
	public PreferenceChangedEvent(Object source) {
		super(source);
	}
}
