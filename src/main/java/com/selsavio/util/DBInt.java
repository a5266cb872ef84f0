/*
 * Wraps an int with the inherited set flag, so that SQL NULL, a null Integer and unparseable text
 * all become unset rather than 0. Values come in through the constructors, a ResultSet column or
 * the fromString transformer, and go out through asInt, toString or fillIn, which binds NULL when
 * unset. Equality, hashing and ordering all treat every unset value as one value that sorts below
 * all set ones, so the type behaves consistently in sorted and hashed collections.
 */
package com.selsavio.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.collections.Transformer;

/**
 * A nullable int with a set flag.
 */
public class DBInt extends DBType implements Comparable<DBInt> {

	private static final long serialVersionUID = 1L;
	
	private int value;

	public DBInt() {
		super();
	}
	
	public DBInt(int val) {
		value = val;
		set = true;
	}
	
	public DBInt(Integer val) {
		// A null Integer leaves the value unset rather than 0.
		if (val == null) { return; }
		value = val;
		set = true;
	}
	
	public DBInt(ResultSet rs, String key) throws SQLException {
		value = rs.getInt(key);
		// getInt returns 0 for SQL NULL, so wasNull alone decides whether the value is set.
		set = !rs.wasNull();
	}
	
	/**
	 * Returns the value; throws an IllegalStateException if unset.  For when you know for certain that 
	 * a value will come back.
	 */
	public int asInt() {
		if (!set) { throw new IllegalStateException("Unset DBInt."); }
		return value;
	}
	
	public int asInt(int def) {
		if (!set) { return def; }
		return value;
	}
	
	/**
	 * Returns a new DBInt and leaves this one unchanged; e.g. 5 add 3 gives 8.
	 */
	public DBInt add(int b) throws DBUnsetException {
		if (!set) { throw new DBUnsetException(); }
		return new DBInt(value + b);
	}
	
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		if (set) {
			s.setInt(i, value);
		} else {
			// Binds a NULL typed as INTEGER so the driver knows the column type.
			s.setNull(i, Types.INTEGER);
		}
	}
	
	@Override
	public Object clone() {
		DBInt no = new DBInt();
		no.value = this.value;
		no.set = this.set;
		return no;
	}
	
	@Override
	public String toString() {
		return toString("N/A");
	}
	
	public String toString(String def) {
		if (!set) { return def; }
		return Integer.toString(value);
	}
	
	public boolean equals(DBInt d) {
		// Both unset counts as equal; a set value never equals an unset one.
		if (this.set != d.set) { return false; }
		if (!this.set) { return true; }
		
		return this.value == d.value;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DBInt) {
			return equals((DBInt) o);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// All unset values share one hash, consistent with equals treating them as equal.
		return set ? value : 1733;
	}
	
	/**
	 * Unset sorts before any set value.
	 */
	public int compareTo(DBInt o2) {
		if (!this.set && !o2.set) {
			return 0;
		}
		if (this.set && !o2.set) {
			return 1;
		}
		if (!this.set && o2.set) {
			return -1;
		}
		// Compares the values directly rather than subtracting them, so e.g. Integer.MIN_VALUE
		// against 1 cannot wrap around to the wrong sign.
		return (value < o2.value) ? -1 : ((value == o2.value) ? 0 : 1);
	}
	
	
	/**
	 * Never returns null; null, blank or non-numeric input gives an unset DBInt. Surrounding
	 * whitespace is ignored, so " 3 " gives 3.
	 */
	public static Transformer fromString = new Transformer() {
		public Object transform(Object input) {
			if (input == null) { return new DBInt(); }
			// Going through toString lets any object be read, such as an Integer or a cell's text.
			String string = input.toString().trim();
			if (string.equals("")) { return new DBInt(); }
			try {
				return new DBInt(Integer.parseInt(string));
			} catch (NumberFormatException e) {
				return new DBInt();
			}
		}
	};
	
	public static class ToString implements Transformer {
		private final String defaultValue;
		
		public ToString(String defaultValue) {
			this.defaultValue = defaultValue;
		}
		
		public Object transform(Object input) {
			// A null input gives null, not defaultValue.
			if (input == null) { return null; }
			// An input that is not a DBInt throws ClassCastException.
			DBInt dbInt = (DBInt) input;
			return dbInt.toString(defaultValue);
		}
	}
}
