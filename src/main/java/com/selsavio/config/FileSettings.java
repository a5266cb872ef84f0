/*
 * Reads the site-default and user settings JSON files into a PreferencesBase, and writes the
 * current settings back to the user file. Loading decodes each top-level key through FileSetting
 * into a flat internal map. It pulls out the reserved "modules" and "dialog_options" entries for
 * their own update calls and hands the rest to the registry. Saving works the other way: registry
 * values equal to their default are left out, the reserved maps are added under their keys, and
 * the text goes to a numbered temporary file that is then renamed over the settings file.
 */
package com.selsavio.config;

import com.selsavio.base.Application;
import com.selsavio.util.DBType;
import com.selsavio.util.Debug;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for loading and saving settings from/to JSON.
 */
public class FileSettings {
	final Logger log = Logger.getLogger(FileSettings.class);
	private static Logger trace = Logger.getLogger("trace");

	/**
	 * Both paths are fixed from the library folder when the enum is first used; declaration order
	 * is the load order.
	 */
	public enum Source {
		SITE_DEFAULTS(Application.getLibraryFolder() + File.separator
				+ "site_defaults.json"),
		SETTINGS(Application.getLibraryFolder() + File.separator
				+ "settings.json");
		final String path;

		Source(String path) {
			this.path = path;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	/**
	 * key() uses the lowercase enum name as the internal name, for example "dialog_options" for
	 * DIALOG_OPTIONS.
	 */
	enum ReservedKey {
		MODULES, DIALOG_OPTIONS;
		public FileSettingKey key() {
			return new FileSettingKey(null, name().toLowerCase(), null);
		}
	}

	/**
	 * Load settings from one or more JSON files into preferencesBase.
	 * @param preferencesBase where to store settings.
	 * @return true if successful.
	 */
	protected boolean loadInto(PreferencesBase preferencesBase) {
		boolean error = false;
		// SETTINGS is read after SITE_DEFAULTS, so its values reach preferencesBase last.
		for (Source source : Source.values()) {
			File f = new File(source.toString());
			// A missing or unreadable file is skipped without counting as an error.
			if (!f.canRead()) continue;
			try {
				String jsonSource = SUtility.readStringFromFile(f
						.getAbsolutePath());
				try {
					this.readInto(source,
							new JSONObject(jsonSource), preferencesBase);
				} catch (JSONException e) {
					log.error("Could not parse settings file.", e);
					log.error("'''" + jsonSource + "'''");
					// The other file is still processed; failure is only reported in the return
					// value at the end.
					error = true;
				}
			} catch (IOException e) {
				log.error("Could not read settings file " + source, e);
				error = true;
			}
		}
		return !error;
	}

	/**
	 * Add settings from the specified json file to preferencesBase.
	 * @param source
	 * @param root
	 * @param preferencesBase
	 * @throws IOException
	 * @throws JSONException 
	 */
	@SuppressWarnings("unchecked")
	protected void readInto(Source source, JSONObject root,
			PreferencesBase preferencesBase) throws JSONException, IOException {
		String[] names = JSONObject.getNames(root);
		if (names == null) return;
		// Keys that fail to decode are dropped with a warning inside makeHashMap.
		HashMap map = makeHashMap(root);
		if (trace.isDebugEnabled()) {
			trace.debug("Decoded map: " + Debug.dump(map));
		}
		try {
			// The cast only checks the outer HashMap, and a non-map value is logged while the
			// other sections still load. Removing the entry keeps it out of the registry update
			// below.
			HashMap<String, HashMap<String, String>> modules = (HashMap) (map.remove(ReservedKey.MODULES.key().internalName));
			if (modules == null) {
				// Only the user file is expected to carry module settings.
				if (source == Source.SETTINGS) {
					log.warn("No module settings found.");
				}
			} else {
				PreferencesBase.updateModuleSettingsFromHashMap(preferencesBase, modules);
			}
		} catch (ClassCastException e) {
			log.error("Unable to restore module settings.", e);
		}

		try {
			HashMap<String, String> dialog = (HashMap<String, String>) (map.remove(ReservedKey.DIALOG_OPTIONS.key().internalName));
			/* it's possible for dialog to be null without error */
			if (dialog != null) {
				PreferencesBase
						.updateDialogSettingsFromHashMap(preferencesBase,
								dialog);
			}
		} catch (ClassCastException e) {
			log.error("Unable to restore dialog options settings.", e);
		}
		// Everything left after both reserved entries are removed goes to the registry.
		PreferencesBase.updateRegistryFromHashMap(preferencesBase, map);

	}

	/**
	 * Decode a json file into a flat hashmap like that which is internalized inside a
	 * {@link PreferencesBase}.
	 * @param root
	 * @return
	 */
	protected HashMap<String, Serializable> makeHashMap(JSONObject root) {
		HashMap<String, Serializable> result = new HashMap<String, Serializable>();
		String[] names = JSONObject.getNames(root);
		if (names == null) return result;
		for (String key : names) {
			try {
				FileSetting setting = new FileSetting(key, root.get(key));
				// Values are stored under the internal name, so flag suffixes from the file do not
				// appear in the map.
				result.put(setting.getInternalName(), setting.getInternalValue());
			} catch (JSONException e) {
				log.warn(String.format(
						"JSON key '%s' could not be read: " + e.getMessage(), key));
			} catch (IOException e) {
				log.warn(String.format(
						"JSON key '%s' could not be read: " + e.getMessage(), key));
			}
		}
		return result;
	}

	/**
	 * Write out settings to the .json file.
	 * @param registry The registry map.
	 * @param dialogOptions The dialog options hashmap.
	 * @param moduleOptions The module options hashmap.
	 * @throws IOException if writing fails.
	 */
	public void save(HashMap<String, Serializable> registry,
			HashMap<String, String> dialogOptions,
			HashMap<String, HashMap<String, String>> moduleOptions)
			throws IOException {
		JSONObject root = asJson(registry, dialogOptions, moduleOptions);
		String buffer;
		try {
			buffer = root.toString(2);
		} catch (JSONException e) {
			// Should never happen.
			AssertionError ae = new AssertionError(
					"Unable to serialize settings!");
			ae.initCause(e);
			throw ae;
		}

		File target = new File(Source.SETTINGS.toString());
		// Picks the first unused temporary name: if settings.json-0.new and -1.new exist, i runs
		// 0, 1, 2 and the file becomes settings.json-2.new.
		int i = 0;
		String newName;
		do {
			newName = Source.SETTINGS.toString() + "-" + i + ".new";
			++i;
		} while (new File(newName).exists());
		File newFile = new File(newName);
		SUtility.writeFile(newFile, buffer.getBytes("UTF-8"));
		// On Windows, renaming onto an existing file can fail, so the old file is removed first.
		if (Native.isWindows()) {
			target.delete();
		}
		// If the rename failed or the temporary file is still there, the target is deleted and the
		// rename retried. One last attempt follows a garbage collection, and only then does saving
		// fail.
		if (!newFile.renameTo(target) || new File(newName).exists()) {
			target.delete();
			if (!newFile.renameTo(target)) {
				System.gc();
				target.delete();
				if (!newFile.renameTo(target))
					throw new IOException("Unable to overwrite settings file.");
			}
		}
	}

	/**
	 * Convert the provided maps into JSON.
	 * @param registry
	 * @param dialogOptions
	 * @param moduleOptions
	 * @return
	 */
	protected JSONObject asJson(HashMap<String, Serializable> registry,
		HashMap<String, String> dialogOptions,
		HashMap<String, HashMap<String, String>> moduleOptions) {
		JSONObject root = new JSONObject();
		// Insert all non-default values. Saves space.
		for (String key : registry.keySet()) {
			@SuppressWarnings("unused")
			FileSettingKey ignore = new FileSettingKey(null, key, null);
			Serializable value = registry.get(key);
			// A value equal to its registry default is skipped only when that default is a
			// standard type or a DBType; values with other default types are always written.
			if (RegistryKey.valueOf(key) != null) {
				Serializable def = RegistryKey.valueOf(key).DEFAULT_VALUE;
				if (FileSetting.isStandardProperty(def.getClass()) ||
				    def instanceof DBType) {
					if (SUtility.equals(value, def)) {
						continue;
					}
				}
			}
			// Registry keys are written in lower case.
			insert(root, key.toLowerCase(), value);
		}
		// Dialog options are stored under "dialog_options".
		insert(root, ReservedKey.DIALOG_OPTIONS.key().internalName, dialogOptions);
		// Module settings are stored under "modules".
		insert(root, ReservedKey.MODULES.key().internalName, moduleOptions);
		return root;
	}

	/**
	 * Insert FileSetting(key, value) into root.
	 * @param root
	 * @param key
	 * @param value
	 */
	private void insert(JSONObject root, String key, Serializable value) {
		// A key that fails to convert is logged and left out while the rest of the save continues.
		FileSetting setting = new FileSetting(key, value);
		try {
			root.put(setting.getExternalName(), setting.getExternalValue());
		} catch (JSONException e) {
			log
					.error(String.format(
						"Unable to serialize settings key '%s': %s", key, e
									.getMessage(), e));
			// and continue.
		} catch (IOException e) {
			log
					.error(String.format(
						"Unable to serialize settings key '%s': %s", key, e
									.getMessage(), e));
			// and continue.
		}
	}

}
