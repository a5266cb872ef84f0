/*
 * Base of all criteria: subclasses supply matches, and the and method chains two criteria into a
 * new one.
 */
package com.selsavio.data.criteria;

/**
 * A condition that an object either matches or does not.
 */
public abstract class Criteria<T>
{
	/** Matches every object, including null. */
	public static final Criteria TRUE = new Criteria<Object>() {
		public boolean matches(Object subject) {
			return true;
		}
	};

	public abstract boolean matches(T subject);

	/**
	 * @return A criteria that matches only the objects that both this and other match. other is
	 * 			not asked when this one fails.
	 */
	public Criteria<T> and(final Criteria<? super T> other) {
		// The outer criteria is captured in first so the anonymous class can call its matches.
		final Criteria<T> first = this;
		return new Criteria<T>() {
			public boolean matches(T subject) {
				return first.matches(subject) && other.matches(subject);
			}
		};
	}
}
