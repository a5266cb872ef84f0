/*
 * A checked exception with no message or cause; its type alone carries the meaning.
 */
package com.selsavio.plugins;

/**
 * The module is disabled and cannot be loaded.
 */
public class DisabledModuleException extends Exception {
	private static final long serialVersionUID = 1L;
}
