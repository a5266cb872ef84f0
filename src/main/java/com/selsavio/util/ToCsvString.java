/*
 * A single-method contract for types that can produce their own CSV text.
 */
package com.selsavio.util;

public interface ToCsvString {
	public String toCsvString();
}
