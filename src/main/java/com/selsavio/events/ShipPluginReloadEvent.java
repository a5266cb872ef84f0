/*
 * A PluginReloadEvent subtype, so waiting on PluginReloadEvent also covers it.
 */
package com.selsavio.events;

public class ShipPluginReloadEvent extends PluginReloadEvent {

	public ShipPluginReloadEvent(Object source) {
		super(source);
	}

}
