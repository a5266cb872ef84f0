/*
 * Maps the box_options table to OrderBoxShipOptions through one lazily created shared peer. The
 * constructor pairs columns with property names by position, loadBoxShipOptions returns matching
 * rows as a typed array, and removeShipOptionsInBoxExcept limits the inherited removal to one
 * trueid and box number.
 */
package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderBoxShipOptionsPeer extends DatabaseModelEntryPeer {
	private OrderBoxShipOptionsPeer() {
		// The two arrays pair by index. Keep trueid at index 1 and boxnumber at index 2, because
		// removeShipOptionsInBoxExcept reads those columns by position.
		super(
			"box_options",
			new String[] { "internalid", "trueid", "boxnumber", "cod", "cod_co", "cod_add_sh", "cod_amount", "shipper_release", "confirmation_type", "general_description" },
			new String[] { "Pk", "trueid", "boxNumber", "cod", "codAcceptablePaymentOrdinal", "codAddShippingCost", "codAmount", "shipperRelease", "confirmationTypeCode", "generalDescription" },
			OrderBoxShipOptions.class);
	}

	private static OrderBoxShipOptionsPeer instance;

	/**
	 * Synchronized so that simultaneous first calls build only one instance.
	 */
	public synchronized static OrderBoxShipOptionsPeer getInstance() {
		if(instance == null) {
			instance = new OrderBoxShipOptionsPeer();
		}

		return instance;
	}

	public DatabaseModelEntry create() {
		return new OrderBoxShipOptions();
	}

	public OrderBoxShipOptions[] loadBoxShipOptions(Connection c, SearchSet searchSet) throws SQLException {
		// This changes the caller's SearchSet itself, so a reused set keeps this grouping.
		searchSet.addGroupBy("trueid,boxnumber");

		ArrayList<DatabaseModelEntry> entries = this.loadEntries(c, searchSet);

		OrderBoxShipOptions[] r = new OrderBoxShipOptions[entries.size()];
		for (int i = 0; i < entries.size(); ++i) {
			r[i] = (OrderBoxShipOptions)entries.get(i);
		}

		return r;
	}

	public void removeShipOptionsInBoxExcept(Connection c, long trueid, long boxnumber, List options) throws SQLException {
		SearchSet baseSet = new SearchSet(this.getTableName(), this.getColumnIdentifier(1) + "=" + trueid + " AND " + this.getColumnIdentifier(2) + "=" + boxnumber);
		this.removeAllEntriesExcept(c, baseSet, options);
	}
}
