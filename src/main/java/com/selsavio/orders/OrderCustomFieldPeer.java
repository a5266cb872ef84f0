/*
 * Maps the custom_fields table to OrderCustomField through one lazily created shared peer. It
 * loads an order's fields as a typed array and limits the inherited removal to one trueid.
 */
package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderCustomFieldPeer extends DatabaseModelEntryPeer {
	private OrderCustomFieldPeer() {
		// The column and property arrays pair by index, and removeCustomFieldsInOrderExcept relies
		// on trueid staying at index 1.
		super(
			"custom_fields",
			new String[] { "internalid", "trueid", "name", "value" },
			new String[] { "Pk", "trueid", "name", "value" },
			OrderCustomField.class);
	}

	private static OrderCustomFieldPeer instance;

	public synchronized static OrderCustomFieldPeer getInstance() {
		if(instance == null) {
			instance = new OrderCustomFieldPeer();
		}

		return instance;
	}

	public DatabaseModelEntry create() {
		return new OrderCustomField();
	}

	public OrderCustomField[] loadCustomFields(Connection c, SearchSet searchSet) throws SQLException {
		// Adds the grouping to the caller's SearchSet, where it stays after the call.
		searchSet.addGroupBy("trueid,name");

		ArrayList<DatabaseModelEntry> entries = this.loadEntries(c, searchSet);

		OrderCustomField[] r = new OrderCustomField[entries.size()];
		for (int i = 0; i < entries.size(); ++i) {
			r[i] = (OrderCustomField)entries.get(i);
		}

		return r;
	}

	public void removeCustomFieldsInOrderExcept(Connection c, long trueid, List options) throws SQLException {
		// The base condition matches on trueid alone, so it covers all of one order's fields.
		SearchSet baseSet = new SearchSet(this.getTableName(), this.getColumnIdentifier(1) + "=" + trueid);
		this.removeAllEntriesExcept(c, baseSet, options);
	}
}
