/*
 * Singleton peer that maps OrderBox objects to the boxes table. loadOrderBoxes casts each loaded
 * entry to OrderBox, and removeBoxesInOrderExcept deletes an order's boxes except the listed ones.
 */
package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderBoxPeer extends DatabaseModelEntryPeer {
	private static OrderBoxPeer instance;
	
	private OrderBoxPeer() {
		// Columns and properties pair by position, for example shipcost with actualShipCost and
		// length with containerLength, so both arrays must be edited together.
		super("boxes",
			 new String[]{"internalid","trueid","boxnumber","shiptime","trackingnumber","shipcost",
					"weight", "containerid", "length", "width", "height"},
			 new String[]{"Pk", "trueid", "boxNumber","shipTime","trackingNumber","actualShipCost",
					"weight", "containerID", "containerLength", "containerWidth", "containerHeight"},
			 OrderBox.class);
	}

	public static synchronized OrderBoxPeer getInstance() {
		if(instance == null)
			instance = new OrderBoxPeer();
		return instance;
	}

	public DatabaseModelEntry create() {
		return new OrderBox();
	}

	public OrderBox[] loadOrderBoxes(Connection c, SearchSet searchSet) throws SQLException {
		ArrayList<DatabaseModelEntry> entries = loadEntries(c, searchSet);
		OrderBox[] result = new OrderBox[entries.size()];
		for(int i = 0; i < entries.size(); i++)
			result[i] = (OrderBox)entries.get(i);
		return result;
	}

	public void removeBoxesInOrderExcept(Connection c, long trueid, List exceptions) throws SQLException {
		// Position 1 of the column list is trueid, so every box of that order is in scope before
		// the exceptions are applied.
		SearchSet baseSet = new SearchSet(getTableName(),
				getColumnIdentifier(1)+"="+trueid);
		removeAllEntriesExcept(c,baseSet,exceptions);
	}

}
