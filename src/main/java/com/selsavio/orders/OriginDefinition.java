/*
 * Holds a display name and a ship-from address, both mutable and nullable, and compares them as a
 * value over the pair. Either setter changes the hash, so an instance must not be changed while it
 * sits in a hash-based collection.
 */
package com.selsavio.orders;

import java.io.Serializable;

/**
 * A named ship-from address. The list of origins is kept in the preferences under
 * SETTINGS_ORIGINS and written with Java serialization, so the stream layout of this class must
 * stay compatible. The address re-attaches its own peer when it is read back (see
 * OrderAddress.readObject).
 */
public class OriginDefinition implements Serializable {
	/**
	 * Fixed at 1: a different value would make Java serialization reject origin lists already
	 * stored.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields form the serialized state, so renaming, retyping or removing one breaks reading
	 * lists saved before.
	 */
	private String originName;
	private OrderAddress address;

	public OriginDefinition(String originName, OrderAddress address) {
		this.originName = originName;
		this.address = address;
	}

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(String originName) {
		this.originName = originName;
	}

	public OrderAddress getAddress() {
		return address;
	}

	public void setAddress(OrderAddress address) {
		this.address = address;
	}

	/**
	 * The name, as shown in the origin list.
	 */
	@Override
	public String toString() {
		// A null name makes the list show "null" through string conversion, or nothing, depending
		// on the widget.
		return originName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null parts count as 0, so an origin with neither name nor address hashes to 31 squared,
		// 961.
		result = prime * result + ((originName == null) ? 0 : originName.hashCode());
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}

	/**
	 * Equal when both the name and the address are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof rejects null and non-origins before any field is read.
		if (!(obj instanceof OriginDefinition))
			return false;
		OriginDefinition other = (OriginDefinition) obj;
		if (originName == null) {
			if (other.originName != null)
				return false;
		} else if (!originName.equals(other.originName))
			return false;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return true;
	}
}
