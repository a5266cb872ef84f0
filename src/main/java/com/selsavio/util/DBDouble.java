/*
 * Wraps a double with the inherited set flag so that a missing database value stays distinct from
 * 0.0. Only the value constructor sets it, and fillIn binds either the number or an SQL NULL typed
 * as DOUBLE.
 */
package com.selsavio.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A nullable double with a set flag.
 */
public class DBDouble extends DBType {

	private static final long serialVersionUID = 1L;
	
	private double value;

	public DBDouble() {
		super();
	}
	
	public DBDouble(double val) {
		value = val;
		set = true;
	}
	
	public double asDouble(double def) {
		if (!set) { return def; }
		return value;
	}
	
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		if (set) {
			s.setDouble(i, value);
		} else {
			s.setNull(i, Types.DOUBLE);
		}
	}
	
	@Override
	public Object clone() {
		DBDouble r = new DBDouble();
		r.set = this.set;
		r.value = this.value;
		return r;
	}
	
	@Override
	public String toString() {
		if (!set) { return "N/A"; }
		return Double.toString(value);
	}
}
