/*
 * Signals that the program has loaded, carrying only its source.
 */
package com.selsavio.events;

public class ProgramLoadedEvent extends Event {

	public ProgramLoadedEvent(Object source) {
		super(source);
	}

}
