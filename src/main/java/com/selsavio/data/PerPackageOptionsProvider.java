package com.selsavio.data;

import com.selsavio.orders.OrderBox;

import java.util.List;

/**
 * Callback that provides additional per-package options, to be shown in an order inspector
 */
public interface PerPackageOptionsProvider
{
	/**
	 * @param o The box to provide rows for
	 * @return A list with the rows that need to be shown
	 * @see PerPackageOptionProviders
	 */
	public List<OrderInspectorBoxRow> getPerPackageOptionsFor(OrderBox o);
}
