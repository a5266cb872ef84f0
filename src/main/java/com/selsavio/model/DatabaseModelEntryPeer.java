/*
 * Maps one model class to one table through parallel arrays of column names and bean property
 * names, with index 0 as the primary key throughout. The constructor finds each property's getter
 * and setter by reflection and records the getter's return type, which then selects the database
 * value class used when reading rows and writing inserts. Loads build a SELECT whose columns are
 * aliased by table-qualified name, create an entry per row through create(), and fill it through
 * the setters. Saves use one insert statement for both new and stored entries and check the
 * generated key. The variants without a Connection open, commit and close their own; those given a
 * Connection leave the commit to the caller.
 */
package com.selsavio.model;

import com.selsavio.db.Database;
import com.selsavio.db.SInsertStatement;
import com.selsavio.orders.SearchIterator;
import com.selsavio.orders.SearchSet;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBDate;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBType;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class DatabaseModelEntryPeer {
	private static final Logger trace = Logger.getLogger("trace");

	private final String tableName;
	private final String[] databaseColumns;
	private final String[] _properties;
	/**
	 * Same order as databaseColumns, with a column_currency entry right after each money column;
	 * loads select it and inserts declare it.
	 */
	private String[] databaseColumnsWithCompanions;

	/**
	 * setters, getters and types are indexed like _properties and databaseColumns.
	 */
	private Method[] setters;
	private Method[] getters;
	private Class[] types;
	private final Class<? extends DatabaseModelEntry> targetClass;

	/**
	 * 
	 * @param tableName
	 *            The name of the database table.
	 * @param databaseColumns
	 *            The list of columns from the database referencing this object.
	 * @param properties
	 *            The java bean properties that each database column will be
	 *            stored as, respectively. Must be of the same length as
	 *            databaseColumns.
	 * @param targetClass
	 *            The model class whose getters and setters hold the properties.
	 */
	public DatabaseModelEntryPeer(String tableName, String[] databaseColumns,
			String[] properties, Class<? extends DatabaseModelEntry> targetClass) {
		this.tableName = tableName;

		if (databaseColumns.length == 0) {
			throw new IllegalArgumentException(
					"Must have at least a primary key column.");
		}

		if (databaseColumns.length != properties.length) {
			throw new IllegalArgumentException(
					"Must have as many properties as database columns.");
		}

		this.databaseColumns = databaseColumns;
		this.targetClass = targetClass;

		// upper case them to standardize bean-style names
		_properties = new String[properties.length];
		for (int i = 0; i < properties.length; i++) {
			// Capitalizes only the first letter, so "name" becomes "Name" and getName/setName are
			// looked up; an empty property name throws StringIndexOutOfBoundsException.
			_properties[i] = properties[i].substring(0, 1).toUpperCase()
					+ properties[i].substring(1);
		}

		// Must run first, because the companion list reads the types array that
		// analyzeManipulators fills.
		analyzeManipulators();
		buildDatabaseColumnsWithCompanions();
	}

	/**
	 * Set up databaseColumnsWithCompanions with the union of databaseColumns,
	 * and column_currency for every money column.
	 */
	private void buildDatabaseColumnsWithCompanions() {
		ArrayList<String> columnsWhichNeedsCurrencyCompanions = new ArrayList<String>();

		for (int i = 0; i < getProperties().length; i++) {
			// For columns {"id", "price"} with price typed DBMoney, the result is {"id", "price",
			// "price_currency"}.
			if (types[i] == DBMoney.class) {
				columnsWhichNeedsCurrencyCompanions
						.add(getDatabaseColumns()[i]);
			}
		}

		ArrayList<String> withCompanions = new ArrayList<String>();

		for (String column : getDatabaseColumns()) {
			withCompanions.add(column);

			if (columnsWhichNeedsCurrencyCompanions.contains(column)) {
				withCompanions.add(column + "_currency");
			}
		}

		databaseColumnsWithCompanions = withCompanions.toArray(new String[0]);
	}

	protected String[] getProperties() {
		return _properties;
	}

	public String getColumnIdentifier(int index) {
		// For the containers table, index 3 gives "containers.width".
		return String.format("%s.%s", tableName, databaseColumns[index]);
	}

	public String getColumnIdentifier(String propertyName) {
		for (int i = 0; i < _properties.length; i++) {
			// Matching ignores case, and an unknown name yields null.
			if (propertyName.equalsIgnoreCase(_properties[i])) {
				return getColumnIdentifier(i);
			}
		}

		return null;
	}

	public SInsertStatement getInsertStatement() {
		SInsertStatement sst = new SInsertStatement(tableName);
		sst.addColumns(databaseColumnsWithCompanions);
		return sst;
	}

	public String[] getDatabaseColumns() {
		return databaseColumns;
	}

	/**
	 * Loads the entry whose first column equals the given key.
	 * 
	 * @param id
	 *            The primary key; must be set.
	 * @return The entry, or null if none exists.
	 * @throws SQLException
	 */
	public ModelEntry getEntryByPk(DBLong id) throws SQLException {
		if (!id.isSet()) {
			throw new IllegalArgumentException(
					"Unable to load entry without an id.");
		}

		// The key is written into the clause as a number; asLong(-1) cannot fall back here because
		// an unset id was rejected above.
		SearchSet ss = new SearchSet(tableName, getColumnIdentifier(0) + "="
				+ id.asLong(-1));

		ArrayList<DatabaseModelEntry> entries = loadEntries(ss);
		if (entries.size() == 0)
			return null;
		// More than one row for a key is treated as an error rather than returning the first.
		if (entries.size() > 1) {
			throw new RuntimeException(
					"Load by primary key returned multiple results.");
		}

		return entries.get(0);
	}

	public ArrayList<DatabaseModelEntry> loadEntries(SearchSet ss)
			throws SQLException {
		// Opens its own connection and closes it in finally; nothing is committed because this
		// only reads.
		Connection c = Database.getInstance().getConnection();

		try {
			return loadEntries(c, ss);
		} finally {
			Database.safeClose(c);
		}
	}

	public ArrayList<DatabaseModelEntry> loadEntries(Connection c, SearchSet ss)
			throws SQLException {
		ResultSet rs = null;

		try {
			ArrayList<String> fields = new ArrayList<String>();

			for (String column : databaseColumnsWithCompanions) {
				String identifier = String.format("%s.%s", tableName, column);
				// Each column is aliased to its quoted table.column text, for example
				// containers.name AS "containers.name", so fillInFromResultset can read it by
				// getColumnIdentifier.
				fields.add(identifier + " AS \"" + identifier + "\"");
			}

			SearchIterator si = ss.executeQuery(c,
					"SELECT " + SUtility.join(fields, ","));

			ArrayList<DatabaseModelEntry> entries = new ArrayList<DatabaseModelEntry>(
					1);

			// Rows are read until the iterator returns null, each becoming a new entry from
			// create().
			while ((rs = si.next()) != null) {
				DatabaseModelEntry entry = create();
				fillInFromResultset(rs, entry);
				entries.add(entry);
			}

			return entries;
		} finally {
			Database.safeClose(rs);
		}
	}

	public abstract DatabaseModelEntry create();

	public String getTableName() {
		return tableName;
	}

	/**
	 * Call to both insert and update.
	 */
	public void save(DatabaseModelEntry entry) throws SQLException {
		// Stored entries are skipped unless this entry itself is dirty; dirty children alone do
		// not trigger a save.
		if (!entry.isNew() && !entry.isDirtySpecific())
			return;

		Connection c = null;
		try {
			c = Database.getInstance().getConnection();
			save(c, entry);
			// Commits only after save returns; on failure the connection is closed without a
			// commit.
			c.commit();
		} finally {
			Database.safeClose(c);
		}
	}

	public void save(Connection c, DatabaseModelEntry entry)
			throws SQLException {
		if (!entry.isNew() && !entry.isDirtySpecific())
			return;

		// Captured before the insert, because setPk below changes what isNew reports.
		boolean wasNew = entry.isNew();

		SInsertStatement sst = getInsertStatement();

		if (!entry.isNew()) {
			// Stored entries use the statement's duplicate-update mode; their key column value is
			// included with the others.
			sst.setDuplicateUpdate(true);
		}

		try {
			sst.finalizeColumnsAndConnect(c);
			fillInInsertStatement(sst, entry);
			sst.insert();

			// -1 means no key was generated. An update that yields a different key and a new entry
			// that yields none are both errors; a new entry given key 42 gets pk 42 and stops
			// being new.
			long key = sst.getGeneratedKey();
			if (!wasNew && key != -1 && key != entry.getPk().asLong(-1)) {
				throw new AssertionError(
						"An update operation generated a new primary key: "
								+ key + " vs " + entry.getPk().asLong(-1) + ".");
			} else if (wasNew && key == -1) {
				throw new AssertionError(
						"An update operation did not generate a new primary key.");
			} else if (wasNew) {
				entry.setPk(new DBLong(key));
			}

		} finally {
			if (sst != null) {
				sst.close();
			}
		}

		// Reached only if the insert succeeded, and clears only this entry's flag, not its
		// children's.
		entry.setDirty(false);
	}

	public void remove(DatabaseModelEntry entry) throws SQLException {
		if (entry.isNew()) {
			throw new IllegalArgumentException(
					"Can't delete a new model entry.");
		}

		SearchSet ss = new SearchSet(tableName, getColumnIdentifier(0) + "="
				+ entry.getPk().asLong(-1));

		removeEntries(ss);

		// The key is reset so the entry reports isNew and a later save inserts it again.
		entry.setPk(new DBLong());
	}

	public void removeEntries(SearchSet ss) throws SQLException {
		Connection c = null;

		try {
			c = Database.getInstance().getConnection();
			removeEntries(c, ss);
			c.commit();
		} finally {
			Database.safeClose(c);
		}
	}

	public void removeEntries(Connection c, SearchSet ss) throws SQLException {
		// The DELETE text is logged at debug level before it runs.
		trace.debug("Executing " + ss.getQuery("DELETE"));
		PreparedStatement ps = ss.prepareStatement(c, "DELETE");

		try {
			ps.executeUpdate();
		} finally {
			Database.safeClose(ps);
		}
	}

	/**
	 * Remove all entries matching baseSet except those whose primary keys
	 * belong to entriesToKeep. Entries without a primary key are ignored.
	 * 
	 * @param c
	 *            The connection to the database, in the same transaction where
	 *            the remove will happen.
	 * @param baseSet
	 *            The base set defining entries which can be removed.
	 * @param entriesToKeep
	 *            The entries to exclude from removal.
	 */
	public void removeAllEntriesExcept(Connection c, SearchSet baseSet,
			Iterable<DatabaseModelEntry> entriesToKeep) throws SQLException {
		// Builds the key list from set keys only: keeping entries with keys 3, unset and 7 gives
		// "(3, 7)" and the clause "containers.containerid NOT IN (3, 7)". If no key is set, no
		// clause is added and every row in baseSet is deleted. baseSet itself is changed.
		String excludes = "(";

		boolean first = true;
		for (DatabaseModelEntry entry : entriesToKeep) {
			if (!entry.getPk().isSet())
				continue;

			if (!first)
				excludes += ", ";

			excludes += entry.getPk();
			first = false;
		}

		if (!first) {
			excludes += ")";
			baseSet.addHorizontalAndSet(getColumnIdentifier(0) + " NOT IN "
					+ excludes, (List) null);
		}

		removeEntries(c, baseSet);
	}

	public String toString() {
		return getClass().getName();
	}

	public void analyzeManipulators() {
		setters = new Method[getProperties().length];
		getters = new Method[getProperties().length];
		types = new Class[getProperties().length];

		for (int i = 0; i < getProperties().length; i++) {
			try {
				// The getter's return type fixes the property type, and the setter must take
				// exactly that type; a missing or inaccessible method fails construction with
				// IllegalArgumentException.
				getters[i] = targetClass.getMethod("get" + getProperties()[i]);
			} catch (SecurityException e) {
				throw new IllegalArgumentException("Could not access get"
						+ getProperties()[i]);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Could not find get"
						+ getProperties()[i]);
			}

			types[i] = getters[i].getReturnType();

			try {
				setters[i] = targetClass.getMethod(
						"set" + getProperties()[i], types[i]);
			} catch (SecurityException e) {
				throw new IllegalArgumentException("Could not access set"
						+ getProperties()[i] + "(" + types[i] + ")");
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Could not find set"
						+ getProperties()[i] + "(" + types[i] + ")");
			}
		}
	}

	public void fillInFromResultset(ResultSet rs, Object target)
			throws SQLException {
		// Each column is read by its table-qualified alias into the value class matching the
		// property type; any other type stops the fill with IllegalStateException.
		for (int i = 0; i < getProperties().length; i++) {
			String readFrom = getColumnIdentifier(i);
			Object value = null;

			if (types[i] == DBLong.class) {
				value = new DBLong(rs, readFrom);
			} else if (types[i] == DBInt.class) {
				value = new DBInt(rs, readFrom);
			} else if (types[i] == DBString.class) {
				value = new DBString(rs, readFrom);
			} else if (types[i] == DBDecimal.class) {
				value = new DBDecimal(rs, readFrom);
			} else if (types[i] == DBWeight.class) {
				value = new DBWeight(rs, readFrom);
			} else if (types[i] == DBBoolean.class) {
				value = new DBBoolean(rs, readFrom);
			} else if (types[i] == DBLength.class) {
				value = new DBLength(rs, readFrom);
			} else if (types[i] == DBMoney.class) {
				value = new DBMoney(rs, readFrom);
			} else if (types[i] == DBDate.class) {
				value = new DBDate(rs, readFrom);
			} else {
				throw new IllegalStateException(
						"Unsupported type for property "
								+ getProperties()[i]);
			}

			set(i, target, value);
		}
	}

	public void fillInInsertStatement(SInsertStatement sst, Object target)
			throws SQLException {
		// Every supported type goes to setDBType under its base column name; companion currency
		// columns get no separate value here.
		for (int i = 0; i < getProperties().length; i++) {
			Object value = get(i, target);

			if (types[i] == DBLong.class || types[i] == DBString.class
					|| types[i] == DBDecimal.class
					|| types[i] == DBWeight.class || types[i] == DBBoolean.class
					|| types[i] == DBInt.class || types[i] == DBLength.class
					|| types[i] == DBMoney.class || types[i] == DBDate.class) {
				sst.setDBType(getDatabaseColumns()[i], (DBType) value);
			} else {
				throw new IllegalStateException(
						"Unsupported type for property "
								+ getProperties()[i]);
			}
		}
	}

	public void set(int propertyIndex, Object target, Object value) {
		try {
			// Any reflection failure, including a wrong value type, is rethrown as AssertionError
			// naming the property.
			setters[propertyIndex].invoke(target, value);
		} catch (Exception e) {
			AssertionError ae = new AssertionError(
					"Unable to set data for property "
							+ getProperties()[propertyIndex] + " object.");
			ae.initCause(e);
			throw ae;
		}
	}

	public void set(String property, Object target, Object value) {
		String[] properties = getProperties();

		for (int i = 0; i < getProperties().length; i++) {
			// Property names match without regard to case; an unknown name throws
			// IllegalArgumentException.
			if (properties[i].equalsIgnoreCase(property)) {
				set(i, target, value);
				return;
			}
		}

		throw new IllegalArgumentException("No such property.");
	}

	public void setAttr(String property, Object target, Object value) {
		try {
			// Unlike get and set, this looks for a declared field by its exact, case-sensitive
			// name, walking up the superclass chain and skipping lookup failures. A missing field
			// raises NoSuchFieldError, which is an Error and so escapes the catch below unwrapped.
			Class clz = target.getClass();
			Field field = null;

			while (clz != null && field == null) {
				try {
					field = clz.getDeclaredField(property);
				} catch (Exception e) {
				}
				clz = clz.getSuperclass();
			}

			if (field == null)
				throw new NoSuchFieldError(property);

			// Accessibility is switched on only for the write and switched back only if this
			// method changed it.
			boolean wasAccessible = field.isAccessible();
			if (!wasAccessible)
				field.setAccessible(true);

			field.set(target, value);

			if (!wasAccessible)
				field.setAccessible(false);
		} catch (Exception e) {
			// Other reflection failures are rethrown as IllegalArgumentException with the cause
			// attached.
			IllegalArgumentException ie = new IllegalArgumentException(
					"Unable to set the property.");
			ie.initCause(e);
			throw ie;
		}
	}

	public Object get(String property, Object target) {
		String[] properties = getProperties();

		for (int i = 0; i < getProperties().length; i++) {
			if (properties[i].equalsIgnoreCase(property)) {
				return get(i, target);
			}
		}

		throw new IllegalArgumentException("No such property.");
	}

	public Object get(int propertyIndex, Object target) {
		try {
			// Any reflection failure is rethrown as AssertionError naming the property.
			return getters[propertyIndex].invoke(target);
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Unable to get "
					+ "object data for property "
					+ getProperties()[propertyIndex] + ".");
			ae.initCause(e);
			throw ae;
		}
	}
}
