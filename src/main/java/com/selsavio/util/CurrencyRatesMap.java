/*
 * Holds exchange rates in memory for DBMoney lookups, keyed by the source and destination codes
 * joined together. A pair with no added rate throws RatesUnavailableException.
 */
package com.selsavio.util;

import java.util.HashMap;

public class CurrencyRatesMap implements DBMoney.CurrencyRatesService {
	private HashMap<String,DBDecimal> map;
	
	public CurrencyRatesMap() {
		map = new HashMap<String,DBDecimal>();
	}
	
	public DBDecimal getRate(String sourceCurrency, String destinationCurrency)
			throws DBMoney.RatesUnavailableException {
		// Example: USD to EUR is stored under "USDEUR". Only the direction that was added is
		// found, never its inverse.
		if (map.containsKey(sourceCurrency + destinationCurrency))
			return map.get(sourceCurrency + destinationCurrency);
		throw new DBMoney.RatesUnavailableException("No rate for " + sourceCurrency + " to " + destinationCurrency);
	}
	
	public void add(String sourceCurrency, String destinationCurrency, DBDecimal rate) {
		map.put(sourceCurrency + destinationCurrency, rate);
	}
}
