/*
 * Static lookups into two bundles loaded once when the class loads: SharedResource through
 * getString and getStrings, and ReadyResource through the S variants. A missing key throws
 * MissingResourceException, and the array getters throw ClassCastException when the entry is a
 * single string.
 */
package com.selsavio.localization;

import java.util.ResourceBundle;

public class Locale {
	private static ResourceBundle myResources =
		ResourceBundle.getBundle("com.selsavio.localization.SharedResource");
	
	private static ResourceBundle specificResource =
		ResourceBundle.getBundle("com.selsavio.localization.ReadyResource");
	
	public static String getString(String key) {
		return myResources.getString(key);
	}
	
	public static String[] getStrings(String key) {
		return (String[])myResources.getObject(key);
	}
	
	public static String getSString(String key) {
		return specificResource.getString(key);
	}
	
	public static String[] getSStrings(String key) {
		return (String[])specificResource.getObject(key);
	}
}
