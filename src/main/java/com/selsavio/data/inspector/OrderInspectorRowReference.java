/*
 * Inspector row for one of the order's numbered references, with the reference contents from the
 * preferences offered as drop-down choices.
 */
package com.selsavio.data.inspector;

import com.selsavio.config.Preferences;
import com.selsavio.data.OrderInspectorRow;
import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;

/**
 * One of the order's reference fields. The index is zero-based and shown one-based, so index 0
 * is "Reference 1". When the order has no reference of its own, the display shows the default
 * from the preferences.
 */
public class OrderInspectorRowReference extends OrderInspectorRow {

	private final int number;

	/**
	 * @param number
	 *            the zero-based reference index, 0 or 1
	 */
	public OrderInspectorRowReference(final int number) {
		this.number = number;
	}

	@Override
	public Object getValue() {
		// No order gives an empty string, and an order without this reference gives the not-set
		// marker.
		if(getOrder() == null) return "";
		if(!isSet()) return VALUE_NOT_SET;
		return getOrder().getReference(number);
	}

	/**
	 * An unset reference shows the preference default in angle brackets, e.g. "<Order Number>",
	 * or "<not set>" when the default is None.
	 */
	@Override
	public Object getDisplayValue() {
		if(getOrder() == null) return "";
		if(isSet()) return getValue();
		final DBString referenceDefault = getOrder().getReferenceDefault(number);
		// An empty default and the NONE choice both mean there is no default, so no brackets are
		// shown.
		if(referenceDefault.isEmpty()
				|| referenceDefault.equals(Preferences.ReferenceDefaultContent.NONE.toString())) {
			return VALUE_NOT_SET;
		}
		// The angle brackets mark the text as a default that applies, not a value stored on the
		// order.
		return "<" + referenceDefault + ">";
	}

	@Override
	public boolean isSet() {
		if(getOrder() == null) return false;
		// An empty reference counts as unset.
		return !getOrder().getReference(number).isEmpty();
	}

	@Override
	public Class getValueClass() {
		return DBString.class;
	}

	@Override
	public String getName() {
		// Index 1 is named "Reference 2".
		return "Reference " + (number + 1);
	}

	@Override
	public boolean isEditableSpecific() {
		return true;
	}

	/**
	 * The choices are the reference contents the order expands when the reference is read, so
	 * picking "Order Number" puts the order number into the reference. Any other text is kept
	 * literally.
	 */
	@Override
	public String[] getDropDownChoices() {
		return SUtility.toString(Preferences.ReferenceDefaultContent.values());
	}

	@Override
	public void setValue(final Object value) {
		// Without an order the edit is dropped.
		if(getOrder() == null) return;
		// Null or empty removes the reference, so the default applies again.
		getOrder().setReference(number, value == null ? new DBString() : (DBString)value);
	}

	@Override
	public boolean equals(Object obj) {
		if(!super.equals(obj)) return false;
		// Beyond super.equals, reference rows are equal only when their indexes match.
		return this.number == ((OrderInspectorRowReference)obj).number;
	}

	@Override
	public String getToolTip() {
		return "The reference " + (number + 1) + " printed on the shipping label";
	}
}
