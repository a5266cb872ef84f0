/*
 * Wraps a long with the inherited set flag and also serves as a timestamp in whole seconds since
 * the epoch, converting to and from Date at one-second precision. Arithmetic returns new objects
 * and throws DBUnsetException on unset operands, while fillIn binds a NULL typed as BIGINT.
 * Equality, hashing and compareTo treat all unset values as one value below every set one. The
 * static transformers and the two transformer classes convert values between Date, text and
 * DBLong, mapping null or unparseable input to unset or a default instead of throwing.
 */
package com.selsavio.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections.Transformer;

/**
 * A nullable long with a set flag. Times are held as whole seconds since the epoch, so a date
 * loses its milliseconds on the way in.
 */
public class DBLong extends DBType implements Comparable<DBLong> {

	private static final long serialVersionUID = 1L;
	
	protected long value;

	public DBLong() {
		super();
	}
	
	public DBLong(long val) {
		value = val;
		set = true;
	}
	
	/**
	 * Copies both fields, so the copy is independent and an unset source gives an unset copy; a
	 * null source throws NullPointerException.
	 */
	public DBLong(DBLong val) {
		this.value = val.value;
		this.set = val.set;
	}
	
	/**
	 * A null date gives unset. Milliseconds are dropped, so 1,500,999 ms becomes 1500.
	 */
	public DBLong(Date date) {
		if (date == null) { return; }
		// Integer division truncates toward zero, so a time 1500 ms before the epoch becomes -1 s,
		// not -2.
		value = date.getTime() / 1000L;
		set = true;
	}
	
	/**
	 * Null gives unset. With emptyNull, blank or whitespace-only text gives unset too; other text
	 * that is not a whole number throws NumberFormatException.
	 */
	public DBLong(String val, boolean emptyNull) throws NumberFormatException {
		if (val == null) { return; }
		// Without emptyNull, "" reaches parseLong and throws.
		if (emptyNull && val.trim().equals("")) { return; }
		
		// parseLong accepts neither spaces nor grouping, so " 5" and "1,000" both throw.
		value = Long.parseLong(val);
		set = true;
	}
	
	public DBLong(ResultSet rs, String key) throws SQLException {
		value = rs.getLong(key);
		// getLong returns 0 for SQL NULL, so wasNull alone decides whether the value is set.
		set = !rs.wasNull();
	}
	
	public long asLong(long def) {
		if (!set) { return def; }
		return value;
	}
	
	/**
	 * Reads the value as seconds since the epoch.
	 */
	public Date asDate() throws DBUnsetException {
		if (!set) { throw new DBUnsetException(); }
		// The multiplication uses long arithmetic; e.g. 1500 gives 1,500,000 ms.
		return new Date(value * 1000L);
	}
	
	/**
	 * Like asDate, but an unset value gives null instead of an exception.
	 */
	public Date asDateForce() {
		if (!set) { return null; }
		return new Date(value * 1000L);
	}
	
	public DBDecimal asDBDecimal() {
		if (!set) { return new DBDecimal(); }
		return new DBDecimal(value);
	}
	
	public boolean isZero() {
		// Unset is never zero.
		return set && value == 0L;
	}
	
	/**
	 * Both operands must be set; e.g. 10 plus an unset value throws rather than giving 10.
	 */
	public DBLong add(DBLong b) throws DBUnsetException {
		if (!this.set || !b.set) { throw new DBUnsetException(); }
		return new DBLong(this.value + b.value);
	}
	
	public DBLong multiply(int b) throws DBUnsetException {
		if (!this.set) { throw new DBUnsetException(); }
		// b is widened to long before multiplying, so the product is computed in long arithmetic.
		return new DBLong(this.value * b);
	}
	
	/**
	 * Whole-number division that truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A
	 * zero divisor throws ArithmeticException.
	 */
	public DBLong divide(int b) throws DBUnsetException {
		if (!this.set) { throw new DBUnsetException(); }
		return new DBLong(this.value / b);
	}
	
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		if (set) {
			s.setLong(i, value);
		} else {
			s.setNull(i, Types.BIGINT);
		}
	}
	
	@Override
	public Object clone() {
		DBLong r = new DBLong();
		r.set = this.set;
		r.value = this.value;
		return r;
	}
	
	/**
	 * Plain digits with an optional minus sign and no grouping, since the text is put into SQL
	 * and settings as it is.
	 */
	@Override
	public String toString() {
		return toString("N/A");
	}
	
	public String toString(String def) {
		if (!set) { return def; }
		return Long.toString(value);
	}
	
	public boolean equals(DBLong d) {
		// Both unset counts as equal; a set value never equals an unset one.
		if (this.set != d.set) { return false; }
		if (!this.set) { return true; }
		
		return this.value == d.value;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DBLong) {
			return equals((DBLong) o);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// All unset values share one hash, consistent with equals treating them as equal.
		return set ? (int) (value ^ (value >>> 32)) : 1733;
	}
	
	/**
	 * Unset sorts before any set value.
	 */
	public int compareTo(DBLong o2) {
		if (!this.set && !o2.set) {
			return 0;
		}
		if (this.set && !o2.set) {
			return 1;
		}
		if (!this.set && o2.set) {
			return -1;
		}
		// Compares the values rather than subtracting them, since subtracting two longs can
		// overflow and flip the sign.
		return (value < o2.value) ? -1 : ((value == o2.value) ? 0 : 1);
	}
	
	
	/**
	 * Date to DBLong in seconds; a null date gives an unset DBLong.
	 */
	public static Transformer fromDate = new Transformer() {
		public Object transform(Object input) {
			// An input that is not a Date throws ClassCastException; null reaches the Date
			// constructor and gives an unset value.
			return new DBLong((Date) input);
		}
	};
	
	/**
	 * DBLong in seconds to Date; null and unset both give null.
	 */
	public static Transformer toDate = new Transformer() {
		public Object transform(Object input) {
			if (input == null) { return null; }
			return ((DBLong) input).asDateForce();
		}
	};
	
	/**
	 * Formats a DBLong in seconds as a date; null and unset give the default value.
	 */
	public static class DateToString implements Transformer {
		private final DateFormat format;
		private final String defaultValue;
		
		public DateToString(DateFormat format, String defaultValue) {
			this.format = format;
			this.defaultValue = defaultValue;
		}
		
		public Object transform(Object input) {
			// A set value is formatted in the format's own time zone, e.g. 0 is shown as the epoch
			// in that zone.
			if (input == null) { return defaultValue; }
			DBLong dbLong = (DBLong) input;
			if (!dbLong.isSet()) { return defaultValue; }
			return format.format(dbLong.asDateForce());
		}
	}
	
	/**
	 * Parses a date into a DBLong in seconds. Null, blank or unparseable text gives an unset
	 * DBLong.
	 */
	public static class StringToDate implements Transformer {
		private final DateFormat format;
		
		public StringToDate(DateFormat format) {
			this.format = format;
		}
		
		public Object transform(Object input) {
			if (input == null) { return new DBLong(); }
			String string = input.toString().trim();
			if (string.equals("")) { return new DBLong(); }
			try {
				// DateFormat.parse reads from the start and stops at the first text it cannot use,
				// so characters after a valid date are ignored; only a failure at the start gives
				// unset.
				return new DBLong(format.parse(string));
			} catch (ParseException e) {
				return new DBLong();
			}
		}
	}
}
