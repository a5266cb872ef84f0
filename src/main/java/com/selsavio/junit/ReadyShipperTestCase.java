/*
 * Base JUnit case that puts shared services into test mode before each test and drops the order
 * buffer afterward.
 */
package com.selsavio.junit;

import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.data.OrderBuffer;
import com.selsavio.db.Database;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.CurrencyRatesMap;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBMoney;

import junit.framework.TestCase;

public class ReadyShipperTestCase extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		MessageConsole.dummyMode = true;
		Database.initTestMode();
		Preferences.initializeTestMode();
		// Installs a fixed SEK/USD rate table so money conversions in tests do not depend on a
		// live service; for example, 100 SEK converts at 0.141307, giving 14.1307 USD.
		Application.currencyRatesService = createCurrencyRatesService();
	}
	
	@Override
	protected void tearDown() throws Exception {
		OrderBuffer.destroy();
	}

	private DBMoney.CurrencyRatesService createCurrencyRatesService() {
		CurrencyRatesMap m = new CurrencyRatesMap();
		m.add("SEK", "USD", new DBDecimal(Double.valueOf(0.141307d)));
		m.add("USD", "SEK", new DBDecimal(Double.valueOf(7.07679025d)));
		return m;
	}

}
