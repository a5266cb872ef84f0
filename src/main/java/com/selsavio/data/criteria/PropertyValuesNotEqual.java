/*
 * Reads both properties of the subject and compares the values with equals.
 */
package com.selsavio.data.criteria;

import com.selsavio.util.PropertyAccessor;

/**
 * Matches an object when two of its properties hold values that are not equal. Two nulls count as
 * equal.
 */
public class PropertyValuesNotEqual extends Criteria<Object>
{
	private final PropertyAccessor first;
	private final PropertyAccessor second;

	public PropertyValuesNotEqual(PropertyAccessor first, PropertyAccessor second) {
		this.first = first;
		this.second = second;
	}

	public boolean matches(Object subject) {
		Object firstValue = first.getValue(subject);
		Object secondValue = second.getValue(subject);

		// Null and "a" match, while null and null do not; otherwise the first value's equals
		// decides.
		if (firstValue == null)
			return secondValue != null;
		return !firstValue.equals(secondValue);
	}
}
