package com.selsavio.updater;

/**
 * This class just holds references to UpdateTasks that are built in
 * to the program.
 */
public class BuiltinUpdates {
	/**
	 * Updates are checked and run in this array order within both the automatic and the asked
	 * groups.
	 */
	public static UpdateTask[] updates={

			new _399FixBrokenImportMaps(),
			new _402InstallSampleMap2(),
			new _420InstallAddressBookMap(),
			new _PreferencesAndLicenceRelocation(),
			new _ImportMapsRelocation(),
			new _430StandardLandscapeRename(),
			new _510OrderStubsCleaner()
	};

}
