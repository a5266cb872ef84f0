/*
 * Defines the contract for a controller that can ship an order, with a boolean check and an event
 * class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableShipOrder {

	public static class CanShipOrderChangeEvent extends Event {
		public CanShipOrderChangeEvent(Object source) {
			super(source);
		}
	}

	public abstract void doShipOrder();

	public abstract boolean canShipOrder();
}
