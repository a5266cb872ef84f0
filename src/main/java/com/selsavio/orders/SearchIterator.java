/*
 * Yields successive JDBC ResultSet values; next may throw SQLException.
 */
package com.selsavio.orders;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SearchIterator {
	public ResultSet next() throws SQLException;
}
