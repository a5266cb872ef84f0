package com.selsavio.util.gui;

/**
 * SChangeListener
 *
 * A very simple listener, usefull for sending simple events.
 */
public interface SChangeListener {
	/**
	 * source is the object whose state changed; SAddress passes itself.
	 */
	public void stateChanged(Object source);
}
