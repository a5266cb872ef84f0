package com.selsavio.data;

import com.selsavio.orders.Order;
import com.selsavio.orders.SearchSet;

/**
 * Abstract implementation of a table value. Defines basic methods that make it easy to implement.
 */
public abstract class OrderTableColumnValue implements SemiAbstractTableColumn
{
	public abstract Object getValueFrom(Order o);

	/**
	 * This is a text representation of the value
	 */
	public String getCsvValueFrom(Order o)
	{
		Object value = getValueFrom(o);
		
		// A null value becomes an empty CSV cell.
		return (value != null) ? value.toString() : "";
	}

	/**
	 * @return The database expression behind this column, used for sorting,
	 * 				or null if there is none.
	 */
	public String getDatabaseExpression()
	{
		return null;
	}
	
	/**
	 * By default, sorts based on the DB expression, if there is one.
	 */
	public void applySort(SearchSet base)
	{
		String dbE = getDatabaseExpression();
		// Without a database expression the column cannot sort, and the existing order is left as
		// is.
		if( dbE == null )
			return;
		// Appends without clearing, so sort keys added earlier keep priority over this one.
		base.addOrderBy(dbE);
	}

	/**
	 * @return the unit of the column.
	 * For time, this would be something like 'seconds'
	 */
	public String getColumnUnit() { return null; }

}
