/*
 * Inspector row for a box's insured amount, backed by the box's DBMoney value.
 */
package com.selsavio.data.inspector;

import com.selsavio.data.OrderInspectorBoxRow;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

/**
 * The amount a box is insured for. Editing reads and writes the box's own value; when none is
 * set, the display shows the value the insurance provider or shipping module suggests.
 */
public class OrderInspectorBoxRowInsuranceValue extends OrderInspectorBoxRow {

	/**
	 * Key that names the underlying field this row edits.
	 */
	@Override
	public String getNature() {
		return "OrderBox.insuredValue";
	}

	@Override
	public String getName() {
		return "Insurance Value";
	}

	/**
	 * The box's own value when set; otherwise the suggested value, or "<not set>" when nothing is
	 * suggested.
	 */
	@Override
	public Object getDisplayValue() {
		// A box's own amount always wins over a suggested one.
		if(isSet()) return getBox().getInsuredValue().toString();
		final DBString indicator = getBox().getInsuranceValueIndicator();
		return indicator.isNotEmpty() ? indicator.toString() : VALUE_NOT_SET;
	}

	@Override
	public Object getValue() {
		return getBox().getInsuredValue();
	}

	@Override
	public Class getValueClass() {
		return DBMoney.class;
	}

	@Override
	public boolean isEditableSpecific() {
		return true;
	}

	@Override
	public boolean isSet() {
		// Set means the box has its own amount; a suggested value alone does not count.
		return getBox().getInsuredValue().isSet();
	}

	@Override
	public void setValue(final Object value) {
		// Null clears the value by storing an unset amount.
		getBox().setInsuredValue(value == null ? new DBMoney() : (DBMoney)value);
	}

	@Override
	public String getToolTip() {
		return "The value this box is insured for";
	}
}
