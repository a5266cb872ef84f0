/*
 * Reads one property of the subject through a PropertyAccessor and tests that value.
 */
package com.selsavio.data.criteria;

import com.selsavio.util.PropertyAccessor;

/**
 * Matches an object when its boolean property is true. A false or null value does not match.
 */
public class BoolCriterion extends Criteria<Object>
{
	private final PropertyAccessor property;

	public BoolCriterion(PropertyAccessor property) {
		this.property = property;
	}

	public boolean matches(Object subject) {
		// Boolean.TRUE.equals also rejects any value that is not a Boolean.
		return Boolean.TRUE.equals(property.getValue(subject));
	}
}
