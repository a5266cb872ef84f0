/*
 * Looks countries up with ISOCountry.guess by full name, letter code, numeric code and alias, and
 * checks the lookups by ISO number and identifier and the size of the known list. The second test
 * builds an OrderAddress from a country and a state and expects the state to be abbreviated only
 * when the country is the US or Canada and the name is known there.
 */
package com.selsavio.shipping;

import junit.framework.TestCase;

import com.selsavio.orders.OrderAddress;
import com.selsavio.util.DBString;

/**
 * The country list from config/countryNames.xml, and the state names OrderAddress abbreviates with
 * it.
 */
public class CountriesTest extends TestCase {

	public void testCountriesAreFoundByNameLettersNumberAndAlias() {
		Country us = ISOCountry.guess("United States");
		assertTrue(us.isUS());
		// Surrounding spaces and letter case are ignored, and every form of the name returns the
		// same instance.
		assertSame(us, ISOCountry.guess(" us "));
		assertSame(us, ISOCountry.guess("840"));
		assertSame(us, ISOCountry.guess("United States of America"));
		// An unknown name gives null, not a default country.
		assertNull(ISOCountry.guess("Narnia"));
		// A Country is compared here with a plain lower-case name string.
		assertTrue(ISOCountry.guess("GB").equals("great britain"));
		assertEquals("Canada", ISOCountry.getCountryNameByISOCode(124));
		assertEquals("Germany", ISOCountry.getCountryNameByISOIdentifier("de"));
		assertTrue(ISOCountry.getKnownCountries().length > 240);
	}

	private static String abbreviated(String country, String state) {
		OrderAddress a = new OrderAddress();
		a.setCountryString(new DBString(country));
		a.setState(new DBString(state));
		return a.getStateAbbreviated().toString();
	}

	public void testStateNamesAreAbbreviatedForTheUsAndCanadaOnly() {
		// The state name is trimmed and its case ignored, so " california " becomes CA.
		assertEquals("CA", abbreviated("USA", " california "));
		assertEquals("BC", abbreviated("Canada", "British Columbia"));
		assertEquals("Bayern", abbreviated("Germany", "Bayern"));
		assertEquals("Atlantis", abbreviated("US", "Atlantis"));
		// A Canadian province under a US address is left as typed, because abbreviation only looks
		// in the address's own country.
		assertEquals("Ontario", abbreviated("US", "Ontario"));
	}
}
