/*
 * Converts one named setting between its in-memory form (an internal name and a Serializable
 * value) and its JSON form (an external name and a value JSON can hold). Whichever side is missing
 * is generated on first request. Plain values pass through unchanged, and DBString values travel
 * as strings. String-keyed maps, JSON arrays and JSON objects are converted entry by entry through
 * child FileSetting instances, and anything else is Java-serialized, gzipped and Base64-encoded.
 * For the string-encoded kinds, the external name carries a flag suffix so that reading back knows
 * how to decode the string.
 */
package com.selsavio.config;

import com.selsavio.util.Base64;
import com.selsavio.util.DBString;
import com.selsavio.util.GZIPHelper;
import com.selsavio.util.SUtility;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSetting {
	private final Logger log = Logger.getLogger(getClass());
	/**
	 * Internal key; stays null until generateInternal runs when the instance was built from the
	 * JSON side.
	 */
	FileSettingKey name;
	/**
	 * Internal value; while it is null, generateInternal rebuilds it from the external side.
	 */
	Serializable internal;
	/**
	 * JSON-side value; null means it has not been generated yet, so generateExternal repeats its
	 * work on each call while the internal value is itself null.
	 */
	private Object external = null;
	private FileSettingKey externalName = null;

	public FileSetting(String name, Serializable value) {
		super();
		this.name = new FileSettingKey(null, name, null);
		this.internal = value;
	}

	/**
	 * Expects an object holding exactly one key, the shape that asJsonObject produces.
	 */
	public FileSetting(JSONObject json) throws JSONException {
		super();
		String[] names = JSONObject.getNames(json);
		if (names.length != 1) throw new IllegalArgumentException("Need exactly one setting in json");
		external = json.get(names[0]);
		externalName = new FileSettingKey(names[0], null, null);
	}

	public FileSetting(String key, Object object) {
		external = object;
		externalName = new FileSettingKey(key, null, null);
	}

	public Serializable getInternalValue() throws IOException {
		generateInternal();
		return internal;
	}

	public String getInternalName() throws IOException {
		generateInternal();
		return name.internalName;
	}

	/**
	 * Internal value = HashMap<String, ...>, Serializable[], or non-java-util Serializable
	 * (which includes types explicitly not supported by JSON)
	 * @return the external value.
	 */
	public Object getExternalValue() throws IOException {
		generateExternal();
		return external;
	}

	public String getExternalName() throws IOException {
		generateExternal();
		return externalName.externalName;
	}

	@SuppressWarnings("unchecked")
	private void generateExternal() throws IOException {
		if (external != null) return;
		// Plain values keep the same key with no flag.
		externalName = name;
		if (internal == null || isStandardProperty(internal.getClass())) {
			external = internal;
			return;
		}
		if (internal instanceof DBString) {
			external = ((DBString) internal).toString(null);
			// The DBSTRING flag on the key tells generateInternal to rebuild a DBString from the
			// string.
			externalName = new FileSettingKey(null, name.internalName, SettingType.DBSTRING.id);
			return;
		}
		// Integer arrays are handed to JSON as they are; generateInternal turns the resulting JSON
		// array back into an Integer[] through createShapedArray.
		if (internal instanceof Integer[]) {
			external = internal;
			return;
		}
		// A map becomes a JSON object only when every key is a String and every value
		// Serializable. Each entry goes through a child setting, so nested values get the same
		// treatment and their keys may gain flags. One unsuitable entry discards the partial
		// submap and serializes the whole map instead.
		if (internal instanceof Map) {
			Map<Object,Object> map = (Map<Object,Object>) internal;
			HashMap<String,Object> submap = new HashMap<String,Object>();
			for (Object key : map.keySet()) {
				Object subvalue = map.get(key);
				if (!(key instanceof String) || !(subvalue instanceof Serializable)) {
					generateSerial();
					return;
				}
				FileSetting subsetting = new FileSetting((String) key, (Serializable) subvalue);
				submap.put(subsetting.getExternalName(), subsetting.getExternalValue());
			}
			external = submap;
			return;
		}
		generateSerial();
		return;
	}

	private void generateSerial() throws IOException {
		externalName = new FileSettingKey(null, name.internalName, SettingType.BASE64_GZIP_SERIALIZED.id);
		// Newlines from the encoder are removed so the value is a single-line JSON string; the
		// flag lets generateInternal undo the three steps in reverse order.
		external = Base64.base64Encode(GZIPHelper.compress(SUtility.serialize(internal))).replaceAll("\n", "");
	}

	/**
	 * Chooses the array type for restoring a JSON array: Integer[] when the first element and
	 * every later one is an Integer, otherwise Serializable[], with empty slots that the caller
	 * fills. For [1, 2, 3] this gives a three-slot Integer[], for [1, "a"] a two-slot
	 * Serializable[].
	 */
	protected static Serializable[] createShapedArray(JSONArray array)
			throws JSONException {
		if (array.length() == 0) return new Serializable[0];
		Class type = null;
		if (array.get(0) instanceof Integer) {
			type = Integer.class;
			for (int i = 1; i < array.length(); ++i)
				if (!array.get(i).getClass().isAssignableFrom(type))
					return new Serializable[array.length()];
			return (Serializable[]) Array.newInstance(type, array.length());
		}
		return new Serializable[array.length()];
	}

	private void generateInternal() throws IOException {
		if (internal != null) return;
		// The internal key drops the flag, so the flag only steers the decoding below.
		name = new FileSettingKey(null, externalName.internalName, null);
		try {
			// Both flagged kinds hold a string, which is cast here; a value of another class
			// raises ClassCastException, reported as an IOException.
			if (externalName.flags.equals(SettingType.DBSTRING.id)) {
				internal = new DBString((String) external);
				return;
			}
			if (externalName.flags.equals(SettingType.BASE64_GZIP_SERIALIZED.id)) {
				internal = SUtility.deserialize(
						GZIPHelper.decompress(
						Base64.base64Decode((String) external)));
				return;
			}
			// Each element is restored through a child setting named by its index, so nested
			// arrays and objects are rebuilt recursively.
			if (external instanceof JSONArray) {
				int l = ((JSONArray) external).length();
				Serializable[] r = createShapedArray((JSONArray) external);
				for (int i = 0; i < l; ++i) {
					FileSetting setting;
					try {
						setting = new FileSetting("" + i, ((JSONArray) external).get(i));
					} catch (JSONException e) {
						IOException ie = new IOException("Unable to restore a settings array: " + e.getMessage());
						e.initCause(e);
						throw ie;
					}
					r[i] = setting.getInternalValue();
				}
				internal = r;
				return;
			}
			// Numbers, strings and booleans are kept as they are.
			if (!(external instanceof JSONObject)) {
				internal = (Serializable) external;
				return;
			}
			internal = new HashMap<String, Serializable>();
			// An empty JSON object gives null names and so an empty map.
			String[] names = JSONObject.getNames((JSONObject) external);
			if (names != null) {
				for (String key: names) {
					FileSetting setting;
					try {
						setting = new FileSetting(key, ((JSONObject) external).get(key));
					} catch (JSONException e) {
						IOException ie = new IOException("Unable to restore a settings map: " + e.getMessage());
						e.initCause(e);
						throw ie;
					}
					((HashMap) internal).put(setting.getInternalName(), setting.getInternalValue());
				}
			}
			return;
		} catch (ClassCastException e) {
			IOException ie = new IOException("unexpected value class: " + e.getMessage());
			ie.initCause(e);
			throw ie;
		} catch (JSONException e) {
			IOException ie = new IOException("unable to internalize: " + e.getMessage());
			ie.initCause(e);
			throw ie;
		}
	}

	/**
	 * True for primitive classes, and when the class is Byte, Short, Integer, Long, Float, Double,
	 * Character, String or Boolean, or a supertype of one of them; such values go into JSON
	 * unchanged.
	 */
	static boolean isStandardProperty(Class clazz) {
			return clazz.isPrimitive()
			||
			clazz.isAssignableFrom(Byte.class)
			||
			clazz.isAssignableFrom(Short.class)
			||
			clazz.isAssignableFrom(Integer.class)
			||
			clazz.isAssignableFrom(Long.class)
			||
			clazz.isAssignableFrom(Float.class)
			||
			clazz.isAssignableFrom(Double.class)
			||
			clazz.isAssignableFrom(Character.class)
			||
			clazz.isAssignableFrom(String.class)
			||
			clazz.isAssignableFrom(Boolean.class);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Builds the one-key object that the JSONObject constructor accepts, generating the external
	 * side first.
	 */
	public JSONObject asJsonObject() throws JSONException, IOException {
		JSONObject r = new JSONObject();
		r.put(getExternalName(), getExternalValue());
		return r;
	}
}
