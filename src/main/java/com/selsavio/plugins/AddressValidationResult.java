/*
 * Holds one address check's outcome: optional ZIP correction and verification error.
 */
package com.selsavio.plugins;

public class AddressValidationResult {
	public boolean hasCorrection = false;
	public ZipCorrection zipCorrection = null;
	public OrderAddressVerifyError verifyError;

}
