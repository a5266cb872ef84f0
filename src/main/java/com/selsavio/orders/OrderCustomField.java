/*
 * Holds one name and value pair attached to an order, with setters that refuse null and mark the
 * entry changed only when the value differs.
 */
package com.selsavio.orders;

import com.selsavio.util.DBString;

/**
 * A named custom value of an order, stored in the custom_fields table through
 * OrderCustomFieldPeer. Equality is by name and value; the owning order's trueid and the key are
 * not compared.
 */
public class OrderCustomField extends OrderDatabaseModelEntry {
	private static final long serialVersionUID = 1L;

	/**
	 * Both start empty rather than null; the setters keep them non-null, so hashCode and equals
	 * call into them without checks.
	 */
	private DBString name = new DBString();
	private DBString value = new DBString();

	/**
	 * Binds the entry to the shared OrderCustomFieldPeer singleton.
	 */
	public OrderCustomField() {
		super(OrderCustomFieldPeer.getInstance());
	}

	public DBString getName() {
		return name;
	}

	public void setName(DBString name) {
		if (name == null) {
			throw new IllegalArgumentException("null name");
		}

		// An equal value returns early, so set() is called only on a real change.
		if (this.name.equals(name)) {
			return;
		}

		set();
		this.name = name;
	}

	public DBString getValue() {
		return value;
	}

	public void setValue(DBString value) {
		if (value == null) {
			throw new IllegalArgumentException("null value");
		}

		// An equal value returns before set(), so storing what the field already holds leaves the
		// entry unchanged.
		if (this.value.equals(value)) {
			return;
		}

		set();
		this.value = value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Name first, then value, so a pair with the parts swapped usually hashes differently.
		result = prime * result + name.hashCode();
		result = prime * result + value.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof OrderCustomField))
			return false;
		OrderCustomField other = (OrderCustomField) obj;
		return name.equals(other.name) && value.equals(other.value);
	}

	@Override
	public String toString() {
		// Printed as name=value through each part's own toString.
		return name + "=" + value;
	}
}
