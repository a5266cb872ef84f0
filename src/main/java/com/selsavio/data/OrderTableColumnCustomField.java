/*
 * Shows one numeric custom field of an order as a read-only text column, labelled with a one-based
 * number, so fieldNumber 0 appears as "Custom Field 1".
 */
package com.selsavio.data;

import com.selsavio.orders.Order;
import com.selsavio.orders.SearchSet;

/**
 * A table column that shows a custom field assigned to an order
 * 
 */
class OrderTableColumnCustomField extends OrderTableColumnValue
{
	private int fieldNumber = 0;

	public OrderTableColumnCustomField(int fieldNumber)
	{
		this.fieldNumber = fieldNumber;
	}

	public Object getValueFrom(Order o)
	{
		return o.getNumericCustomField(fieldNumber).toString();
	}

	public Class getColumnClass()
	{
		return String.class;
	}

	public String getColumnName()
	{
		return "Custom Field " + (this.fieldNumber + 1);
	}

	public boolean isEditable()
	{
		return false;
	}

	public void applySort(SearchSet base)
	{
		// Clears any earlier ordering, then sorts by a subquery on custom_fields that matches the
		// order's trueid and the name SO_NUMERIC_ followed by the zero-based field number, for
		// example SO_NUMERIC_0 for "Custom Field 1".
		base.clearOrderBy();
		base
				.addOrderBy("(SELECT value FROM custom_fields cf WHERE orders.trueid = cf.trueid AND name='SO_NUMERIC_"
						+ this.fieldNumber + "')");
	}

}
