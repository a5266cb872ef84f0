/*
 * Declares the fixed set of currency constants; ordinal and values() follow the declaration order.
 */
package com.selsavio.util;

/**
 * ISO 4217 codes of the currencies an amount can be in; toString gives the code.
 */
public enum Currency {
	USD, CAD, EUR, GBP, AUD, NZD, JPY, CHF, MXN, CNY, HKD, SGD, SEK, NOK, DKK, INR, BRL, ZAR;
}
