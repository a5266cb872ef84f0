/*
 * Pairs a shown description with a stored code. toString returns the description, so widgets that
 * print their items show it, while callers read code to save the choice.
 */
package com.selsavio.util;

import java.io.Serializable;

/**
 * A choice with a description shown to the user and a code that is stored.
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;

	public String description;
	public String code;

	public Option(String description, String code) {
		this.description = description;
		this.code = code;
	}

	public String toString() {
		return description;
	}
}
