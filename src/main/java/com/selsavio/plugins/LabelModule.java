package com.selsavio.plugins;

import com.selsavio.orders.Order;

/**
 * Plugin that turns an order into label bytes. Each subclass decides the format, the meaning of
 * labelOption, and what counts as verified.
 */
public abstract class LabelModule extends Plugin {

	public abstract String getLabelTypeIdentifier();

	/**
	 * Returns a byte array which contains the label data for an order.
	 * 
	 * @param o
	 *            The order that the label should be made for.
	 * @param labelOption
	 *            An int for the type of label that is supposed to be made.
	 * @return The label data
	 * @exception IncompleteDataException
	 *                Thrown when data needed for the label is missing.
	 */
	public abstract byte[] makeLabel(Order o, int labelOption) throws IncompleteDataException;

	/**
	 * Verifies that this order can be shipped using the service. This method will throw a
	 * ShippingModuleGeneralImpossibilityException if the order can't be shipped.
	 * 
	 * @param o
	 *            The order to be verified
	 * @return Whether the order passed verification
	 * @throws ShippingModuleGeneralImpossibilityException
	 */
	public abstract boolean verifyAndMakeWarnings(Order o)
			throws ShippingModuleGeneralImpossibilityException;

}
