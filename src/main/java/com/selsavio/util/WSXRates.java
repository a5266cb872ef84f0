/*
 * Supplies currency exchange rates to DBMoney from a web conversion service, caching each fetched
 * rate per currency pair for the life of the instance. getRate answers equal currencies with 1.0,
 * then checks the cache, and otherwise sends a web request whose XML reply is read from its root
 * "double" element. After each call the two public flags tell whether that result came from the
 * web or from the cache, and both stay false in the equal-currency case.
 */
package com.selsavio.util;

import com.selsavio.xml.MissingRootException;
import com.selsavio.xml.XMLResponseDocument;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class WSXRates implements DBMoney.CurrencyRatesService {
	private static String WEBSERVICESX_CURRENCY_CONVERTER =
		"http://www.webservicex.net/CurrencyConvertor.asmx/ConversionRate";
	private static Logger log = Logger.getLogger(WSXRates.class);
	public boolean lastResultFromWeb;
	public boolean lastResultFromCache;

	private HashMap<String, DBDecimal> currencyCurrencyToRateCache = new HashMap<String, DBDecimal>();
	
	public DBDecimal getRate(String sourceCurrency, String destinationCurrency)
		throws DBMoney.RatesUnavailableException {
		clearLastResults();
		// The key is plain concatenation, so USD and EUR give USDEUR.
		String ccyCcy = sourceCurrency + destinationCurrency;
		if (sourceCurrency.equals(destinationCurrency)) {
			return new DBDecimal("1.0");
		}
		if (currencyCurrencyToRateCache.containsKey(ccyCcy)) {
			DBDecimal rate = currencyCurrencyToRateCache.get(ccyCcy);
			log.info("Getting exchange rate for " + sourceCurrency
							 + " to " + destinationCurrency + ": " + rate + " from cache");
			lastResultFromCache = true;
			return rate;
		}
		try {
			HttpRequest request = new HttpRequest();
			String result = request.getWebString(
				WEBSERVICESX_CURRENCY_CONVERTER + "?FromCurrency="
					+ sourceCurrency + "&ToCurrency=" + destinationCurrency);
			XMLResponseDocument doc = new XMLResponseDocument(result);
			doc.setRoot("double");
			String doubleValue = doc.getOne(".").toString();
			DBDecimal rate = new DBDecimal(doubleValue);
			log.info("Received exchange rate for " + sourceCurrency
				            + " to " + destinationCurrency + ": " + rate);
			lastResultFromWeb = true;
			// Only successful parses reach the cache, so a failed lookup is tried again on the
			// next call.
			currencyCurrencyToRateCache.put(ccyCcy, rate);
			return rate;
		} catch (IOException e) {
			throw new DBMoney.RatesUnavailableException(e);
		} catch (SAXException e) {
			throw new DBMoney.RatesUnavailableException(
				"Response in unexpected format", e);
		} catch (MissingRootException e) {
			throw new DBMoney.RatesUnavailableException(
				"Response in unexpected format", e);
		}
	}
	
	/**
	 * Runs at the start of every getRate so the flags describe only the latest call.
	 */
	private void clearLastResults() {
		lastResultFromWeb = false;
		lastResultFromCache = false;
	}
}
