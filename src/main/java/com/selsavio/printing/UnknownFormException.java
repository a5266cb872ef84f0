/*
 * A checked exception whose message is the given template.
 */
package com.selsavio.printing;

public class UnknownFormException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UnknownFormException(String template) {
		super(template);
	}
}
