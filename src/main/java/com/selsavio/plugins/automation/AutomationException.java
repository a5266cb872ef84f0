/*
 * A checked exception with no message or cause; its type alone carries the meaning.
 */
package com.selsavio.plugins.automation;

/**
 * An automation plug-in could not do what it was asked.
 */
public class AutomationException extends Exception {
	private static final long serialVersionUID = 1L;
}
