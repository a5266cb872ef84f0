package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Peer class for @see OrderAlias objects.
 * 
 */
public class OrderAliasPeer extends DatabaseModelEntryPeer {
	private static OrderAliasPeer instance = null;

	private OrderAliasPeer() {
		// The arrays are parallel. Index 1 is trueid, the order reference that
		// removeAliasesInOrderExcept filters on.
		super("aliases", new String[] { "internalid", "trueid", "alias" },
				new String[] { "Pk", "trueid", "alias" }, OrderAlias.class);
	}

	public static synchronized OrderAliasPeer getInstance() {
		if (instance == null) {
			instance = new OrderAliasPeer();
		}
		return instance;
	}

	@Override
	public DatabaseModelEntry create() {
		return new OrderAlias();
	}

	/**
	 * performs the actual sql query and returns an array of the resulting
	 * aliases. Utilizes the provided persistent connection.
	 * 
	 * @param conn
	 *            a java.sql.Connection object.
	 * @param set
	 *            a SearchSet object.
	 */
	public OrderAlias[] loadAliases(final Connection conn, final SearchSet set) throws SQLException {
		final ArrayList<DatabaseModelEntry> list = loadEntries(conn, set);
		final OrderAlias[] conv = new OrderAlias[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// The cast holds because create() builds every loaded entry as an OrderAlias.
			conv[i] = (OrderAlias) list.get(i);
		}
		return conv;
	}

	public void removeAliasesInOrderExcept(final Connection conn, final long orderId, final List exceptions)
			throws SQLException {
		// Index 1 is trueid, so this removes every alias row of that order except the ones listed
		// in exceptions.
		final SearchSet sset = new SearchSet(getTableName(), getColumnIdentifier(1) + "=" + orderId);
		removeAllEntriesExcept(conn, sset, exceptions);
	}

}
