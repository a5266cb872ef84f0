/*
 * Checked exception that a shipping module's voidImpl throws when a void fails; VoidingProcess
 * reports its message to the console.
 */
package com.selsavio.plugins;

public class VoidException extends Exception {

	public VoidException(String message, Throwable cause) {
		super(message, cause);
	}

	public VoidException(String message) {
		super(message);
	}

	public VoidException(Throwable cause) {
		super(cause);
	}

}
