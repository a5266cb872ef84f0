/*
 * Lists every named setting the program stores, each constant built with its default value. The
 * constructor records that default, the default's runtime class and the constant's own name, which
 * serves as the key string. Callers pass a constant to Preferences.get and Preferences.put and
 * cast the result themselves, as ShellController does with VIEW_CONTROLLER_OPEN_COUNT and a
 * HashMap. The stored class therefore tells the expected value type, and it comes from the literal
 * each constant is given.
 */
package com.selsavio.config;

import com.selsavio.orders.OrderBox;
import com.selsavio.orders.PackingSlipOrderNumber;
import com.selsavio.printing.PrinterSetup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Warnings are silenced because several defaults are raw ArrayList and HashMap instances and TYPE
 * is a raw Class.
 */
@SuppressWarnings({ "unchecked", "serial" })
//Keys must be unique.
public enum RegistryKey {

	// Literals are autoboxed, so the literal decides the type. For example,
	// MYSQL_STARTUP_TIMEOUT(10000) stores an Integer, WORLDSHIP_CREATE_USER_TIMEOUT(30000l) a
	// Long, and OPTIONS_BOX_WEIGHT(0f) a Float.
	CONTAINER_DIALOG_PROMPT(true),
	ORDERS_PANEL_IMPORT_TYPE(""),
	ORDERS_PANEL_DISPLAY_ALERTS(true),
	ORDERS_PANEL_DISPLAY_ARCHIVED(false),
	ORDERS_PANEL_OVERWRITE(false),
	ORDERS_PANEL_DEFAULT_IMPORT_DIR(""),
	SETTINGS_LOGO_PATH("defaultLogo.jpg"),
	SETTINGS_LOGO_CACHE(""),
	SETTINGS_TERMS("(Sales Tax has been charged as required by State Law)\nAll amounts are shown as U.S. Dollars"),
	SETTINGS_ORDER_TERMS_OVERRIDE(false),
	SETTINGS_ORDER_MESSAGE(""),
	SETTINGS_ORDER_MESSAGE_OVERRIDE(false),
	SETTINGS_FORM_STYLE("ReadyLabel TFLG1 Style A"),
	SETTINGS_FORM_NAME(Preferences.FormNamingStyle.ORDER_NUMBER),
	SETTINGS_REFERENCE_DEFAULT(Preferences.ReferenceDefaultContent.NONE),
    SETTINGS_REFERENCE_2_DEFAULT(Preferences.ReferenceDefaultContent.NONE),
	SETTINGS_FORM_ITEM_SORT(Preferences.FormItemSort.PART_NUMBER),
	SETTINGS_FORM_REFERENCE_BARCODE(Preferences.ReferenceBarcodeContent.ORDER_NUMBER),
	SETTINGS_FORM_PACKING_SLIP_ORDER_NUMBER(PackingSlipOrderNumber.ORDER_NUMBER.code),
	SETTINGS_ORIGINS(new ArrayList()),
	SETTINGS_ORIGINS_SELECTED(new Integer(-1)),
	OPTIONS_ADD_BOX_WEIGHT(false),
	OPTIONS_BOX_WEIGHT(0f),
	OPTIONS_CALCULATE_SH(false),
	OPTIONS_HANDLING_MARKUP_MONEY("0 USD"),
	OPTIONS_DISABLE_PARALLEL_PRINT(false),
	OPTIONS_DISABLE_PRINT_PRICE(false),
	COMBO_MEMORY(new HashMap()),
	COLUMN_MEMORY(new HashMap()),
	WINDOW_MEMORY(new HashMap()),
	FILE_DIALOG_MEMORY(new HashMap()),
	SASH_FORM_MEMORY(new HashMap()),
	PRODUCT_DEFAULT_IMPORT_FOLDER(""),
	INSPECTOR_STATE(new HashMap()),
	SWT_ABSTRACT_TABLE_STATE_COLUMNS(new HashMap()),
	SWT_ABSTRACT_TABLE_STATE_SORT(new HashMap()),
	INSPECTOR_MODEL_ROWS(new HashMap()),
	VIEW_CONTROLLER_OPEN_COUNT(new HashMap()),
	CREATE_ORDER_NUMBER(new Long(0)),
	CHARGES_SUBTOTAL_METHOD("imported"),
	CHARGES_SNH_METHOD("imported"),
	CHARGES_TAX_METHOD("imported"),
	CHARGES_TOTAL_METHOD("imported"),
	SETTINGS_DEFAULT_SHIP_VIA("UPS OnLine"),
    SETTINGS_DEFAULT_SHIP_TYPE(""),
	ADDRESSBOOK_IMPORT_FORMAT(""),
    DEFAULT_INSURANCE_TYPE(""),
	THERMAL_PRINT_DPI("203"),

	WEIGHT_UNITS("LBS"),
	LENGTH_UNITS("IN"),

	DEFAULT_MAP_NAME(""),

	MYSQL_STARTUP_TIMEOUT(10000),
	MYSQL_SHUTDOWN_TIMEOUT(15000),

	ODBC_RESULT_BY_INDEX(false),

	BOX_DESCRIPTION_FILLING_OPTION(OrderBox.GeneralDescriptionOption.Default.name()),
	DECLARED_VALUE_FILLING_OPTION(OrderBox.DeclaredValueOption.None.name()),

	IMPORT_AS_RESIDENTAL_BY_DEFAULT(false),
	AUTO_FILL_PHONE_NUMBER(false),

	SHOW_AUTOMATIC_ZIP_CODE_CORRECTIONS(false),

	PRINTER_SETUP(new PrinterSetup()),

	TAX_RATE_DEFAULT_RATE(new Double(0.0d)),
	TAX_RATE_CALC_METHOD(Preferences.TaxRateCalculationMethod.DEFAULT),
	TAX_RATE_BASIS(Preferences.TaxRateBasis.SHIP_TO_ADDRESS),
	ORIGIN_PANEL_OVERRIDE_ALWAYS(false),

	GENERATE_ORDER_NUMBER_CURRENT(new Integer(1000)),

	AUTO_PRINT(true),
	EMAIL_SMTP_SERVER_HOST(""),
	EMAIL_SMTP_SERVER_PORT(new Integer(143)),
	EMAIL_SMTP_SERVER_USER(""),
	EMAIL_SMTP_SERVER_PASSWORD(""),
	EMAIL_TEST_ADDRESS(""),

	// Default amount of time in milliseconds that program will wait to create a new
	// user if it doesn't exist in WorldShip.
	WORLDSHIP_CREATE_USER_TIMEOUT(30000l),

	THERMAL_BYPASS_JASPER(true),
	DISPLAY_IMPORTED_ORDERS(false),
	DEFAULT_CONTENT_TYPE(""),
	PRINT_FORCE_DPI(false),

    TRACKING_URL_UPS("http://www.ups.com/WebTracking/track"),
    TRACKING_URL_FEDEX("http://www.fedex.com/Tracking?cntry_code=us"),
    TRACKING_URL_USPS("http://www.usps.com/shipping/trackandconfirm.htm"),

	RECIPES_AUTOMATIC(new HashMap())
	;

	/* Stores the class type of the default value. */
	final Class TYPE;
	/* Stores the default value. */
	final Serializable DEFAULT_VALUE;
	/* Stores the default key id. */
	final String KEY_NAME;

	// Runs once per constant when the enum class loads, so each collection default is one shared
	// instance held for the life of the program, and mutating it changes what DEFAULT_VALUE refers
	// to.
	RegistryKey(Serializable defValue) {
		// Calling getClass on a null default would throw NullPointerException, so every constant
		// must be given a non-null value.
		TYPE = defValue.getClass();
		DEFAULT_VALUE = defValue;
		// Enum names are unique within the type, so each KEY_NAME is distinct, for example the
		// text ORDERS_PANEL_OVERWRITE.
		KEY_NAME = name();
	}
}
