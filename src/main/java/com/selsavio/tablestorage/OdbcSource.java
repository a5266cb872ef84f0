/*
 * Reads the rows of one table through a JDBC-ODBC connection and serves them as a TableSource. The
 * constructor loads the driver, connects and records the column list, but no query runs until a
 * value is first requested. getValue then calls bufferTo, which on first use runs beginRequest to
 * count matching rows and open a SELECT over every column with the current where clause, and then
 * advances the cursor until the wanted row is cached. Rows stay in memory in order, so each is
 * fetched once. close releases the result set, statement and connection.
 */
package com.selsavio.tablestorage;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.util.Debug;
import com.selsavio.util.SUtility;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.Logger;

public class OdbcSource implements TableSource {
	private static Logger log = Logger.getLogger(OdbcSource.class);
	private static Logger trace = Logger.getLogger("trace");
	
	/**
	 * Column names in metadata order with repeats dropped; index i here is index i in every cached
	 * row array.
	 */
	ArrayList<String> columns = new ArrayList<String>();
	/**
	 * Cached rows aligned with columns; its size is the count read so far, so row n is cached once
	 * the size exceeds n.
	 */
	ArrayList<String[]> rows = new ArrayList<String[]>();
	private Connection odbcConnection;
	private final String table;
	private String where;
	private Statement statement;
	private ResultSet resultSet;
	/**
	 * -1 until beginRequest counts rows, and set back to -1 by close.
	 */
	private int numberOfRows = -1;
	/** Remembers if data has been requested from the result set yet.
	 * If it hasn't, the request needs to be started first; this is
	 * not done in the constructor.
	 */
	private boolean hasStarted = false;
	
	/**Constructor for OdbcSource<br>
	 * <br>
	 *
	 * @param DSN
	 * @param login
	 * @param password
	 * @param table
	 *
	 * @throws IOException  
	 */
	public OdbcSource(String DSN, String login, String password, String table) throws IOException {
		// Loading the bridge driver class registers it with DriverManager so the jdbc:odbc URL
		// below resolves.
		try {
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		} catch (ClassNotFoundException e) {
			log.error(e, e);
			throw new IOException("Unable to load ODBC driver.");
		}
		
		try {
			Properties prop = new Properties();
			
			// Null or empty credentials are left out of the properties instead of being sent as
			// empty strings.
			if (login != null && login.length() > 0) {
				prop.put("user", login);
			}
			if (password != null && password.length() > 0) {
				prop.put("password", password);
			}
			
			odbcConnection = DriverManager.getConnection("jdbc:odbc:" + DSN, prop);
			
			// Reading columns now lets getHeaders and hasColumn answer before any query runs.
			columns = listColumns(odbcConnection, table);
		} catch (SQLException e) {
			log.error(e, e);
			IOException e2 = new IOException("Unable to connect to ODBC source.");
			e2.initCause(e);
			throw e2;
		}
		// where starts empty, so both queries cover the whole table until setWhere supplies a
		// clause.
		this.table = table;
		where = "";
	}
	
	/**
	 * This method does <b>not</b> close <code>connection</code>
	 * 
	 * @param connection  
	 * @param table  
	 *
	 * @return  
	 * @throws SQLException  
	 */
	public static ArrayList<String> listColumns(Connection connection, String table)
	throws SQLException {
		// The caller's connection must be open; it is read but never closed here.
		if (connection.isClosed())
			throw new IllegalStateException("Unable to access closed connection.");
		
		ArrayList<String> r = new ArrayList<String>();
		
		DatabaseMetaData meta = connection.getMetaData();
		
		ResultSet res = meta.getColumns(null, null, table, null);
		
		while (res.next()) {
			String columnName = res.getString("COLUMN_NAME");
			// getColumns takes the table as a pattern, so the same column name can be reported
			// more than once; the contains check keeps one entry.
			if (!r.contains(columnName))
				r.add(columnName);
		}
		
		res.close();
		
		return r;
	}
	
	private void beginRequest() throws IOException {
		String selectSql = "";
		try {
			if (odbcConnection == null || odbcConnection.isClosed())
				throw new IllegalStateException("Unable to access closed connection.");
			
			// The count uses the same where clause, so getNumberOfRows matches the filtered rows;
			// a failed count gives 0 rather than an exception.
			numberOfRows = getNumberOfRowsFromDatabase();
			
			statement = odbcConnection.createStatement();
			
			String[] escapedColumns = new String[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				escapedColumns[i] = getQuotedIdentifier(columns.get(i));
			}
			
			String columnsSpec = SUtility.join(Arrays.asList(escapedColumns), ", ");
			
			// where is appended verbatim after a space, so it must start with WHERE or be empty;
			// example: table Orders, columns ID and Name, quote " gives SELECT "ID", "Name" FROM
			// "Orders" followed by where.
			selectSql = "SELECT " + columnsSpec + " FROM " + getQuotedIdentifier(table) + " " + where;
			
			trace.debug("ODBC Query: " + selectSql);
			resultSet = statement.executeQuery(selectSql);
			// Set only after the query succeeds, so a failed start is tried again on the next
			// bufferTo.
			hasStarted = true;
		} catch (SQLException e) {
			log.error(e, e);
			log.error("Failed statement: " + selectSql);
			IOException e2 = new IOException("Unable to connect to ODBC source.");
			e2.initCause(e);
			throw e2;
		}
	}
	
	/**
	 * Affects results only when called before the first value request; once beginRequest has run,
	 * the open result set is not queried again.
	 */
	public void setWhere(String where) {
		this.where = where;
	}
	
	public String getQuotedIdentifier(String identifier) throws SQLException {
		if (odbcConnection == null)
			throw new IllegalStateException("Must connect before quoting identifiers.");
		
		if (odbcConnection.isClosed())
			throw new IllegalStateException("Unable to access closed connection.");

		DatabaseMetaData meta = odbcConnection.getMetaData();
		// JDBC returns a single space when the driver has no quoting, in which case the identifier
		// just gets spaces around it.
		String quote = meta.getIdentifierQuoteString();
		return quote + identifier + quote;
	}
	
	/**
	 * Each resource is closed only while the connection is still open; an SQLException is logged
	 * and the remaining resources are still handled.
	 */
	public synchronized void close() {
		if (odbcConnection != null) {
			if (resultSet != null) {
				try {
					if (!odbcConnection.isClosed())
						resultSet.close();
					resultSet = null;
				} catch (SQLException e) {
					log.error(e, e);
				}
			}

			if (statement != null) {
				try {
					if (!odbcConnection.isClosed())
						statement.close();
					statement = null;
				} catch (SQLException e) {
					log.error(e, e);
				}
			}

			try {
				if (!odbcConnection.isClosed())
					odbcConnection.close();
				odbcConnection = null;
			} catch (SQLException e) {
				log.error(e, e);
			}
		}
		// Cleared again because a failed close above skips its own assignment.
		odbcConnection = null;
		numberOfRows = -1;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Releases the connection when a source that was never closed is finalized.
		super.finalize();
		
		close();
	}
	
	public ArrayList<String> getHeaders() {
		return columns;
	}
	
	/**
	 * -1 before the first getValue and after close; otherwise the count taken when the request
	 * began.
	 */
	public int getNumberOfRows() {
		return numberOfRows;
	}

	/**
	 * Uses its own statement, closed before returning, so the main query's statement is untouched;
	 * an empty result or SQLException yields 0.
	 */
	private int getNumberOfRowsFromDatabase() {
		String statement = "";
		try {
			if (odbcConnection.isClosed())
				throw new IllegalStateException("Unable to access closed connection.");

			Statement s = odbcConnection.createStatement();
			statement = "SELECT COUNT(*) FROM " + getQuotedIdentifier(table) + " " + where;
			ResultSet rs = s.executeQuery(statement);
			if (!rs.next()) {
				rs.close();
				s.close();
				return 0;
			}
			int r = rs.getInt(1);
			rs.close();
			s.close();
			return r;
		} catch (SQLException e) {
			log.error(e, e);
			log.error("Failed statement: " + statement);
			return 0;
		}
	}
	
	/**
	 * This is only called if the row is missing.
	 * 
	 * @param row
	 * @throws NoSuchRowException
	 * @throws UndefinedColumnException  
	 * @throws IOException when the request on the data source cannot be started.
	 */
	private void bufferTo(int row) throws NoSuchRowException, UndefinedColumnException, IOException {
		// Example: with 2 rows cached and row 4 requested, three next() calls fill indexes 2, 3
		// and 4; running out of rows or a cursor error becomes NoSuchRowException.
		if (!hasStarted)
			beginRequest();
		while (rows.size() <= row) {
			try {
				if (!resultSet.next())
					throw new NoSuchRowException("Unable to retrieve row " + row + ".");
			} catch (SQLException e1) {
				log.error(e1, e1);
				throw new NoSuchRowException("Unable to retrieve row " + row + ".");
			}
			String[] r = new String[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				try {
					//<HACK>
					if (Preferences.getBool(RegistryKey.ODBC_RESULT_BY_INDEX))
						r[i] = resultSet.getString(i + 1);
					else r[i] = resultSet.getString(columns.get(i));
					//</HACK>
				} catch (SQLException e) {
					log.error(e, e);
					throw new UndefinedColumnException("Unable to read" +
							" column " + i + " (" + columns.get(i) + ").");
				}
				// Checked first so Debug.dump is skipped when trace logging is off.
				if (trace.isDebugEnabled())
					trace.debug("Read column " + i + " (" + columns.get(i) + "): " + Debug.dump(r[i]));
			}
			rows.add(r);
		}
	}
	
	public String getValue(int row, String columnName)
	throws UndefinedColumnException, NoSuchRowException {
		// An IOException from starting the query is wrapped so callers see only the interface's
		// two exceptions.
		if (row >= rows.size()) {
			try {
				bufferTo(row);
			} catch (IOException e) {
				NoSuchRowException ne = new NoSuchRowException("Unable to retrieve row " + row + ".");
				ne.initCause(e);
				throw ne;
			}
		}
		
		// Checked after buffering, so a missing row is reported before an unknown column.
		int i = columns.indexOf(columnName);
		if (i == -1) {
			throw new UndefinedColumnException("No such column: " + columnName);
		}
		
		// SQL NULL values are stored as null and returned as empty strings.
		if (rows.get(row)[i] == null)
			return "";
		return rows.get(row)[i];
	}
	
	/* @see com.selsavio.tablestorage.TableSource#hasColumn(java.lang.String)
	 */
	public boolean hasColumn(String colName) {
		return columns.indexOf(colName) > -1;
	}
}
