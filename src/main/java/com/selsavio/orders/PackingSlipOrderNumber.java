/*
 * Defines named options, each backed by an Order field description that supplies its display name,
 * paired with a fixed code string, and reads that field from an order as text.
 */
package com.selsavio.orders;

import com.selsavio.data.FieldDescription;
import com.selsavio.util.Option;
import com.selsavio.util.OptionList;

public class PackingSlipOrderNumber extends Option {
	/**
	 * Declared before the constants so the list exists when their constructors add themselves; any
	 * later instance also joins it.
	 */
	public static OptionList all = new OptionList();
	
	public static PackingSlipOrderNumber PRIMARY_ID = new PackingSlipOrderNumber(
			Order.getPrimaryIdFieldDescription(),
			"PRIMARY_ID"
		);
	public static PackingSlipOrderNumber ORDER_NUMBER = new PackingSlipOrderNumber(
			Order.getOrderNumberStringFieldDescription(),
			"ORDER_NUMBER"
		);
	public static PackingSlipOrderNumber PO_NUMBER = new PackingSlipOrderNumber(
			Order.getPoNumberFieldDescription(),
			"PO_NUMBER"
		);
	public static PackingSlipOrderNumber REFERENCE_1 = new PackingSlipOrderNumber(
			Order.getReference1FieldDescription(),
			"REFERENCE_1"
		);
	public static PackingSlipOrderNumber REFERENCE_2 = new PackingSlipOrderNumber(
			Order.getReference2FieldDescription(),
			"REFERENCE_2"
		);	
	
	private FieldDescription fieldDescription;;
	
	public PackingSlipOrderNumber(FieldDescription fieldDescription, String code) {
		super(fieldDescription.getDisplayName(), code);
		this.fieldDescription = fieldDescription;
		all.add(this);
	}
	
	public String getValueFor(Order o) {
		// String.valueOf turns a null field value into the text null.
		return String.valueOf(fieldDescription.getAccessor().getValue(o));
	}
}
