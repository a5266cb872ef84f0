/*
 * Fixed rate source that knows only CAD to USD at 0.625; every other currency pair throws the
 * unchecked IllegalStateException.
 */
package com.selsavio.util;

public class SampleRates implements DBMoney.CurrencyRatesService {
            public DBDecimal getRate(String sourceCurrency, String destinationCurrency) {
                if ("CAD".equals(sourceCurrency) && "USD".equals(destinationCurrency)) {
                    return new DBDecimal(Double.valueOf(0.625));
                }
                throw new IllegalStateException("Unknown rates for " + sourceCurrency + "->" + destinationCurrency);
            }
        }
