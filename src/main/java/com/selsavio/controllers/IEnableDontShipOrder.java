/*
 * Defines the contract for a controller offering the don't-ship action on an order, with a check
 * and an event class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableDontShipOrder {

	public static class CanDontShipOrderChangeEvent extends Event {
		public CanDontShipOrderChangeEvent(Object source) {
			super(source);
		}
	}

	public abstract void doDontShipOrder();

	public abstract boolean canDontShipOrder();
}
