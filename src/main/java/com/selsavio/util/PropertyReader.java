package com.selsavio.util;

/*
 * Interface for reading property values
 */
public interface PropertyReader<E>
{
	/**
	 * Read-only counterpart of PropertyAccessor. The target is typed only as Object.
	 */
	public E getValue(Object target);
}
