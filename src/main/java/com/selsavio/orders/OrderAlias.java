/*
 * Wraps one alias of an order as a database entry, and that text is the object's whole identity
 * for equals, hashCode and toString.
 */
package com.selsavio.orders;

import com.selsavio.util.DBString;

/**
 * An alternate id of an order, stored in the aliases table through OrderAliasPeer. Two aliases are
 * equal when their alias text is equal; the owning order's trueid and the key are not compared,
 * so a new alias matches a loaded one.
 */
public class OrderAlias extends OrderDatabaseModelEntry {
	private static final long serialVersionUID = 1L;

	/**
	 * Package visible because Order reads it directly. The peer maps it as property "alias".
	 */
	DBString alias = new DBString();

	/**
	 * Used by the peer when loading rows.
	 */
	public OrderAlias() {
		// Binds the entry to the shared OrderAliasPeer singleton.
		super(OrderAliasPeer.getInstance());
	}

	public OrderAlias(String alias) {
		this();
		// Assigns the field directly instead of calling setAlias, so this constructor never calls
		// set().
		this.alias = new DBString(alias);
	}

	public DBString getAlias() {
		return alias;
	}

	public void setAlias(DBString alias) {
		// Refusing null keeps the field non-null, which hashCode, equals and toString call into
		// without checks.
		if (alias == null) {
			throw new IllegalArgumentException("null alias");
		}

		// An equal value returns early, so set() is called only on a real change.
		if (this.alias.equals(alias)) {
			return;
		}

		set();
		this.alias = alias;
	}

	@Override
	public int hashCode() {
		return alias.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof lets a subclass instance with the same text compare equal as well.
		if (!(obj instanceof OrderAlias))
			return false;
		return alias.equals(((OrderAlias) obj).alias);
	}

	@Override
	public String toString() {
		return alias.toString();
	}
}
