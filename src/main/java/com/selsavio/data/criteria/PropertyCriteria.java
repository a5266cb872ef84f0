/*
 * Adapts a value criteria to whole objects by reading one property first.
 */
package com.selsavio.data.criteria;

import com.selsavio.util.PropertyAccessor;

/**
 * Matches an object when its property value matches the given criteria. For example,
 * new PropertyCriteria(weightProperty, DBType.isNotSet) matches the objects whose weight is not
 * set.
 */
public class PropertyCriteria<E> extends Criteria<Object>
{
	private final PropertyAccessor<E> property;
	private final Criteria<? super E> valueCriteria;

	public PropertyCriteria(PropertyAccessor<E> property, Criteria<? super E> valueCriteria) {
		this.property = property;
		this.valueCriteria = valueCriteria;
	}

	public boolean matches(Object subject) {
		// A null property value reaches the value criteria unchanged, so that criteria decides
		// whether null matches.
		return valueCriteria.matches(property.getValue(subject));
	}
}
