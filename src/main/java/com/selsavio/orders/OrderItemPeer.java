/*
 * Describes how order items map to the items table: one shared peer holds parallel column-name and
 * property-name arrays plus the OrderItem class, and supplies new OrderItem objects, typed batch
 * loading and a box-scoped delete. The arrays are matched by position, so both hold 23 entries and
 * a new column needs its property at the same index.
 */
package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderItemPeer extends DatabaseModelEntryPeer {
	private static OrderItemPeer instance;
	
	private OrderItemPeer() {
		// Column and property names differ in places, e.g. internalid to Pk, code to partNumber
		// and condition_ to condition.
		super(
			"items",

			new String[] {
					"internalid", "trueid", "boxnumber", "picklocation", 
					"description", "taxable", "quantity", "itemid", "code",
					"unitprice", "unitweight",
					"url",
					"origin_country_code",
					"joint_production",
					"commodity_code",
					"netcost_code",
					"netcost_begin_date",
					"netcost_end_date",
					"producer_info_code",
					"preference_criteria_code",
					"scheduleb_commodity_code",
					"export_type_code",
					"condition_"					
			},
			new String[] {
					"Pk", "trueid", "boxNumber", "pickLocation",
					"description", "taxable", "quantity", "itemId", "partNumber",
					"unitPrice", "unitWeight",
					"url",
					"originCountryCode",
					"jointProduction",
					"commodityCode",
					"netcostCode",
					"netcostBeginDate",
					"netcostEndDate",
					"producerInfoCode",
					"preferenceCriteriaCode",
					"schedulebCommodityCode",
					"exportTypeCode",
					"condition"
			},
			
			OrderItem.class
		);
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one peer.
	 */
	public static synchronized OrderItemPeer getInstance() {
		if (instance==null) {
			instance = new OrderItemPeer();
		}
		return instance;
	}
	
	public DatabaseModelEntry create() {
		return new OrderItem();
	}
	
	public OrderItem[] loadItems(Connection c, SearchSet searchSet) throws SQLException {
		// Casts each loaded entry to OrderItem; an empty result gives a zero-length array.
		ArrayList entries = loadEntries(c, searchSet);
		OrderItem[] r = new OrderItem[entries.size()];
		for (int i=0; i<entries.size(); i++) {
			r[i]=(OrderItem)entries.get(i);
		}
		return r;
	}
	
	public void removeItemsInBoxExcept(Connection c, long trueid, long boxnumber, List exceptions) throws SQLException {
		// Positions 1 and 2 in the column array are trueid and boxnumber; both arguments are longs
		// and are concatenated unquoted, e.g. trueid 5 and box 2 compare those columns with 5 and
		// 2.
		SearchSet baseSet = new SearchSet(getTableName(),
				getColumnIdentifier(1)+"="+trueid + " AND "+
				getColumnIdentifier(2)+"="+boxnumber
			);
		removeAllEntriesExcept(c, baseSet, exceptions);
	}	
}
