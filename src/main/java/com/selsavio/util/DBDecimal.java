/*
 * Nullable decimal for database columns and XML: a BigDecimal plus the inherited set flag. Reading
 * and binding switch on Database.isSqlite, where values travel as plain strings instead of SQL
 * decimals. Arithmetic needs set operands and returns new instances. Equality and ordering use
 * numeric comparison, so 1.0 equals 1.00, unset equals unset, and unset sorts below any set value.
 */
package com.selsavio.util;

import com.selsavio.db.Database;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.w3c.dom.Node;

public class DBDecimal extends DBType implements Comparable<DBDecimal> {

	private static final long serialVersionUID = 1L;
	
	protected BigDecimal value;

	public DBDecimal() {
		super();
	}
	
	public DBDecimal(ResultSet rs, String key) throws SQLException {
		// With SQLite the column is read as text and parsed, so unparseable text throws
		// NumberFormatException, and a null string returns unset before wasNull is checked.
		if (!Database.isSqlite()) {
			value = rs.getBigDecimal(key);
		} else {
			String sValue =rs.getString(key);
			if (sValue == null) { this.set = false; return; }
			value = new BigDecimal(sValue);
		}
		set = !rs.wasNull();
	}
	
	public DBDecimal(String val) throws NumberFormatException {
		this(val, false);
	}
	
	public DBDecimal(String val, boolean emptyNull) throws NumberFormatException {
		if (val == null) { return; }
		// With emptyNull, blank or whitespace-only strings give unset; without it they reach
		// BigDecimal and throw.
		if (emptyNull && val.trim().equals("")) { return; }
		
		try {
			value = new BigDecimal(val);
		} catch (NumberFormatException e) {
			// Rethrown with the offending text as the message.
			throw new NumberFormatException(val);
		}
		set = true;
	}
	
	public DBDecimal(BigDecimal val) {
		if (val == null) { return; }
		value = val;
		set = true;
	}
	
	public DBDecimal(DBDecimal decimal) {
		this.value = decimal.value;
		this.set = decimal.set;
	}
	
	public DBDecimal(Node node) {
		this.set = false;
		if (node == null) { return; }
		// A present node whose value is not numeric throws NumberFormatException.
		value = new BigDecimal(node.getNodeValue());
		set = true;
	}
	
	public DBDecimal(Double dblValue) {
		this.set = false;
		if (dblValue == null) { return; }
		// new BigDecimal(double) keeps the exact binary expansion, so 0.1 does not become exactly
		// 0.1.
		value = new BigDecimal(dblValue);
		set = true;
	}
	
	/**
	 * Empty or missing node values give an unset DBDecimal.
	 */
	public DBDecimal(org.dom4j.Node node) {
		this(node==null?(String)null:node.getStringValue(), true);
	}
	
	public DBDecimal(int i) {
		this.set = true;
		this.value = new BigDecimal(i);
	}
	
	public DBDecimal(long i) {
		this.set = true;
		this.value = new BigDecimal(i);
	}
	
	public DBDecimal(BigInteger bigInteger) {
		this.set = true;
		this.value = new BigDecimal(bigInteger);
	}

	public BigDecimal asBigDecimal() throws DBUnsetException {
		if (!this.set) throw new DBUnsetException();
		return this.value;
	}
	
	/**
	 * Returns the value; throws an IllegalStateException if unset.  For when you know for certain that 
	 * a value will come back.
	 */
	public BigDecimal asBigDecimalForce() {
		if (!this.set) { throw new IllegalStateException("Unset DBDecimal."); }
		return this.value;
	}
	
	public double asDouble() throws DBUnsetException {
		if (!this.set) throw new DBUnsetException();
		return this.value.doubleValue();
	}
	
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		if (!this.set) {
			s.setNull(i, Types.NUMERIC);
		} else {
			if (Database.isSqlite()) {
				// toPlainString keeps exponent notation such as 1E+3 out of the stored text.
				s.setString(i, value.toPlainString());
			} else {
				s.setBigDecimal(i, value);
			}
		}
	}
	
	
	public DBDecimal add(DBDecimal b) throws DBUnsetException {
		if (!this.set || !b.set) throw new DBUnsetException();
		BigDecimal r = this.value.add(b.value);
		return new DBDecimal(r);
	}
	
	public DBDecimal subtract(DBDecimal b) throws DBUnsetException {
		if (!this.set || !b.set) throw new DBUnsetException();
		BigDecimal r = this.value.subtract(b.value);
		return new DBDecimal(r);
	}
	
	public DBDecimal multiply(DBDecimal b) throws DBUnsetException {
		if (!this.set || !b.set) throw new DBUnsetException();
		BigDecimal r = this.value.multiply(b.value);
		return new DBDecimal(r);
	}
	
	public DBDecimal multiply(int b) throws DBUnsetException {
		if (!this.set ) { throw new DBUnsetException(); }
		BigDecimal r = this.value.multiply(new BigDecimal(b));
		return new DBDecimal(r);
	}
	
	@Override
	public Object clone() {
		DBDecimal r = new DBDecimal();
		r.set = this.set;
		r.value = this.value;
		return r;
		
	}
	
	@Override
	public String toString() {
		if (!set) { return "N/A"; }
		return value.toString();
	}
	public DBString toDBString() {
		return this.set?new DBString(value.toString()):new DBString();
	}
	public String toString(String def) {
		if (!set) { return def; }
		return value.toString();
	}
	
	
	public boolean equals(DBDecimal d) {
		if (this.set != d.set) { return false; }
		if (!this.set) { return true; }
		
		// both are set
		return this.value.compareTo(d.value) == 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DBDecimal) {
			return equals((DBDecimal)o);
		}
		return false;
	}

	public DBDecimal divide(int b) throws DBUnsetException {
    	return this.divide(new DBDecimal(b));
	}

	/**
	 * The divisor must be set, since asBigDecimal throws otherwise. The quotient keeps this
	 * value's scale with half-even rounding, so 10 / 3 gives 3 and 1.00 / 3 gives 0.33.
	 */
	public DBDecimal divide(DBDecimal k) throws DBUnsetException {
		if (!this.set) throw new DBUnsetException();
		return new DBDecimal(this.value.divide(k.asBigDecimal(), 
				BigDecimal.ROUND_HALF_EVEN));
	}

	public String toStringWithDecimals(int i, String def) {
		if (!this.set) { return def; }
		// Half-even rounding: 2.345 to 2 decimals gives "2.34".
		BigDecimal bd = value.setScale(i, BigDecimal.ROUND_HALF_EVEN);
		return bd.toString();
	}
	
	public BigDecimal asBigDecimal(int i) {
		// When unset this returns the fallback i as a BigDecimal, not the stored value.
		if (!this.set) { return new BigDecimal(i); }
		return value;
	}
	@Override
	public String toStringWithDecimals(int i) {
		return toStringWithDecimals(i, "N/A");
	}

	public int compareTo(DBDecimal o2) {
		if (!this.set && !o2.set) {
			return 0;
		}
		if (this.set && !o2.set) {
			return 1;
		}
		if (!this.set && o2.set) {
			return -1;
		}
		return value.compareTo(o2.value);
	}
	
	public boolean isZero() {
		// Unset falls back to -1, so isZero is false for unset; the test goes through double.
		return (this.asBigDecimal(-1).doubleValue() == 0.0d);
	}
	
	public boolean isNonZero() {
		return this.set && !this.isZero();
	}
	
	public DBDecimal roundedToTenths() {
		if (!this.set) { return this; }
		// Half-up, unlike toStringWithDecimals: 0.25 gives 0.3 here.
		return new DBDecimal(value.setScale(1, java.math.BigDecimal.ROUND_HALF_UP));
	}
	
	public DBDecimal roundedToCents() {
		if (!this.set) { return this; }
		// Example: 2.345 gives 2.35.
		return new DBDecimal(value.setScale(2, java.math.BigDecimal.ROUND_HALF_UP));
	}

	/**
	 * Rounds up through double, so 2.1 gives 3; unset returns a new unset instance rather than
	 * this.
	 */
	public DBDecimal ceil() {
		double d;
		try {
			d = this.asDouble();
		} catch (DBUnsetException e) {
			return new DBDecimal();
		}
		d = Math.ceil(d);
		return new DBDecimal(Double.valueOf(d));
	}
}
