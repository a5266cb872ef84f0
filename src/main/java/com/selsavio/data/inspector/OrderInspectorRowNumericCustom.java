/*
 * Inspector row that reads and writes one of the order's custom fields by index.
 */
package com.selsavio.data.inspector;

import com.selsavio.data.OrderInspectorRow;
import com.selsavio.util.DBString;

/**
 * One of the order's numbered custom fields. The index is zero-based and shown one-based, so
 * index 0 is "Custom Field 1", as in the order table columns.
 */
public class OrderInspectorRowNumericCustom extends OrderInspectorRow {

	private final int number;

	/**
	 * @param number
	 *            the zero-based custom field index
	 */
	public OrderInspectorRowNumericCustom(final int number) {
		this.number = number;
	}

	@Override
	public Object getValue() {
		// Without an order the row shows an empty string rather than the not-set marker.
		if(getOrder() == null) return "";
		if(!isSet()) return VALUE_NOT_SET;
		// Returns the order's field itself, a DBString as getValueClass states.
		return getOrder().getNumericCustomField(number);
	}

	@Override
	public boolean isSet() {
		if(getOrder() == null) return false;
		// An empty custom field counts as unset.
		return !getOrder().getNumericCustomField(number).isEmpty();
	}

	@Override
	public Class getValueClass() {
		return DBString.class;
	}

	@Override
	public String getName() {
		// Index 2 is named "Custom Field 3".
		return "Custom Field " + (number + 1);
	}

	@Override
	public boolean isEditableSpecific() {
		return true;
	}

	@Override
	public void setValue(final Object value) {
		// Without an order the edit is dropped.
		if(getOrder() == null) return;
		// Null or empty removes the field.
		getOrder().setNumericCustomField(number, value == null ? new DBString() : (DBString)value);
	}

	@Override
	public boolean equals(Object obj) {
		if(!super.equals(obj)) return false;
		// Beyond super.equals, custom field rows are equal only when their indexes match.
		return this.number == ((OrderInspectorRowNumericCustom)obj).number;
	}

	@Override
	public String getToolTip() {
		return "Custom field " + (number + 1) + " for your records";
	}
}
