/*
 * Compares its id with each order's getId.
 */
package com.selsavio.data.criteria;

import com.selsavio.orders.Order;

/**
 * Matches the order with the given ID. Importers that can query their source directly (such as
 * OdbcMapParser) read the id to narrow the query instead.
 */
public class OrderIdCriterion extends Criteria<Order>
{
	/** The ID of the wanted order, as the user typed it. */
	public final String id;

	public OrderIdCriterion(String id) {
		this.id = id;
	}

	public boolean matches(Order order) {
		// The match is exact and case-sensitive; a null id or a null order never matches.
		return order != null && id != null && id.equals(order.getId());
	}
}
