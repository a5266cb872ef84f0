/*
 * Adds typed views over the raw ship-option values kept by the base class. Delivery confirmation
 * is stored as the enum's own code and COD acceptable payment as the enum's ordinal; the getters
 * map those numbers back and throw InvalidOrderData on unknown values. The constructor sets the
 * defaults: no COD, personal check or money order, no shipping-cost add-on, an empty amount, no
 * shipper release, confirmation not set and an empty description.
 */
package com.selsavio.orders;

import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

public class OrderBoxShipOptions extends OrderBoxShipOptionsBase {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Delivery confirmation types; the codes are the values stored for a box.
	 */
	public enum DeliveryConfirmationType {
		NOT_SET(-1, "<not set>"),
		DISABLED(0, "None"),
		NO_SIGNATURE_REQUIRED(1, "No Signature Required"),
		SIGNATURE_REQUIRED(2, "Signature Required"),
		ADULT_SIGNATURE_REQUIRED(3, "Adult Signature Required");
		
		/**
		 * Stored code for the type. NOT_SET uses -1, so an empty stored value read with default -1
		 * maps to NOT_SET.
		 */
		Integer code;
		String desc;
		DeliveryConfirmationType(Integer code, String desc) {
			this.code = code;
			this.desc = desc;
		}
		
		public String toString() { return desc; };
		public boolean isNoSignatureRequired() { return NO_SIGNATURE_REQUIRED.equals(this); }
		public boolean isSignatureRequired() { return SIGNATURE_REQUIRED.equals(this); }
		public boolean isNotSet() { return NOT_SET.equals(this); }
		/**
		 * Returns display descriptions, not enum constants, in declaration order and without
		 * NOT_SET.
		 */
		public static String[] valuesExcludingNotSet() { 
			return new String[] { 
				DISABLED.desc,
				NO_SIGNATURE_REQUIRED.desc,
				SIGNATURE_REQUIRED.desc,
				ADULT_SIGNATURE_REQUIRED.desc
			};
		}
		/**
		 * Returns null when no code matches, unlike getConfirmationType, which throws.
		 */
		public static DeliveryConfirmationType getByCode(Integer value) {
			for (DeliveryConfirmationType t : values()) {
				if (t.code.equals(value)) {
					return t;
				}
			}
			return null;
		}
		public Integer getCode() {
			return code;
		}
		
		/**
		 * True for the three signature options; false for NOT_SET and DISABLED.
		 */
		public boolean isAnyDeliveryConfirmation() {
			return !NOT_SET.equals(this) && !DISABLED.equals(this);
		}	
	}
	
	public enum CodAcceptablePayment {
		CASH ("Cash (Canada Only)"),
		CASHIERS_CHECK_MONEY_ORDER ("Money Order"),
		PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER ("Personal Check / Money Order");
		
		String desc;
		CodAcceptablePayment(String desc) {
			this.desc = desc;
		}
		
		public String toString() { return desc; };
	}
	
	public OrderBoxShipOptions() {
		super();
		this.setCod(false);
		this.setCodAcceptablePayment(CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER);
		this.setCodAddShippingCost(false);
		this.setCodAmount(new DBMoney());
		this.setShipperRelease(new DBBoolean(false));
		this.setConfirmationType(DeliveryConfirmationType.NOT_SET);
		this.setGeneralDescription(new DBString());
	}

	public boolean isCod() {
		return getCod().asBoolean(false);
	}

	public void setCod(boolean cod) {
		setCod(new DBBoolean(cod));
	}
	
	public boolean isCodAddShippingCost() {
		return getCodAddShippingCost().asBoolean(false);
	}
	
	public void setCodAddShippingCost(boolean cod_add_shipping_cost) {
		setCodAddShippingCost(new DBBoolean(cod_add_shipping_cost));
	}

	public CodAcceptablePayment getCodAcceptablePayment() {
		// An empty value reads as 0 and so becomes CASH. The cases follow declaration order, so
		// reordering the enum changes what stored numbers mean. For example,
		// PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER has ordinal 2, is saved as 2 and comes back
		// through case 2.
		int ap = getCodAcceptablePaymentOrdinal().asInt(0);
		switch(ap) {
		case 0: return CodAcceptablePayment.CASH;
		case 1: return CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER;
		case 2: return CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER;
		default: throw new InvalidOrderData("Unknown cod acceptable payment type: "+ap+".");
		}
	}
	
	public void setCodAcceptablePayment(CodAcceptablePayment codAcceptablePayment) {
		setCodAcceptablePaymentOrdinal(new DBInt(codAcceptablePayment.ordinal()));
	}
	
	public DeliveryConfirmationType getConfirmationType() {
		DBInt ct = getConfirmationTypeCode();
		int ap = ct.asInt(-1);
		for (DeliveryConfirmationType dt : DeliveryConfirmationType.values()) {
			// The Integer code is unboxed and compared numerically with the int; for example, a
			// stored 2 returns SIGNATURE_REQUIRED.
			if (dt.code == ap) {
				return dt;
			}
		}
		throw new InvalidOrderData("Unknown delivery confirmation type (#"+ap+").");
	}
	
	public void setConfirmationType(DeliveryConfirmationType confirmationType) {
		setConfirmationTypeCode(new DBInt(confirmationType.getCode()));
	}
	
	public String toString() {
		return String.format(
				"COD: %b CO: %b AMT: %s SR: %b CONF: %s ",
				getCod(), getCodAcceptablePayment(), getCodAddShippingCost(),
				getCodAmount().toString(), getShipperRelease(), getConfirmationType() );
	}
}
