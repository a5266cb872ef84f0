/*
 * jMock expectations for loading the sample settings, where each oneOf requires exactly one
 * matching call on the mocked PreferencesBase, covering registry values and module options.
 */
package com.selsavio.config;

import java.util.HashMap;

import org.jmock.Expectations;

/**
 * An Expectations object to perform all Preferences-interface-based mock
 * expectations. Also stores these expectations in local member variable for
 * test checks later than setup.
 */
class PreferencesExpectations extends Expectations {
	final PreferencesBase preferencesBase;
	/**
	 * The map the test expects to arrive as the COLUMN_MEMORY value; jMock matches it by equality.
	 */
	final HashMap columnMemory;
	final FileSettingsTest outer;

	PreferencesExpectations(FileSettingsTest test,
			PreferencesBase base, HashMap map) {
		this.outer = test;
		this.preferencesBase = base;
		this.columnMemory = map;

			// Registry values are expected with their decoded JSON types: a String, the map, an
			// int and a Boolean.
			oneOf(preferencesBase).setValue(
					RegistryKey.BOX_DESCRIPTION_FILLING_OPTION,
					"ItemDescriptions");
			oneOf(preferencesBase).setValue(RegistryKey.COLUMN_MEMORY,
					columnMemory);
			oneOf(preferencesBase).setValue(
					RegistryKey.CREATE_ORDER_NUMBER,
					1);
			oneOf(preferencesBase).setValue(
					RegistryKey.CONTAINER_DIALOG_PROMPT,
					Boolean.FALSE);
			// Module options are expected as strings, under lower-case module and option names.
			oneOf(preferencesBase).setModuleValue(
					"paypal importer module v1",
					"is_import_orders_only",
					"false");
			oneOf(preferencesBase).setModuleValue(
					"paypal importer module v1",
					"is_import_paid_orders_only",
					"false");
			oneOf(preferencesBase).setModuleValue(
					"paypal importer module v1",
					"email",
					"okHb");
			oneOf(preferencesBase).setModuleValue(
					"shipsurance insurance module 1",
					"policy_no",
					"312996");
			oneOf(preferencesBase).setModuleValue(
					"shipsurance insurance module 1",
					"email_id",
					"tester@shipper.example");
	}
}
