/*
 * Tests USPS tracking number building, check-digit calculation and the refusal of numbers whose
 * check digit does not match.
 */
package com.selsavio.transactions;

import junit.framework.TestCase;

/**
 * USPS tracking numbers: the mod-10 check digit on build and on parse.
 */
public class USPSTrackingNumberTest extends TestCase {

	public void testBuiltNumberCarriesTheCheckDigitAndParsesBack() {
		// 9102 123456789 00000001: tripled from the right 35 x 3 = 105, the rest 23, so 2.
		USPSTrackingNumber built = new USPSTrackingNumber("12345", true, "123456789", "00000001");
		assertEquals("9102123456789000000012", built.toString());
		// The barcode string is "420", then the 12345 passed to the constructor, then the tracking
		// number.
		assertEquals("420123459102123456789000000012", built.getBarCodeString());
		assertEquals(built.toString(), new USPSTrackingNumber(built.toString()).toString());
		assertEquals("56123456789000000013", new USPSTrackingNumber(false, "123456789", "00000001").primaryTrackingID());
	}

	public void testCorruptedNumberIsRefused() {
		// The first changes only the check digit. The second raises an untripled digit by 2, so
		// the sum becomes 130 and the check should be 0. The third raises one by 1, so the sum
		// becomes 129 and the check should be 1. The last is one digit short.
		for (String bad : new String[] { "9102123456789000000013", "9302123456789000000012", "9103123456789000000012", "910212345678900000001" }) {
			try {
				new USPSTrackingNumber(bad);
				fail(bad);
			} catch (AssertionError expected) {
			}
		}
	}
}
