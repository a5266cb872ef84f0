/*
 * Label module that also prepares secondary label data from an order.
 */
package com.selsavio.plugins;

import com.selsavio.orders.Order;

public abstract class SecondaryLabelModule extends LabelModule {
	public abstract boolean prepareSecondaryLabelData(Order order);
}
