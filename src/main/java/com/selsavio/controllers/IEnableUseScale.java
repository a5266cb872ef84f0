package com.selsavio.controllers;

import com.selsavio.events.Event;

/**
 * A view controller capable of usage of the scale.
 */
public abstract interface IEnableUseScale {

	/**
	 * Carries only its source, so listeners must query canUseScale for the new state.
	 */
	public static class CanUseScaleChangeEvent extends Event {
		public CanUseScaleChangeEvent(Object source) {
			super(source);
		}
	}
	
	/**
	 * Perform the scale action.
	 */
	public abstract void doUseScale();
	
	/**
	 * Check if the scale action can be performed at this time.
	 * 
	 * @return True if the action can be performed, false otherwise.
	 */
	public abstract boolean canUseScale();
}
