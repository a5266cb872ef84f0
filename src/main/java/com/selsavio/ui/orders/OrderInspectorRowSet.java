/*
 * Holds two fixed lists of order inspector rows, built fresh for each instance. rows is the full
 * set shown by the inspector, and defaultRows is a shorter set. OrderInspectorModel creates one
 * instance per selected order and picks rows from it by position. It also reads the row names of
 * both lists to offer the available and default view types.
 */
package com.selsavio.ui.orders;

import com.selsavio.data.OrderInspectorRow;
import com.selsavio.data.OrderInspectorRows.*;
import com.selsavio.data.inspector.OrderInspectorRowNumericCustom;
import com.selsavio.data.inspector.OrderInspectorRowReference;
import com.selsavio.orders.Order;

public class OrderInspectorRowSet
{
	/**
	 * The section rows here get empty child arrays, because only the names of these rows are read,
	 * to build the default view types.
	 */
	OrderInspectorRow[] defaultRows = {
	    new OrderInspectorRowPrimaryID(),
	    new OrderInspectorRowNumericID(),
	    new OrderInspectorRowSection("Charges", new OrderInspectorRow[0]),
	    new OrderInspectorRowAddress(0),
	    new OrderInspectorRowShipOptionsSection("Shipping",
	        new OrderInspectorRow[0]),
	    new OrderInspectorRowMessage(),
	    new OrderInspectorRowCustomTermsAndConditions(),
	    new OrderInspectorRowBoxesHeader(),
	    new OrderInspectorRowItemsHeader()
	    };

	/**
	 * The model picks each group's row by index in this array, so adding, removing or moving an
	 * entry changes the group order and which row kind each index means. Section rows carry their
	 * children, some of which are built from Order field descriptions. The address row appears
	 * three times, with indexes 0 to 2.
	 */
	public OrderInspectorRow[] rows = {
	    new OrderInspectorRowPrimaryID(),
	    new OrderInspectorRowNumericID(),
	    new OrderInspectorRowOrderDate(),
	    new OrderInspectorRowImportDate(),
	    new OrderInspectorRowSection("Charges", new OrderInspectorRow[] {
	        new OrderInspectorRowImportedSubTotal(),
	        new OrderInspectorRowImportedShippingAndHandling(),
	        new OrderInspectorRowImportedTax(),
	        new OrderInspectorRowImportedTotal(),
	        new OrderInspectorRowSubTotal(),
	        new OrderInspectorRowShippingAndHandling(),
	        new OrderInspectorRowTax(),
	        new OrderInspectorRowTotal() }),
	    new OrderInspectorRowAddress(0),
	    new OrderInspectorRowAddress(1),
	    new OrderInspectorRowAddress(2),
	    new OrderInspectorRowShipOptionsSection("Shipping",
	        new OrderInspectorRow[] { new OrderInspectorRowShipVia(),
	            new OrderInspectorRowShipType(),
	            new OrderInspectorRowReadyToShip(),
	            new OrderInspectorRowShipDate(),
	            Order.getEffectiveFutureShipTimeFieldDescription()
	                .inspectorRow(),
	            new OrderInspectorRowActualShipCost(),
	            Order.getGiftFieldDescription().inspectorRow() }),
	    new OrderInspectorRowMessage(),
	    new OrderInspectorRowCustomTermsAndConditions(),
	    new OrderInspectorRowSection("Custom Values",
	        new OrderInspectorRow[] { new OrderInspectorRowCustomerNo(),
	            new OrderInspectorRowPoNo(),
	            Order.getInvoiceNumberFieldDescription().inspectorRow(),
	            new OrderInspectorRowPayment(),
	            new OrderInspectorRowReference(0),
	            new OrderInspectorRowReference(1),
	            new OrderInspectorRowNumericCustom(0),
	            new OrderInspectorRowNumericCustom(1),
	            new OrderInspectorRowNumericCustom(2),
	            new OrderInspectorRowNumericCustom(3),
	            new OrderInspectorRowNumericCustom(4) }
	        ),
	    new OrderInspectorRowBoxesHeader(), new OrderInspectorRowItemsHeader()
	    };
}
