/*
 * Holds Option entries in insertion order and finds one by exact match of its code or description
 * against a DBString's text, returning the first match. An empty key gives null, and a key with no
 * match throws IllegalArgumentException. The list can also be copied out as an Option array, or as
 * DBStrings built from each option's toString.
 */
package com.selsavio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A list of options that can be looked up by code or description.
 */
public class OptionList extends ArrayList<Option> {
	
    public OptionList() {
    }
    public OptionList(Option[] options) {
    	clear();
    	this.addAll(Arrays.asList(options));
    }
    
    public Option getByCode(DBString code) {
    	// An empty key counts as no selection rather than an error.
    	if (code.isEmpty())
    		return null;
    	Iterator i = this.iterator();
    	while (i.hasNext()) {
    		Option option = (Option) i.next();
    		if (option.code.equals(code.toString()))
    			return option;
    	}
    	throw new IllegalArgumentException("Unknown Code: " + code);
    }
    public Option getByDescription(DBString description) {
    	if (description.isEmpty())
    		return null;
    	Iterator i = this.iterator();
    	while (i.hasNext()) {
    		Option option = (Option) i.next();
    		if (option.description.equals(description.toString()))
    			return option;
    	}
    	throw new IllegalArgumentException("Unknown Description: " + description);
    }
    
    public Option[] array() {
    	return this.toArray(new Option[0]);
    }
    public DBString[] toDBStrings() {
        DBString[] strings = new DBString[this.size()];
    	for (int i=0; i<this.size(); i++) {
			strings[i] = new DBString(this.get(i).toString());
    	}
    	return strings;
    }
}
