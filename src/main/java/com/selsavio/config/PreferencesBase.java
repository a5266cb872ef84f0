package com.selsavio.config;

import com.selsavio.events.EventManager;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.util.Debug;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * User preferences and layout storage class. This class is mainly used for storing the layout information but might
 * be used for other purposes as well.
 */
public class PreferencesBase {

	/******************************************************************************************
	 * Construction
	 ******************************************************************************************/
	/** Only the Singleton implementation can create new instances of this class. Create a FileSettings object
	 * for the usual FileSystem access or pass null for testing.
	 * @param fileSettings object used to load and save the settings or null if none is used.
	 */
	protected PreferencesBase(FileSettings fileSettings) {
		// With null, load and save skip storage but still clear dirty.
		this.fileSettings = fileSettings;
	}

	/** Set when settings changed since the last load or save. */
	private boolean dirty = false;

	/** Settings will be saved every change if setAutoSave receives TRUE. */
	private boolean autosave = false;

	/** Events will not be sent. Turned off during testing. */
	protected boolean eventsEnabled = true;
	/** Reference to the file read-write object in the production implementation but can be set to null for testing. */
	private final FileSettings fileSettings;

	/**
	 * Registry map of all key-value pairs for this instance. Use getValue() to access a key and setValue() to set
	 * a key. In case of
	 * <ul>
	 *   <li>getValue() the value is retrieved from the map or the key's default value if it is non-existing.
	 *   <li>setValue() the value is converted to the key's type and stored, or the key is removed for null.
	 * </ul>
	 * 
	 * The map does not enforce a specific implementation of class Serializable for value. See
	 * {@link RegistryKey} for documentation of the different formats expected.
	 */
	protected final HashMap<String,Serializable> registry = new HashMap<String,Serializable>();

	/** Dialog settings, saved together with the registry. Accessible through getDialogOption(). */
	private final HashMap<String,String> dialogOptions = new HashMap<String,String>();

	/** All other modules get their settings placed here, saved together with the registry. */
	private final HashMap<String, HashMap<String,String>> moduleOptions = new HashMap<String,HashMap<String,String>>();

	/******************************************************************************************
	 * Loading and Saving
	 ******************************************************************************************/
	static final Logger log = Logger.getLogger(PreferencesBase.class);
	private static Logger trace = Logger.getLogger("trace");

	/** Load the preferences from the stored preferences file. */
	void load () {
		synchronized (this) {
			if (fileSettings != null)
				fileSettings.loadInto(this);
			dirty = false;
		}
	}

	/**
	 * Registers only on the false-to-true change, so repeated true calls do not add duplicate
	 * handlers. Turning off removes every handler registered for this object.
	 */
	public void setAutoSave(boolean autosave) {
		if (!this.autosave && autosave) {
			// Save on every preference change
			EventManager.addHandler(PreferenceChangedEvent.class, this, "autoSave");
		}
		else if (this.autosave && !autosave) {
			// Remove all event handlers
			EventManager.removeHandlers(this);
		}
		this.autosave = autosave;
	}

	/** dirty flag method used to call save() in case of dirty. */
	public void autoSave() {
		try {
			save();
		}
		catch (Exception e) {
			log.error("Autosave settings failed.", e);
		}
	}

	/** Save the preferences to the stored preferences file.
	 * @throws IOException
	 */
	public void save () throws IOException {
		// Cancel unless autosave is on and there are changes
		if (!autosave || !dirty)
			return;

		synchronized (this) {
			if (fileSettings != null)
				fileSettings.save(registry, dialogOptions, moduleOptions);
			dirty = false;
		}
	}

	/******************************************************************************************
	 * Registry Access
	 ******************************************************************************************/

	/** Simply return the object.
	 */
	public static Serializable get (RegistryKey key) {
		// Calling any static accessor creates and loads the singleton if it does not exist yet.
		return Preferences.getInstance().getValue(key);
	}

	/** Simply return the object, or the key's default value if it is not set.
	 */
	public Serializable getValue (RegistryKey key) {
		// Null counts as unset, and setValue never stores null because it removes the key instead.
		Serializable r = registry.get(key.KEY_NAME);
		if (r == null)
			return key.DEFAULT_VALUE;
		return r;
	}

	/** Returns TRUE if the setting exists in the preferences file. This is useful when
	 * a new registrykey is introduced; if the value is not set and no defaultvalue exists
	 * in the registry key, ad-hoc code can be written to set a specific default value.
	 */
	public static boolean isSet (RegistryKey key) {
		return Preferences.getInstance().isSetValue(key);
	}

	/** Returns TRUE if a value is stored for the key.
	 */
	public boolean isSetValue (RegistryKey key) {
		Serializable r = registry.get(key.KEY_NAME);
		return (r != null);
	}

	/** Simply put the given key and value into the hashmap or, if value is null, remove the key
	 * from the map.
	 */
	public synchronized void setValue (RegistryKey key, Serializable value) {
		// convert numeric values to the type expected by the key
		if (value != null) {
			// Boxed numbers are widened to the key's type before the type check. For example,
			// Integer 5 for a Long key becomes 5L, and Double 0.1 for a Float key becomes 0.1f,
			// which loses precision. Other pairs, such as Long for an Integer key, are not
			// converted and fail the check.
			if (       (key.TYPE == Long.class)
					&& (value instanceof Integer)) {
				value = new Long(((Integer)value).intValue());
			}
			if (       (key.TYPE == Double.class)
					&& (value instanceof Float)) {
				value = Double.valueOf(((Float)value).floatValue());
			}
			if (       (key.TYPE == Double.class)
					&& (value instanceof Integer)) {
				value = Double.valueOf(((Integer)value).intValue());
			}
			if (       (key.TYPE == Float.class)
					&& (value instanceof Double)) {
				value = Float.valueOf(((Double)value).floatValue());
			}
			if (       (key.TYPE == Float.class)
					&& (value instanceof Integer)) {
				value = Float.valueOf(((Integer)value).intValue());
			}
		}

		// A mismatch throws before the registry changes, so nothing is stored, dirty is unchanged
		// and no event is sent.
		if (value != null && !key.TYPE.isAssignableFrom(value.getClass()))
			throw new IllegalArgumentException ("The specified value is not an instance of " + key.TYPE);

		if (value == null)
			registry.remove(key.KEY_NAME);
		else
			registry.put(key.KEY_NAME, value);

		// Dirty is set and an event is sent even when the new value equals the old one.
		dirty=true;

		// send update notification
		if (eventsEnabled)
			EventManager.sendEvent (new PreferenceChangedEvent(key));
	}

	/** Add the value to a module-specific hashmap for the given key. */
	public synchronized void setModuleValue (String moduleName, String moduleKey, String value) {
		HashMap<String,String> opts = moduleOptions.get(moduleName);
		if (opts == null)
			opts = new HashMap<String,String>();
		// A null value removes the key, and the module map stays in place even when it becomes
		// empty.
		if (value == null)
			opts.remove(moduleKey);
		else
			opts.put(moduleKey, value);
		moduleOptions.put(moduleName, opts);

		if (trace.isDebugEnabled())
			trace.debug("Module " + moduleName + ", key " + moduleKey + " changed to " + Debug.dump(value, 1));

		dirty=true;
		// send update notification
		if (eventsEnabled)
			EventManager.sendEvent (new PreferenceChangedEvent("module:"+moduleName+":"+moduleKey));
	}

	/** Get the configuration value for a module option key. */
	public synchronized String getModuleValue (String moduleName, String moduleKey) {
		HashMap<String,String> opts = moduleOptions.get(moduleName);
		if (opts == null)
			return null;
		return opts.get(moduleKey);
	}

	/******************************************************************************************
	 * Convenience getter/setter
	 ******************************************************************************************/
	public static boolean getBool(RegistryKey key) {
		// The key must resolve to a Boolean, because a null value cannot be unboxed.
		return (Boolean)get(key);
	}

	public static void put(RegistryKey key, Serializable value) {
		Preferences.getInstance().setValue(key, value);
	}

	/******************************************************************************************
	 * Dialog Settings
	 ******************************************************************************************/

	public String getDialogOption(String key) {
		return dialogOptions.get(key);
	}

	/** Set a field in the dialog setting. */
	public void setDialogOption(String fieldName, String setting) {
		// Dialog options set neither dirty nor an event, so changing only them does not trigger an
		// auto save.
		dialogOptions.put(fieldName, setting);
	}

	/******************************************************************************************
	 * Cloning/Synchronisation
	 ******************************************************************************************/

	protected static void updateDialogSettingsFromHashMap (PreferencesBase preferencesBase, HashMap<String, String> dialog) {
		for (String key : dialog.keySet())
			preferencesBase.setDialogOption(key, dialog.get(key));
	}

	protected static void updateRegistryFromHashMap (PreferencesBase preferencesBase, HashMap<String, Serializable> map) {
		// copy all entries
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			String name = key.toString();
			boolean found = false;
			for (RegistryKey regKey : RegistryKey.values()) {
				// Stored names are matched case-insensitively against constant names, not
				// KEY_NAME. Null values are skipped and the default stays in effect. Wrong types
				// are logged and skipped, and each accepted entry goes through setValue and its
				// event.
				if (regKey.name().equalsIgnoreCase(name)) {
					found = true;

					Object settingsValue = map.get (key);
					if (settingsValue != null) {
						try {
							preferencesBase.setValue(regKey, (Serializable)settingsValue);
						}
						catch (IllegalArgumentException e) {
							log.error (String.format("Key-value %s = %s has wrong type: " + e.getMessage(), regKey.name(), settingsValue), e);
						}
					}
				}
			}
			if (!found)
				log.warn (String.format("Settings key '%s' not found.", name));
		}
	}

	protected static void updateModuleSettingsFromHashMap(PreferencesBase preferencesBase, HashMap<String, HashMap<String, String>> modules) {
		for (String moduleName : modules.keySet()) {
			HashMap<String,String> moduleMap;
			try {
				moduleMap = modules.get(moduleName);
			}
			catch (ClassCastException e) {
				log.error("Unable to restore module settings for " + moduleName, e);
				continue;
			}

			for (String key : moduleMap.keySet())
				preferencesBase.setModuleValue(moduleName, key, moduleMap.get(key));
		}
	}

}
