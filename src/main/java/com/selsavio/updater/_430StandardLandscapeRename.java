package com.selsavio.updater;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.db.DBConfig;
import com.selsavio.util.DBString;

/**
 * This is a simple update task that changes the form settings
 * from the old form names to the new form names.
 *
 */
public class _430StandardLandscapeRename extends UpdateTask {

	private static final String STANDARD_LANDSCAPE_A = "Standard Landscape A";
	private static final String STANDARD_LANDSCAPE_B = "Standard Landscape B";

	private static final String CONFIG_KEY= "u_430StandardLandscapeRename";

	public void doUpdate(Updater controller) throws UpdateException {

		// The preference is read as a String; needUpdate has already compared it with the old
		// names.
		String formSetting = (String) Preferences.get(RegistryKey.SETTINGS_FORM_STYLE);

		//if this is not one of the form settings, leave this setting alone
		if(formSetting.equals(STANDARD_LANDSCAPE_A))
			Preferences.put(RegistryKey.SETTINGS_FORM_STYLE, "ReadyLabel TFLG1 Style A");

		else if(formSetting.equals(STANDARD_LANDSCAPE_B))
			Preferences.put(RegistryKey.SETTINGS_FORM_STYLE, "ReadyLabel TFLG1 Style B");
		
		// The marker is set even when no name matched, so this runs at most once.
		DBConfig.setConfig(CONFIG_KEY, new DBString("1"));
	}

	public boolean needUpdate() throws UpdateCheckException {

		String formSetting = (String) Preferences.get(RegistryKey.SETTINGS_FORM_STYLE);

		// Needed only while unmarked and while the stored form style is one of the two old names.
		return ((DBConfig.getConfig(CONFIG_KEY).isSet()==false) &&
				(formSetting.equals(STANDARD_LANDSCAPE_A) || formSetting.equals(STANDARD_LANDSCAPE_B)));
	}

	@Override
	public boolean isAutomatic() {
		return true;
	}
}
