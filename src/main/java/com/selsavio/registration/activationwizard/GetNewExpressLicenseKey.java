/*
 * Runs as a background task that asks KeyHandler for a new account key and stores it in the public
 * licenseKey field, where SignupExpressPage reads it. It then clears the stored username and
 * password of a named shipping module in Preferences.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.base.Task;
import com.selsavio.config.Preferences;
import com.selsavio.registration.KeyHandler;

public class GetNewExpressLicenseKey extends Task {

	public String licenseKey;

	public GetNewExpressLicenseKey() {
		super("New Express License Registration");
	}

	@Override
	public String getWorkTask() {
		return "Registering new ReadyShipper Express License...";
	}

	@Override
	public Object call() throws Exception {
		// If the key request throws, the credentials are not cleared and licenseKey stays null.
		licenseKey = KeyHandler.doNewAccountKey();
		cleanUpOldExpress1Credentials();
		return null;
	}

	private void cleanUpOldExpress1Credentials() {
		Preferences.getInstance().setModuleValue("Express 1 Shipping Module 1", "SWS_USERNAME", null);
		Preferences.getInstance().setModuleValue("Express 1 Shipping Module 1", "SWS_PASSWORD", null);
	}
}
