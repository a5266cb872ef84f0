/*
 * Keeps every constructed content type, the five constants first, in one shared static list in
 * creation order.
 */
package com.selsavio.orders;

import com.selsavio.util.DBString;

import java.util.ArrayList;
import java.util.List;

public class ContentType extends DBString {
	
	/**
	 * Must stay above the constants: static fields initialize in order, and their constructors add
	 * to this list.
	 */
	public static final List<ContentType> all = new ArrayList<ContentType>();
	
	public static final ContentType GIFT   = new ContentType("Gift");
	public static final ContentType SALE   = new ContentType("Sale");
	public static final ContentType SAMPLE = new ContentType("Sample");
	public static final ContentType RETURN = new ContentType("Return");
	public static final ContentType REPAIR = new ContentType("Repair");
	
    public ContentType(String s) {
        super(s);
        all.add(this);
    }
}
