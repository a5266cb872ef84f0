/*
 * Automatic one-time update that clears the stored ORDER_STUBS value, by setting it to null, for
 * four named modules. It then sets a config flag that makes needUpdate false on later checks.
 */
package com.selsavio.updater;

import com.selsavio.config.Preferences;
import com.selsavio.db.DBConfig;
import com.selsavio.util.DBString;

/**
 *
 * The order stubs are gone. In this update, we remove all settings stored for them locally.
 *
 */
public class _510OrderStubsCleaner extends UpdateTask {

	private static final String CONFIG_KEY= "u_510OrderStubsCleaner";

	@Override
	public boolean needUpdate() throws UpdateCheckException {
		return (DBConfig.getConfig(CONFIG_KEY).isSet()==false);
	}

	@Override
	public void doUpdate(Updater controller) throws UpdateException {
		Preferences.getInstance().setModuleValue("Amazon Importer Module V1", "ORDER_STUBS", null);
		Preferences.getInstance().setModuleValue("PayPal Importer Module V1", "ORDER_STUBS", null);
		Preferences.getInstance().setModuleValue("QuickBooks Module V1", "ORDER_STUBS", null);
		Preferences.getInstance().setModuleValue("ShopSite Importer Module V1", "ORDER_STUBS", null);
		// The flag is written last, so an exception from any clearing call leaves it unset and the
		// task due again.
		DBConfig.setConfig(CONFIG_KEY, new DBString("1"));
	}

	@Override
	public boolean isAutomatic() {
		return true;
	}
}
