/*
 * Checked exception whose only state is the message given to its constructor.
 */
package com.selsavio.tablestorage;

public class MalformedCSVException extends Exception {
	public MalformedCSVException (String msg) {
		super(msg);
	}
}
