package com.selsavio.util;

import com.selsavio.data.criteria.BoolCriterion;

/**
 * Reads and writes a property value on a target object.
 */
public interface PropertyAccessor<E> extends PropertyReader<E>
{
	/** A dummy property accessor */
	public static final PropertyAccessor DUMMY = new PropertyAccessor(){
		// DUMMY ignores every write and always reads null.
		public void setValue(Object target, Object value) {}
		public Object getValue(Object target) { return null; }
	};
	
	public void setValue(Object target, E value);

	/** A criterion that holds when this property reads true. */
	public default BoolCriterion asBoolCriterion() {
		return new BoolCriterion(this);
	}

	/** Names the property for messages. */
	public default String propertyString() {
		return toString();
	}
}
