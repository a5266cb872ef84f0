/*
 * Inspector row for a box's insurance type, edited through a read-only drop-down of the available
 * types.
 */
package com.selsavio.data.inspector;

import com.selsavio.data.OrderInspectorBoxRow;
import com.selsavio.util.DBString;

import java.util.List;

/**
 * The insurance type of a box, chosen from every type available to it: those of the shipping
 * module and those of the third-party insurance providers. The row shows the effective type, which
 * falls back to the first available type when none is chosen or the chosen one is no longer
 * offered.
 */
public class OrderInspectorBoxRowUniversalInsuranceType extends OrderInspectorBoxRow {

	/**
	 * Key that names the underlying field this row edits.
	 */
	@Override
	public String getNature() {
		return "OrderBox.insuranceType";
	}

	@Override
	public String getName() {
		return "Insurance Type";
	}

	@Override
	public Object getValue() {
		// The editor gets an empty string when no type applies, while the display shows the
		// not-set marker.
		return getBox().getEffectiveInsuranceType().toString("");
	}

	@Override
	public Object getDisplayValue() {
		return getBox().getEffectiveInsuranceType().toString(VALUE_NOT_SET);
	}

	@Override
	public Class getValueClass() {
		return String.class;
	}

	/**
	 * Editable only while at least one insurance type is available.
	 */
	@Override
	public boolean isEditableSpecific() {
		// With no types to choose from, the drop-down would be empty, so editing is turned off.
		return !getBox().getAvailableInsuranceTypes().isEmpty();
	}

	@Override
	public boolean isSet() {
		return getBox().getEffectiveInsuranceType().isNotEmpty();
	}

	@Override
	public String[] getDropDownChoices() {
		final List<String> available = getBox().getAvailableInsuranceTypes();
		// The choices are the available types in the order the box returns them.
		return available.toArray(new String[available.size()]);
	}

	@Override
	public boolean isReadOnlyDropDown() {
		// Read-only, so only a listed type can be chosen, never typed in.
		return true;
	}

	@Override
	public void setValue(final Object value) {
		// An empty or null choice (the "<not set>" entry) removes the explicit type.
		getBox().setInsuranceType(new DBString((String)value, true));
	}

	@Override
	public String getToolTip() {
		return "The type of insurance to use for this box";
	}
}
