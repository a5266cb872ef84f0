/*
 * Defines the contract for a controller that can export a PDF, with a boolean check and an event
 * class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableExportPdf {

	public static class CanExportPdfChangeEvent extends Event {
		public CanExportPdfChangeEvent(Object source) {
			super(source);
		}
	}

	public abstract void doExportPdf();

	public abstract boolean canExportPdf();
}
