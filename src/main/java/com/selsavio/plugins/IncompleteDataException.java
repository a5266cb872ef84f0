/*
 * Checked exception carrying only a message about missing data.
 */
package com.selsavio.plugins;

public class IncompleteDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteDataException(String message) {
		super(message);
	}

}
