package com.selsavio.util.inspector;

/**
 * The status of a row's value, in terms of whether it should be highlighted as a warning or an error. 
 */
public enum InspectorRowStatus {
	/** 
	 * The value is normal; no warning or error should be displayed.
	 */
	NORMAL,
	/** 
	 * The value is a warning. 
	 */
	WARNING,
	
	/** 
	 * The value is an error. 
	 */
	ERRONEOUS;
}
