/*
 * Checked exception with no message, caught by arithmetic helpers to return unset results.
 */
package com.selsavio.util;

public class DBUnsetException extends Exception {
	private static final long serialVersionUID = 1L;
}
