/*
 * Defines the contract for a controller that can print, with a boolean check and an event class
 * that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnablePrint {

	public static class CanPrintChangeEvent extends Event {
		public CanPrintChangeEvent(Object source) {
			super(source);
		}
	}

	public abstract void doPrint();

	public abstract boolean canPrint();
}
