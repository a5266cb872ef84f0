/*
 * Adds a lookup that takes a default to a plain string-to-string map; every other map behaviour,
 * including null keys and values, comes from HashMap.
 */
package com.selsavio.registration;

import java.util.HashMap;

/**
 * A named set of string fields exchanged with the registration servers.
 * Sets are read from the key server's reply (one per &lt;set&gt; element),
 * built locally to be sent as JSON by KeyInfoSetJsonSender, and built
 * again from the servers' JSON answers.
 */
public class KeyInfoSet extends HashMap<String, String> {

	/**
	 * Creates an empty set.
	 */
	public KeyInfoSet() {
		super();
	}
	
	/**
	 * Gets the value of a field, or a default if the set has no value for it.
	 * @param key Name of the field.
	 * @param def Value returned when the field is missing.
	 * @return The field's value, or def if there is none.
	 */
	public String get(String key, String def) {
		// A field stored with a null value also yields def, because get cannot tell it apart from
		// a missing field.
		String value = get(key);
		return (value == null) ? def : value;
	}
	
}
