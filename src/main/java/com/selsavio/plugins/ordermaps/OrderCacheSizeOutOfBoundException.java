/*
 * Reports a cache holding more orders than allowed, with both counts in the message.
 */
package com.selsavio.plugins.ordermaps;

/**
 * The cache already holds more orders than the maximum asked for.
 */
public class OrderCacheSizeOutOfBoundException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * For example, size 120 and maxSize 100 give "The cache holds 120 orders, more than 100."
	 */
	public OrderCacheSizeOutOfBoundException(int size, int maxSize) {
		super("The cache holds " + size + " orders, more than " + maxSize + ".");
	}
}
