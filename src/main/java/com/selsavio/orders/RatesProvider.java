/*
 * Single-method source of a RatesInfo, taking no arguments.
 */
package com.selsavio.orders;

public interface RatesProvider {
	public RatesInfo getRates();
}
