/*
 * Exception for a failed address check, carrying two independent flags: an address-line-1 mismatch
 * and a general address mismatch. Every setter returns this, so a flag can be set inside the
 * throw, e.g. throw new OrderAddressVerifyError(msg).setAddressDontMatchError().
 */
package com.selsavio.plugins;

public class OrderAddressVerifyError extends Exception {

	private boolean isAddress1DontMatchError = false;
	private boolean isAddressDontMatchError = false;

	public OrderAddressVerifyError(String string) {
		super(string);
	}

	public boolean isAddress1DontMatchError() {
		return isAddress1DontMatchError;
	}

	/**
	 * The no-argument setters only ever set their flag to true.
	 */
	public OrderAddressVerifyError setAddress1DontMatchError() {
		setAddress1DontMatchError(true);
		return this;
	}

	public OrderAddressVerifyError setAddress1DontMatchError(boolean address1DontMatchError) {
		isAddress1DontMatchError = address1DontMatchError;
		return this;
	}

	public boolean isAddressDontMatchError() {
		return isAddressDontMatchError;
	}

	public OrderAddressVerifyError setAddressDontMatchError(boolean addressDontMatchError) {
		isAddressDontMatchError = addressDontMatchError;
		return this;
	}

	public OrderAddressVerifyError setAddressDontMatchError() {
		return setAddressDontMatchError(true);
	}
}
