/*
 * Stores a length as a long count and converts only at the edges. The constructors multiply user
 * input by the unit's factor and round to a whole count, ResultSet reads round the stored decimal,
 * and toStringWithDecimals divides back by the factor. Writes go through DBDecimal. Equality and
 * hashing compare only the count, so 1 ft and 12 in are equal lengths, both 3048.
 */
package com.selsavio.util;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Length held as a whole number of tenths of millimeters; every unit is converted to and from that
 * count. The database columns hold the same count, which is why the 1.4.28 update multiplied the
 * old inch values by 254.
 */
public class DBLength extends DBType {

	private static final long serialVersionUID = 1L;

	/**
	 * factor is how many tenths of a millimeter make one unit, e.g. 12 in × 254 = 3048.
	 * displayDecimals is enough to show a metric count exactly: 3048 is 304.8 mm, 30.48 cm and
	 * 0.3048 m.
	 */
	public static enum Units {
		/**
		 * Each factor is a whole number of tenths of a millimeter, since an inch is exactly 25.4
		 * mm, so a whole number of any unit converts to an exact count.
		 */
		IN("inches", 2, 254),
		CM("centimeters", 2, 100),
		M("meters", 4, 10000),
		FT("feet", 3, 3048),
		MM("millimeters", 1, 10),
		;

		private String description;
		private int displayDecimals;
		private long factor;

		Units(String description, int displayDecimals, long factor) {
			this.description = description;
			this.displayDecimals = displayDecimals;
			this.factor = factor;
		}

		public String getDescription() {
			return description;
		}

		public String getAbbreviation() {
			// Gives the lower-cased constant name, e.g. "ft" for FT, so getDisplayName gives "feet
			// (ft)".
			return name().toLowerCase();
		}

		public String getDisplayName() {
			return getDescription() + " (" + getAbbreviation() + ")";
		}

		/**
		 * Matches the constant name, as Preferences stores it, ignoring case; a null or unknown
		 * name returns null.
		 */
		public static Units getByName(String name) {
			for (Units each : values()) {
				if (each.name().equalsIgnoreCase(name)) {
					return each;
				}
			}
			return null;
		}
	}

	private long value;

	public DBLength() {
		super();
	}

	/**
	 * A null string gives unset; text that is not a number throws NumberFormatException.
	 */
	public DBLength(String val, Units units) throws NumberFormatException {
		this(new DBDecimal(val), units);
	}

	/**
	 * An unset input gives an unset length; otherwise value × factor, rounded half-even to whole
	 * tenths of millimeters, e.g. 0.01 in → 2.54 → 3.
	 */
	public DBLength(DBDecimal val, Units units) {
		if (!val.isSet()) { return; }
		// BigDecimal keeps the product exact before rounding, e.g. 1.5 ft × 3048 = 4572.0 with no
		// binary fraction error.
		BigDecimal dmm = val.asBigDecimalForce().multiply(new BigDecimal(units.factor));
		// Half-even sends exact halves to the even count: 0.25 mm is 2.5, which becomes 2, and
		// 0.35 mm is 3.5, which becomes 4.
		value = dmm.setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue();
		set = true;
	}

	/**
	 * The column holds the count of tenths of millimeters as a decimal; a fraction is rounded
	 * half-even to a whole count.
	 */
	public DBLength(ResultSet rs, String key) throws SQLException {
		DBDecimal d = new DBDecimal(rs, key);
		if (!d.isSet()) { return; }
		value = d.asBigDecimalForce().setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue();
		set = true;
	}

	/**
	 * Written through DBDecimal, so SQLite gets plain text the same way other decimal columns do.
	 */
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		asDBDecimal().fillIn(s, i);
	}

	private DBDecimal asDBDecimal() {
		if (!set) { return new DBDecimal(); }
		return new DBDecimal(value);
	}

	/**
	 * Converts to the given unit with that unit's display decimals, rounded half-up; e.g. 3048 in
	 * inches gives "12.00". An unset length gives def.
	 */
	public String toStringWithDecimals(Units units, String def) {
		if (!set) { return def; }
		// Rounds half-up to displayDecimals places, which can differ from the half-even rounding
		// used on input; e.g. a count of 1 shown in inches is 0.0039…, giving "0.00".
		BigDecimal bd = new BigDecimal(value).divide(new BigDecimal(units.factor),
				units.displayDecimals, BigDecimal.ROUND_HALF_UP);
		return bd.toPlainString();
	}

	@Override
	public DBLength clone() {
		DBLength r = new DBLength();
		r.set = this.set;
		r.value = this.value;
		return r;
	}

	/**
	 * The count of tenths of millimeters as plain digits, or "N/A" when unset.
	 */
	@Override
	public String toString() {
		if (!set) { return "N/A"; }
		return Long.toString(value);
	}

	public boolean equals(DBLength d) {
		// Both unset counts as equal; a set value never equals an unset one.
		if (this.set != d.set) { return false; }
		if (!this.set) { return true; }

		return this.value == d.value;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DBLength) {
			return equals((DBLength) o);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// All unset values share one hash, consistent with equals treating them as equal.
		return set ? (int) (value ^ (value >>> 32)) : 1733;
	}
}
