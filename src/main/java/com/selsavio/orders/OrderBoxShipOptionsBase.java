/*
 * Holds the raw ship-option values of a box as DB wrapper types, with setters that call set()
 * before assigning. Its constructor leaves the fields null and OrderBoxShipOptions fills them,
 * which is why clone builds an OrderBoxShipOptions and then overwrites each value.
 */
package com.selsavio.orders;

import com.selsavio.data.FieldDescription;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

public abstract class OrderBoxShipOptionsBase extends OrderBoxDatabaseModelEntry {
	private DBBoolean cod;
	private DBBoolean codAddShippingCost;
	private DBInt codAcceptablePayment;
	private DBMoney codAmount;
	/**
	 * Kept as a primitive: the setter collapses the DBBoolean with asBoolean(false), and the
	 * getter wraps the value in a new DBBoolean on each call.
	 */
	private boolean shipperRelease;
	private DBInt confirmationType;
	private DBString generalDescription;

	public OrderBoxShipOptionsBase() {
		super(OrderBoxShipOptionsPeer.getInstance());
	}
	
	@Override
	public Object clone() {
		OrderBoxShipOptions copy = new OrderBoxShipOptions();
		// The cod, payment, add-shipping-cost and confirmation wrappers are shared with the copy,
		// while the amount and description are cloned.
		copy.setCod(cod);
		copy.setCodAcceptablePaymentOrdinal( codAcceptablePayment );
		copy.setCodAddShippingCost(codAddShippingCost);
		copy.setCodAmount( (DBMoney)getCodAmount().clone() );
		copy.setShipperRelease(getShipperRelease());
		copy.setConfirmationTypeCode(confirmationType);
		copy.setGeneralDescription( (DBString)getGeneralDescription().clone() );
		return copy;
	}
	
	@Override
	public boolean equals(Object o) {
		// The other object must be an OrderBoxShipOptions, and all seven values are compared
		// through their getters. Shipper release is compared as freshly built DBBooleans.
		if ( !( o instanceof OrderBoxShipOptions) )
			return false;
		OrderBoxShipOptions other = (OrderBoxShipOptions)o;
		return
			other.getCod().equals(getCod()) &&
			other.getCodAcceptablePaymentOrdinal().equals(getCodAcceptablePaymentOrdinal()) &&
			other.getCodAddShippingCost().equals(getCodAddShippingCost()) &&
			other.getCodAmount().equals(getCodAmount()) &&
			other.getShipperRelease().equals(getShipperRelease()) &&
			other.getConfirmationTypeCode().equals(getConfirmationTypeCode()) &&
			other.getGeneralDescription().equals(getGeneralDescription());
	}
	
	public void setCod(DBBoolean cod) {
		set();
		this.cod = cod;
	}
	public void setCodAddShippingCost(DBBoolean cod_add_shipping_cost) {
		set();
		this.codAddShippingCost = cod_add_shipping_cost;
	}
	public DBMoney getCodAmount() {
		return codAmount;
	}
	public void setCodAmount(DBMoney codAmount) {
		set();
		this.codAmount = codAmount;
	}
	public DBBoolean getShipperRelease() {
		return new DBBoolean(shipperRelease);
	}
	public void setShipperRelease(DBBoolean shipper_release) {
		set();
		this.shipperRelease = shipper_release.asBoolean(false);
	}

	public DBString getGeneralDescription() {
		return generalDescription;
	}

	public void setGeneralDescription(DBString generalDescription) {
		// Null is rejected before set(), so a null description leaves the entry untouched.
		if(generalDescription == null)
			throw new NullPointerException();
		set();
		this.generalDescription = generalDescription;
	}
	
	/**
	 * Shared by all instances; it describes the generalDescription property under the display name
	 * Description for field editors.
	 */
	public static final FieldDescription generalDescriptionFieldDescription =
		new FieldDescription().setDisplayName("Description").setProperty("generalDescription", DBString.class);

	public DBBoolean getCod() {
		return cod;
	}

	public DBBoolean getCodAddShippingCost() {
		return codAddShippingCost;
	}

	public void setCodAcceptablePaymentOrdinal(DBInt codAcceptablePayment) {
		set();
		this.codAcceptablePayment = codAcceptablePayment;
	}
	public DBInt getCodAcceptablePaymentOrdinal() {
		return codAcceptablePayment;
	}
	
	public void setConfirmationTypeCode(DBInt confirmationType) {
		set();
		this.confirmationType = confirmationType;
	}
	public DBInt getConfirmationTypeCode() {
		return confirmationType;
	}
}
