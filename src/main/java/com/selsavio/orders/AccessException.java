/*
 * Checked exception that carries only a message string to its callers.
 */
package com.selsavio.orders;

public class AccessException extends Exception {

	public AccessException(String message) {
		super(message);
	}

}
