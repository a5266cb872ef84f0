package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntry;
import com.selsavio.model.DatabaseModelEntryPeer;
import com.selsavio.util.DBLong;

import java.io.ObjectInputStream;

/**
 * Common implementation for DatabaseModelEntries that carry a trueid.
 */
public abstract class OrderDatabaseModelEntry extends DatabaseModelEntry {
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new OrderDatabaseModelEntry with the given peer.
	 */
	public OrderDatabaseModelEntry(DatabaseModelEntryPeer peer) {
		super(peer);
	}

	/**
	 * Transient, so not serialized. readObject replaces it with a fresh DBLong instead of
	 * restoring the stored value.
	 */
	private transient DBLong trueid = new DBLong();

	public void setTrueid(DBLong newTrueid) {
		if(newTrueid == null) {
			throw new IllegalArgumentException("null trueid");
		}

		// An equal value returns early, so set() is called only on a real change.
		if(this.trueid.equals(newTrueid)) {
			return;
		}

		this.set();
		this.trueid = newTrueid;
	}

	public DBLong getTrueid() {
		return this.trueid;
	}

	public void readObject(ObjectInputStream inputStream, DatabaseModelEntryPeer peer) {
		super.readObject(inputStream, peer);
		// We need to set trueid to be a new instance since it is transient.
		this.trueid = new DBLong();
	}
}
