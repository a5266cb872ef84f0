/*
 * Signals a plugin reload, carrying only its source.
 */
package com.selsavio.events;

public class PluginReloadEvent extends Event {
	public PluginReloadEvent(Object source) {
		super(source);
	}
}
