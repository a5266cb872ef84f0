/*
 * Reads and writes name/value rows of the config table and keeps a first-recorded Unix time.
 * getConfig and setConfig each borrow a connection from Database, run one statement and hand it
 * back through Database.safeClose, turning any SQLException into an AssertionError.
 * getFirstRememberedSecond inserts a row stamped with the server's current time the first time it
 * finds none, reads it back, and caches it in a static field for later calls.
 */
package com.selsavio.db;

import com.selsavio.util.DBString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DBConfig {

	private static Logger log = Logger.getLogger(DBConfig.class);

	private static final String DB_CONFIG_REMEMBERED_SECOND = "first_remembered_ts";

	/**
	 * Set just before the re-read that follows the insert; if that re-read still finds no row,
	 * this flag makes the call fail with an AssertionError instead of inserting again.
	 */
	private static boolean memoryRecursion = false;

	/**
	 * Cached answer of getFirstRememberedSecond; 0 means not yet read, so any stored value of 0 or
	 * less is read from the table again on every call.
	 */
	private static long installSecond = 0;

	/**
	 * Returns an unset DBString when no row has this name; the IllegalStateException for a stopped
	 * database is not caught here and reaches the caller.
	 */
	public static DBString getConfig(String key) {
		final String sql = "SELECT value FROM config WHERE name=?";

		try {
			// isRunning only inspects state, whereas getInstance below would create an instance
			// and start the server.
			if (!Database.isRunning()) {
				throw new IllegalStateException("Database is not running.");
			}

			Connection c = null;
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				c = Database.getInstance().getConnection();
				ps = c.prepareStatement(sql);
				ps.setString(1, key);
				rs = ps.executeQuery();

				if (rs.next()) {
					return new DBString(rs, "value");
				}

				return new DBString();
			} finally {
				Database.safeClose(rs, ps, c);
			}
		} catch (SQLException e) {
			AssertionError ae = new AssertionError(
					"Unable to read configuration value.");
			ae.initCause(e);
			throw ae;
		}
	}

	/**
	 * An unset value deletes the row, which is how a key is removed; a key must be 1 to 24
	 * characters, and value must not be null.
	 */
	public static void setConfig(String key, DBString value) {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("No key specified.");
		} else if (key.length() > 24) {
			throw new IllegalArgumentException(
					"Key must be shorter than 25 characters.");
		}

		try {
			Connection c = null;
			PreparedStatement ps = null;

			try {
				c = Database.getInstance().getConnection();

				if (value.isSet()) {
					SInsertStatement sis = new SInsertStatement("config");
					// Asks the insert to update the existing row on a duplicate key, so saving a
					// key twice overwrites the first value.
					sis.setDuplicateUpdate(true);
					sis.addColumns(new String[] { "name", "value" });
					sis.finalizeColumnsAndConnect(c);
					sis.setString("name", key);
					sis.setDBType("value", value);
					sis.insert();
					sis.close();
				} else {
					ps = c.prepareStatement("DELETE FROM config WHERE name=?");
					ps.setString(1, key);
					ps.executeUpdate();
				}

				// Connections from Database have autocommit off and safeClose rolls back, so
				// without this commit the insert or delete would be lost.
				c.commit();
			} finally {
				Database.safeClose(ps, c);
			}
		} catch (SQLException e) {
			AssertionError ae = new AssertionError(
					"Unable to save configuration value.");
			ae.initCause(e);
			throw ae;
		}
	}

	/**
	 * Synchronized so two first calls cannot both find no row and both insert.
	 */
	public synchronized static long getFirstRememberedSecond() {
		if (installSecond > 0) {
			return installSecond;
		}

		String sql = "SELECT value FROM config WHERE name='first_remembered_ts'";

		try {
			Connection c = null;
			Statement s = null;
			ResultSet rs = null;

			try {
				c = Database.getInstance().getConnection();
				s = c.createStatement();
				rs = s.executeQuery(sql);

				if (!rs.next()) {
					// guards against endless recursion if the insert did not stick
					if (memoryRecursion) {
						throw new AssertionError("Unable to record time.");
					}

					// The time comes from the server's UNIX_TIMESTAMP(); in SQLite test mode
					// Database.getConnection registers that function.
					sql = "INSERT INTO config(name, value) VALUES('"
							+ DB_CONFIG_REMEMBERED_SECOND
							+ "', UNIX_TIMESTAMP())";
					s.executeUpdate(sql);
					c.commit();
					memoryRecursion = true;
					return getFirstRememberedSecond();
				}
				memoryRecursion = false;
				installSecond = Long.parseLong(rs.getString(1));
			} finally {
				Database.safeClose(rs);
				Database.safeClose(s);
				Database.safeClose(c);
			}
		} catch (SQLException e) {
			// On failure the error is only logged and the method returns installSecond, which is 0
			// if it was never read.
			log.error(e, e);
		}

		return installSecond;
	}
}
