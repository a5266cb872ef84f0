package com.selsavio.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.lib.legacy.ClassImposteriser;
import org.json.JSONObject;

import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.util.DBString;

/**
 * Reading the JSON settings file into preferences, and writing preferences as that JSON.
 */
public class FileSettingsTest extends TestCase {

	/** A settings file as the program writes it: dashes where the keys have underscores. */
	static final String SETTINGS_JSON = "{"
			+ "\"box-description-filling-option\": \"ItemDescriptions\","
			+ "\"column-memory\": {\"Ship To\": 120},"
			+ "\"create-order-number\": 1,"
			+ "\"container-dialog-prompt\": false,"
			+ "\"no-such-setting\": \"dropped\","
			+ "\"modules\": {"
			+ "  \"paypal importer module v1\": {\"is-import-orders-only\": \"false\","
			+ "    \"is-import-paid-orders-only\": \"false\", \"email\": \"okHb\"},"
			+ "  \"shipsurance insurance module 1\": {\"policy-no\": \"312996\","
			+ "    \"email-id\": \"tester@shipper.example\"}}"
			+ "}";

	final Mockery context = new Mockery() {{
		setImposteriser(ClassImposteriser.INSTANCE);
	}};
	final PreferencesBase preferences = context.mock(PreferencesBase.class, "preferences");
	final FileSettings fileSettings = new FileSettings();

	public void testReadIntoSetsEachKnownSettingAndModuleValue() throws Exception {
		HashMap<String, Integer> columnMemory = new HashMap<String, Integer>();
		columnMemory.put("Ship To", 120);
		context.checking(new PreferencesExpectations(this, preferences, columnMemory));

		fileSettings.readInto(FileSettings.Source.SETTINGS, new JSONObject(SETTINGS_JSON), preferences);
		context.assertIsSatisfied();
	}

	/** Decimals in the file, as the program writes them, come back in the keys' types at a start. */
	public void testDecimalsReadBackInTheKeysTypes() throws Exception {
		Preferences.initializeTestMode();
		Preferences p = Preferences.getInstance();
		fileSettings.readInto(FileSettings.Source.SETTINGS,
				new JSONObject("{\"options-box-weight\": 0.5, \"tax-rate-default-rate\": 6.5}"), p);
		assertEquals(Float.valueOf(0.5f), p.getValue(RegistryKey.OPTIONS_BOX_WEIGHT));
		assertEquals(Double.valueOf(6.5), p.getValue(RegistryKey.TAX_RATE_DEFAULT_RATE));
	}

	public void testWrittenSettingsReadBackLeavingOutDefaults() throws Exception {
		OrderAddress address = new OrderAddress();
		address.setCity(new DBString("San Jose"));
		final ArrayList<OriginDefinition> origins = new ArrayList<OriginDefinition>();
		origins.add(new OriginDefinition("Warehouse", address));

		HashMap<String, Serializable> registry = new HashMap<String, Serializable>();
		registry.put(RegistryKey.CONTAINER_DIALOG_PROMPT.KEY_NAME, Boolean.TRUE);
		registry.put(RegistryKey.SETTINGS_ORIGINS.KEY_NAME, origins);
		HashMap<String, HashMap<String, String>> modules = new HashMap<String, HashMap<String, String>>();
		modules.put("Auto-Emailer V1", new HashMap<String, String>());
		modules.get("Auto-Emailer V1").put("IS_ENABLED", "True");

		JSONObject json = fileSettings.asJson(registry, new HashMap<String, String>(), modules);

		context.checking(new AutoEmailerExpectations(this, preferences));
		context.checking(new Expectations() {{
			oneOf(preferences).setValue(RegistryKey.SETTINGS_ORIGINS, origins);
		}});
		// Through text, as in the file.
		fileSettings.readInto(FileSettings.Source.SETTINGS, new JSONObject(json.toString()), preferences);
		context.assertIsSatisfied();
	}
}
