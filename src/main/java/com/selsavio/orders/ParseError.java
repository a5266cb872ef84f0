/*
 * Checked exception that only passes its message to Exception.
 */
package com.selsavio.orders;

public class ParseError extends Exception {
	public ParseError(String e) {
		super(e);
	}
}
