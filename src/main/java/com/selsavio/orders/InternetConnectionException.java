/*
 * Checked exception whose message wraps the given target in fixed retry advice; toString shows
 * only that message, without the class name.
 */
package com.selsavio.orders;

public class InternetConnectionException extends Exception {
	public InternetConnectionException(String message, Exception cause) {
		super(String.format("Unable to connect to %s. Check your internet connection and try again.",
				            message),
			  cause);
	}
	
	public String toString() {
		return this.getMessage();
	}
}
