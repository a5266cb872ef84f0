/*
 * Checked exception OdbcSource throws when a requested row cannot be fetched.
 */
package com.selsavio.tablestorage;

public class NoSuchRowException extends Exception {
	public NoSuchRowException (String msg) {
		super(msg);
	}
}
