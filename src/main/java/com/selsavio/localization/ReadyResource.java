/*
 * getContents is overridden, so this bundle holds only these four entries and none of the shared
 * table it inherits from.
 */
package com.selsavio.localization;

public class ReadyResource extends SharedResource {

	protected Object[][] getContents() {
		return contents;
	}
	
	static Object[][] contents = {
		{ "PROGRAM_TITLE", "ReadyShipper"},
		{ "SHIPIT_ERROR", "Shipping errors occurred"},
		{ "IMPORT_ERROR", "ReadyShipper was unable to import the following orders"},
		{ "UPDATE_ERROR", "ReadyShipper was unable to update the following orders"},
	};
}
