/*
 * Defines the contract for a controller that can add a box, with an event class that carries only
 * its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableAddBox {

	public static class CanAddBoxChangeEvent extends Event {
		public CanAddBoxChangeEvent(Object source) {
			super(source);
		}
	}

	public abstract void doAddBox();

	public abstract boolean canAddBox();
}
