/*
 * Singleton peer that maps OrderBoxCustomField objects to the box_custom_fields table, pairing
 * each column with the property at the same position in the second array. It loads custom fields
 * for a search and deletes the fields of one box except those listed.
 */
package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderBoxCustomFieldPeer extends DatabaseModelEntryPeer {
	private static OrderBoxCustomFieldPeer instance;
	
	private OrderBoxCustomFieldPeer() {
		super("box_custom_fields",
			new String[]{"internalid","trueid","boxnumber","name","value"},
			new String[]{"Pk","trueid", "boxNumber","name","value"},
			OrderBoxCustomField.class);
	}
	
	public static synchronized OrderBoxCustomFieldPeer getInstance() {
		if(instance == null)
			instance = new OrderBoxCustomFieldPeer();
		return instance;
	}
	
	public DatabaseModelEntry create() {
		return new OrderBoxCustomField();
	}
	
	public OrderBoxCustomField[] loadCustomFields(Connection c, SearchSet searchSet) throws SQLException {
		// Adds a group-by on order, box and name to the caller's SearchSet, so the passed set
		// stays changed for any later use.
		searchSet.addGroupBy("trueid,boxnumber,name");
		ArrayList<DatabaseModelEntry> entries = loadEntries(c, searchSet);
		OrderBoxCustomField[] result = new OrderBoxCustomField[entries.size()];
		for(int i = 0; i < entries.size(); i++)
			result[i] = (OrderBoxCustomField)entries.get(i);
		return result;
	}		
	
	public void removeCustomFieldsInBoxExcept(Connection c, long trueid, long boxnumber, List exceptions) throws SQLException {
		// Positions 1 and 2 of the column list are trueid and boxnumber, so the filter selects one
		// box of one order.
		SearchSet baseSet = new SearchSet(getTableName(),
				getColumnIdentifier(1)+"="+trueid+
				" AND "+
				getColumnIdentifier(2)+"="+boxnumber);
		removeAllEntriesExcept(c,baseSet,exceptions);
	}
		
}
