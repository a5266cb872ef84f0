/*
 * Parses xsd:dateTime text through javax.xml.datatype and returns it as a DBLong, so fractional
 * seconds are dropped.
 */
package com.selsavio.xml;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import com.selsavio.util.DBLong;

/**
 * Reads an xsd:dateTime such as 2009-05-01T13:20:00-05:00.
 */
public class XMLDateTimeParser {

	/** The time as epoch seconds; a text that is no xsd:dateTime throws IllegalArgumentException. */
	public static DBLong parseDateTime(String dateTime) {
		try {
			// Surrounding whitespace is trimmed first, and a null text throws
			// NullPointerException. The zone offset in the text is honoured, so 13:20 at -05:00 is
			// stored as 18:20 UTC.
			return new DBLong(DatatypeFactory.newInstance().newXMLGregorianCalendar(dateTime.trim())
					.toGregorianCalendar().getTime());
		} catch (DatatypeConfigurationException e) {
			// A missing factory is treated as an unrecoverable error rather than as a parse
			// failure.
			throw new AssertionError(e);
		}
	}
}
