/*
 * Checked exception OdbcSource throws for an unknown column or an unreadable column value.
 */
package com.selsavio.tablestorage;

public class UndefinedColumnException extends Exception {
	public UndefinedColumnException (String msg) {
		super(msg);
	}
}
