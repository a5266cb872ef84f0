/*
 * Base for product table columns. Subclasses supply the reads from the table and from the data,
 * plus the write of an edit. They inherit CSV text, a default width of 100, no sorting and no
 * unit.
 */
package com.selsavio.data;

import java.sql.SQLException;
import java.util.Comparator;

/**
 * A column of the products table (ItemDataTable). Rows are part codes, and values are read from
 * and written to the ItemPartData stored for each code.
 */
public abstract class ProductTableColumn implements SemiAbstractTableColumn
{
	/**
	 * @return The value shown in the given row of the table.
	 */
	public abstract Object getValueFrom(ItemDataTable owner, int row) throws SQLException;

	/**
	 * @return The value of this column for the given product data.
	 */
	public abstract Object getValueFrom(ItemPartData data) throws SQLException;

	/**
	 * Stores a value edited in the given row of the table.
	 */
	public abstract void setValueAt(Object value, ItemDataTable owner, int row) throws SQLException;

	/**
	 * This is a text representation of the value, used for CSV export.
	 */
	public String getCsvValueFrom(ItemPartData data) throws SQLException
	{
		// This goes through the data overload rather than the table one, so CSV export needs no
		// table row.
		Object value = getValueFrom(data);

		// A null value becomes an empty CSV cell.
		return (value != null) ? value.toString() : "";
	}

	/**
	 * @return The width of the column when it is first shown.
	 */
	public int getDefaultWidth()
	{
		return 100;
	}

	/**
	 * @return The comparator that sorts the part codes by this column, or null if the column
	 * 			cannot be sorted.
	 */
	public Comparator<String> getComparator()
	{
		// A column can be sorted only when a subclass overrides this.
		return null;
	}

	/**
	 * Product columns have no unit by default.
	 */
	public String getColumnUnit()
	{
		return null;
	}
}
