/*
 * Defines the contract for a controller that can remove a box, with a boolean check and an event
 * class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableIdentifyAndRemoveBox {

	public static class CanRemoveBoxChangeEvent extends Event {
		public CanRemoveBoxChangeEvent(Object source) {
			super(source);
		}
	}
	
	public abstract void doRemoveBox();
	public abstract boolean canRemoveBox();
}
