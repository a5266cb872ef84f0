/*
 * Checks DBLength conversion between units and the fallback shown for an unset length, a unit
 * typed into a weight overriding the parser's default, DBLong parsing and unset behaviour, and the
 * Base64 helpers.
 */
package com.selsavio.util;

import junit.framework.TestCase;

public class DBValueTypesTest extends TestCase {

	public void testLengthConvertsBetweenUnits() {
		DBLength foot = new DBLength("12", DBLength.Units.IN);
		// 12 inches is 30.48 cm (12 × 2.54) and 1.000 ft, and it equals 304.8 mm.
		assertEquals("30.48", foot.toStringWithDecimals(DBLength.Units.CM, ""));
		assertEquals("1.000", foot.toStringWithDecimals(DBLength.Units.FT, ""));
		assertEquals(foot, new DBLength("304.8", DBLength.Units.MM));
		// An unset length prints the fallback string it is given.
		assertEquals("-", new DBLength().toStringWithDecimals(DBLength.Units.IN, "-"));
	}

	public void testTypedWeightUnitHoldsForThatEntryOnly() {
		DBWeight.FromString pounds = new DBWeight.FromString(DBWeight.Unit.LBS);
		// A unit written in the text wins over the parser's pounds, while a bare number takes
		// pounds.
		assertEquals(new DBWeight("2", DBWeight.Unit.KG), pounds.transform("2 kg"));
		assertEquals(new DBWeight("3", DBWeight.Unit.LBS), pounds.transform("3"));
	}

	public void testLongParsingAndUnsetValues() throws Exception {
		assertEquals("42", new DBLong("42", false).toString());
		assertFalse(new DBLong("", true).isSet());
		try {
			// asDate on an unset value throws DBUnsetException, whereas asLong returns the
			// fallback it is given.
			new DBLong().asDate();
			fail();
		} catch (DBUnsetException expected) {
		}
		assertEquals(7, new DBLong().asLong(7));
		// A Date becomes seconds: 10^12 ms is 10^9 s.
		assertEquals(new DBLong(1000000000L), new DBLong(new java.util.Date(1000000000000L)));
	}

	public void testBase64LongMatchesTheEncodingAlphabet() {
		// The expected value weights the first character by 64 (value 1) and the second by 1
		// (value 11).
		assertEquals(64 + 11, Base64.base64DecodeLong("BL"));
		byte[] data = {0, -1, 42, 7};
		// Encoding and then decoding returns the same bytes, including 0 and -1.
		assertTrue(java.util.Arrays.equals(data, Base64.base64Decode(Base64.base64Encode(data))));
	}
}
