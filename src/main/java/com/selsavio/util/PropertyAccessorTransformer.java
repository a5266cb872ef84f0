/*
 * Adapts an accessor of one value type to another. Reads pass the source value through the from
 * transformer, and writes pass the new value through the to transformer before delegating. The two
 * transformers must be inverses for a value to round-trip.
 */
package com.selsavio.util;

import org.apache.commons.collections.Transformer;

/*
 *  A proxy PropertyAccessor that wraps a destination PropertyAccessor that has a different data type.
 * 
 */
public class PropertyAccessorTransformer<E> implements PropertyAccessor<E>
{
	private Transformer from, to;
	private PropertyAccessor sourceProperty;
	
	public PropertyAccessorTransformer(PropertyAccessor sourceProperty, Transformer from, Transformer to)
	{
		this.sourceProperty = sourceProperty;
		this.from = from;
		this.to = to;
	}

	public void setValue(Object target, E value) 
	{
		sourceProperty.setValue(target, to.transform(value));
	}
	
	public E getValue(Object target)
	{
		Object sourceValue = sourceProperty.getValue(target);
		return (E) from.transform(sourceValue);
	}
}
