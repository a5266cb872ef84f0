/*
 * Carries an event's sender and a volatile completion flag that the dispatch thread sets and
 * waiting threads read.
 */
package com.selsavio.events;

/**
 * Base of every event that EventManager dispatches. The source may be null.
 */
public abstract class Event {

	/** Read by EventManager when it traces the sender. */
	Object source;

	/** Set by EventThread once every handler has run; waitUntilDone reads it from other threads. */
	volatile boolean done = false;

	public Event(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
