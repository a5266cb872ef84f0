/*
 * Negates SUtility.isNotSetOrEmpty, so the emptiness rules live in that helper.
 */
package com.selsavio.data.criteria;

import com.selsavio.util.SUtility;

/**
 * Matches a value that is set and not empty. null, an unset DBType and an empty String or
 * DBString do not match.
 */
public class NotEmpty extends Criteria<Object>
{
	public NotEmpty() {
	}

	public boolean matches(Object value) {
		return !SUtility.isNotSetOrEmpty(value);
	}
}
