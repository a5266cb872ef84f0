/*
 * Restricts preference criteria values to the six codes A to F.
 */
package com.selsavio.orders;

import com.selsavio.util.DBString;

import java.util.Arrays;

import org.apache.commons.collections.Transformer;

public class PreferenceCriteriaCode {
	public static DBString[] domain = new DBString[] {
			new DBString("A"), new DBString("B"), new DBString("C"), new DBString("D"), new DBString("E"), new DBString("F")
		};
	
	public static Transformer fromString =  new Transformer() {
		public Object transform(Object o) {
			DBString v = (DBString)DBString.fromString.transform(o);
			// Membership uses DBString equality; any other parsed value yields a new empty
			// DBString rather than null.
			if (Arrays.asList(domain).contains(v)) {
				return v;
			}
			return new DBString();
		}
	}; 

}
