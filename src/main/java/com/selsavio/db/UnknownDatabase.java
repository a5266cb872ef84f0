/*
 * Checked exception that carries only a message about the unusable database.
 */
package com.selsavio.db;

/**
 * The database has no version, or one this program cannot use.
 */
public class UnknownDatabase extends Exception {
	private static final long serialVersionUID = 1L;

	public UnknownDatabase(String message) {
		super(message);
	}
}
