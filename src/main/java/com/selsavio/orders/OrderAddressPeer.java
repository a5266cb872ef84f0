package com.selsavio.orders;

import com.selsavio.db.Database;
import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Peer class for @see OrderAddress objects.
 * 
 */
public class OrderAddressPeer extends DatabaseModelEntryPeer {
	private static OrderAddressPeer instance = null;

	private OrderAddressPeer() {
		// The two arrays are parallel: entry i of the first pairs with entry i of the second.
		// Entries 0, 1 and 2 are internalid, trueid and type, and the methods below rely on these
		// positions.
		super("addresses", new String[] { "internalid", "trueid", "type", "company", "nameFirst", "nameLast",
				"address1", "address2", "city", "state", "zip", "country", "phone", "email", "residential" },
				new String[] { "Pk", "trueid", "type", "company", "nameFirst", "nameLast", "address1", "addressApt",
						"city", "state", "zip", "countryString", "phone", "email", "residential" }, OrderAddress.class);
	}

	public static synchronized OrderAddressPeer getInstance() {
		// Lazy creation inside a synchronized method, so concurrent first calls still share one
		// instance.
		if (instance == null) {
			instance = new OrderAddressPeer();
		}
		return instance;
	}

	@Override
	public DatabaseModelEntry create() {
		return new OrderAddress();
	}

	/**
	 * performs the actual sql query and returns an array of the resulting
	 * addresses. Utilizes the provided persistent connection.
	 * 
	 * @param conn
	 *            a java.sql.Connection object.
	 * @param set
	 *            a SearchSet object.
	 */
	public OrderAddress[] loadAddresses(final Connection conn, final SearchSet set) throws SQLException {
		final ArrayList<DatabaseModelEntry> list = loadEntries(conn, set);
		final OrderAddress[] conv = new OrderAddress[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Each cast works because create() builds every loaded entry as an OrderAddress.
			conv[i] = (OrderAddress) list.get(i);
		}
		return conv;
	}

	/**
	 * Loads addresses from the current set of addresses but filters out those
	 * duplicates. Does the filtering in the query itself.
	 * 
	 * @param set
	 *            the searchset used to seed the query. This function will add
	 *            group_by cases.
	 */
	public OrderAddress[] loadDistinctAddresses(final SearchSet set) throws SQLException {
		// The connection is opened here and closed in the finally block, so it is released even
		// when the query throws.
		final Connection conn = Database.getInstance().getConnection();
		try {
			return loadDistinctAddresses(conn, set);
		} finally {
			Database.safeClose(conn);
		}

	}

	/**
	 * Loads addresses from the current set of addresses but filters out those
	 * duplicates. Does the filtering in the query itself.
	 * 
	 * @param conn
	 *            a valid connection to the database.
	 * @param set
	 *            the searchset used to seed the query. This function will add
	 *            group_by cases.
	 */
	public OrderAddress[] loadDistinctAddresses(final Connection conn, final SearchSet set) throws SQLException {
		// problem is that OrderAddresses contain the id of the order.
		for (int index = 3; index < getProperties().length; index++) {
			// Starts at index 3, so internalid, trueid and type are left out of the grouping. Rows
			// that differ only in those columns collapse into one. Group-by columns are added to
			// the caller's set, so reusing the set adds them again.
			set.addGroupBy(getDatabaseColumns()[index]);
		}
		return loadAddresses(conn, set);
	}

	public void removeAddressesInOrderExcept(final Connection conn, final long orderId, final List exceptions)
			throws SQLException {
		// Index 1 is the trueid entry of the constructor's column list. The long orderId is
		// appended as a number, so the filter matches only rows of that order.
		final SearchSet sset = new SearchSet(getTableName(), getColumnIdentifier(1) + "=" + orderId);
		removeAllEntriesExcept(conn, sset, exceptions);
	}

	/**
	 * Filters out incomplete addresses
	 */
	public OrderAddress[] filterIncompleteAddresses(OrderAddress[] inAddresses) {
		final ArrayList<OrderAddress> result = new ArrayList<OrderAddress>();
		for (final OrderAddress a : inAddresses) {
			// A null array or a null element throws NullPointerException. Input order is kept.
			if (!a.isIncomplete()) {
				result.add(a);
			}
		}
		return result.toArray(new OrderAddress[0]);
	}
}
