/*
 * jMock expectations requiring at least one call each to an order's effective order number,
 * answered with 5, and to its shipping address, answered with the supplied address object.
 */
package com.selsavio.tablestorage;

import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.util.DBLong;

import org.jmock.Expectations;

class CustomMapOrderExpectations extends Expectations {

	final Order order;
	final OrderAddress address;
	final CustomMapCSVExporterTest test;

	CustomMapOrderExpectations(CustomMapCSVExporterTest test, final Order order, final OrderAddress address) {
		this.test = test;
		this.order = order;
		this.address = address;

		atLeast(1).of(order).getOrderNumberEffective();
		will(returnValue(new DBLong(5L)));
		
		atLeast(1).of(order).getShippingAddress();
		will(returnValue(address));
	}
}
