/*
 * Signals that a view was toggled, carrying only its source.
 */
package com.selsavio.events;

public class ViewToggledEvent extends Event {
	public ViewToggledEvent(Object source){
		super(source);
	}
}
