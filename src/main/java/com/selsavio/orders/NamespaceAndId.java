/*
 * Pairs an order's namespace with its id as an immutable value fit for map keys and sets. equals
 * and hashCode both cover the two parts, and either part may be null.
 */
package com.selsavio.orders;

/**
 * An order's namespace and id, the pair that identifies an order apart from its trueid. Used as a
 * value: two instances with equal parts are equal.
 */
public class NamespaceAndId {
	/**
	 * Final fields keep the hash stable while the object sits in a hash-based collection.
	 */
	private final String namespace;
	private final String id;

	public NamespaceAndId(String namespace, String id) {
		this.namespace = namespace;
		this.id = id;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof also accepts subclasses and rejects null without a separate check.
		if (!(obj instanceof NamespaceAndId))
			return false;
		NamespaceAndId other = (NamespaceAndId) obj;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if (!namespace.equals(other.namespace))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// For example, namespace "shop" and id "42" give "shop:42"; a null part prints as "null".
		return namespace + ":" + id;
	}
}
