/*
 * Table of shared interface messages, served as a ListResourceBundle keyed by constant names and
 * read through Locale.getString and Locale.getStrings.
 */
package com.selsavio.localization;

import java.util.ListResourceBundle;

public class SharedResource extends ListResourceBundle {

	/**
	 * ListResourceBundle builds its key map from this array on first lookup, and a null key or
	 * value makes that load fail with NullPointerException.
	 */
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * Most values are Strings, but SUGGEST_SAVE_BEFORE_EXIT holds a String array and must be read
	 * with getStrings; getString on that key throws ClassCastException. ReadyResource declares a
	 * field of the same name that hides this one, which is why each class returns its own table.
	 */
	static Object[][] contents = {
		{ "BUILD_NUMBER", "Build: "},

		{ "SUGGEST_SAVE_BEFORE_EXPORT", "Exporting orders without saving first may cause stale data to be exported."},
		{ "SUGGEST_SAVE_BEFORE_IMPORT", "Importing orders will discard any unsaved changes."},
		{ "SUGGEST_SAVE_BEFORE_DELETE", "Deleting orders will discard any unsaved changes."},
		{ "SUGGEST_SAVE_BEFORE_EXIT", new String[] { "You have order or shipping information that has not been saved.",
				"If you exit now you will loose these changes. Exit now?"}},

		{ "NO_ORDERS_SELECTED", "No orders selected."},
		{ "NO_ORDERS_TO_EXPORT", "No orders to export."},
		{ "NO_ORDERS_HAS_BEEN_SHIPPED", "No order(s) has been shipped"},
		{ "NO_PRODUCT_TO_EXPORT", "No products to export."},
		{ "NO_EDIT_ORDER", "This order can't be edited because it has been set to ship.\n" +
				"Editing can be reenabled by using the 'Do Not Ship' \n" +
				"button on this order."},
		{ "BATCH_OFF_PROBLEM", "Batch Processing is required for processing orders shipped from the Product/Orders panel."},

		{ "DIALOG_ERROR_TITLE", "SelsaVio Error"},
		{ "DIALOG_WARNING_TITLE", "SelsaVio Warning"},
		{ "DIALOG_CONFIRM_TITLE", "SelsaVio Confirmation"},
		{ "DIALOG_MESSAGE_TITLE", "SelsaVio Message"},
		{ "DIALOG_SAVE_SUCCESSFULL_TITLE", "SelsaVio Message"},
		{ "DIALOG_SAVE_SUCCESSFULL", "Update successful."},
		{ "DIALOG_SUGGEST_SAVE_TITLE", "Unsaved Changes"},
		{ "DIALOG_PRINT_TITLE", "Print"},
		{ "DIALOG_UPDATER_TITLE", "SelsaVio Updater"},
		{ "DIALOG_KEY_TITLE", "True Key Licensing System"},
		{ "DIALOG_MAP_TITLE", "Order Mapping"},
		{ "DIALOG_FORM_BROWSE_TITLE", "Select default form folder"},
		{ "PLUGIN_BACKGROUND_ERROR_TITLE", "Plugin Background Processing Error"},
		
		{ "DATABASE_CONNECTION_ERROR", "Unable to connect to database."},
		{ "DATABASE_UNKNOWN_ERROR", "The database could not be accessed because it is in an unknown format."},
		{ "DATABASE_ACCESS_ERROR", "There was an error accessing the database."},
		{ "DATABASE_INVALID_ORDER_ERROR", "Invalid order data was encountered in the database."},

		{ "TSXML_EXPORT_BUTTON", "Export Now"},
		{ "TSXML_EXPORT_INSTRUCTIONS", "Use this button to export data to the " +
				"SelsaVio XML format. You may use this option to back up your " +
				"order list or to export the data to any other software " +
				"supporting the SelsaVio XML format."},
		{ "LOGO_LOAD_FAILURE", "The form logo could not be read."},
	};
	
}
