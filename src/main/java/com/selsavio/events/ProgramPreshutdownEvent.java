/*
 * Signals the step before program shutdown, carrying only its source.
 */
package com.selsavio.events;

public class ProgramPreshutdownEvent extends Event {

	public ProgramPreshutdownEvent(Object source) {
		super(source);
	}

}
