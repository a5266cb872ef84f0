package com.selsavio.tablestorage;

import com.selsavio.base.Application;
import com.selsavio.data.OrderTableColumn;
import com.selsavio.data.SemiAbstractTableColumn;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keys are application column names and values are the header names written out. LinkedHashMap
 * keeps insertion order, which is the column order in the JSON and in getMappedColumnNames.
 */
public class ExportCsvMap extends LinkedHashMap<String,String> {
	private static Logger log = Logger.getLogger(ExportCsvMap.class);

	public static final String EXPMAPEXTENSTION = ".rsmap";
	public static final String EXPMAPDIR = "Tracking Export Maps";

	public static final String STANDARD_MAP_NAME = "Standard";

	/**
	 * The Key codes in the persistent hash map.
	 */
	public enum Key {
		READYSHIPPER_COLUMNS("columnHeader"),
		COLUMN_NAMES("rightList"),
		LINE_ENDING("lineEnding");
		/**
		 * JSON property name. Changing it makes existing .rsmap files load with empty column
		 * lists, because missing arrays are read as empty.
		 */
		public String key;
		Key (String value) {
			key = value;
		}
	};
	/**
	 * Valid line ending markers for the CSV file.
	 */
	public enum LineEnding {
		UNIX("\n"),
		CARRIAGE_RETURN("\r"),
		WINDOWS("\r\n");
		public String ending;
		LineEnding (String ending) {
			this.ending = ending;
		}
	};
	
	/**
	 * Built-in map that is never read from disk. Each call builds a new instance, so a caller may
	 * modify it.
	 */
	public static ExportCsvMap getStandardMap () {
		ExportCsvMap m = new ExportCsvMap(STANDARD_MAP_NAME);
		m.put(OrderTableColumn.PRIMARY_ID.getColumnValue().getColumnName(), "OrderID");
		m.put(OrderTableColumn.SHIP_COST.getColumnValue().getColumnName(), "ShipCost");
		m.put(OrderTableColumn.SHIP_DATE_DATE_ONLY.getColumnValue().getColumnName(), "ShipDate");
		m.put(OrderTableColumn.SHIP_DATE_TIME_ONLY.getColumnValue().getColumnName(), "ShipTime");
		m.put(OrderTableColumn.SHIP_TYPE.getColumnValue().getColumnName(), "ShipType");
		m.put(OrderTableColumn.TRACKING_NUMBERS.getColumnValue().getColumnName(), "TrackingNum");
		m.put(OrderTableColumn.STATUS.getColumnValue().getColumnName(), "Status");
		return m;
	}

	private String name;
	private LineEnding lineEnding = LineEnding.UNIX;

	public ExportCsvMap( String name) {
		this.setName(name);
	}

	public ExportCsvMap( String name, String[] keys, String[] values ) {
		this(name, keys, values, LineEnding.UNIX );
	}

	public ExportCsvMap( String name, String[] keys, String[] values, LineEnding lineEnding ) {
		this(name);
		setLineEnding(lineEnding);
		// Keys and values are paired by index. values must be at least as long as keys, or an
		// ArrayIndexOutOfBoundsException is thrown. A repeated key keeps its first position but
		// takes the later value.
		for (int i = 0; i < keys.length; i++)
			this.put(keys[i], values[i]);
	}

	/**
	 * Serializes the map as a JSON String in the following format:<br> 
	 * {<br>
	 * &nbsp;&nbsp;	"rightList": ["col1", "col2", "col3"]<br>
	 * &nbsp;&nbsp;	"columnHeader": ["column1", "column2", "column3"]<br>
	 * &nbsp;&nbsp;	"lineEnding": "LINEENDING"<br>
	 * } 
	 *
	 * @return A multi-Line String containing the keys and values of the map
	 * @throws JSONException 
	 */
	public String toJSONString() throws JSONException {
		JSONObject out = new JSONObject();
		// keySet and values iterate in the same order, so the two arrays stay aligned index by
		// index.
		out.put(Key.READYSHIPPER_COLUMNS.key, new JSONArray( this.keySet()));
		out.put(Key.COLUMN_NAMES.key, new JSONArray( this.values()));
		// Stored as the enum name, e.g. "WINDOWS", not as the ending characters.
		out.put(Key.LINE_ENDING.key, lineEnding.name());
		
		return out.toString(2);
	}


	/**
	 * This method converts a String serialized using {@link #toJSONString() toJSONString()}
	 * back to an a map using the provided name.
	 * 
	 * @param name The name of the map
	 * @param source The inputs String
	 * @return A new {@link ExportCsvMap}. <code>null</code> on any error in which case the error
	 * is also logged with details.
	 */
	public static ExportCsvMap fromJSONString(String name, String source) {
		try {
			JSONObject root = new JSONObject(source);
			// A missing lineEnding defaults to UNIX. An unknown name throws
			// IllegalArgumentException, so the whole load returns null.
			LineEnding lineEnding = LineEnding.valueOf(root.optString( Key.LINE_ENDING.key, LineEnding.UNIX.name() ));

			// If the value array is shorter than the key array, the constructor throws and null is
			// returned.
			return new ExportCsvMap(
				name, 
				deserializeStringArray( root, Key.READYSHIPPER_COLUMNS.key ), 
				deserializeStringArray( root, Key.COLUMN_NAMES.key ),
				lineEnding
			);
		} catch (Exception e) {
			log.error(e,e);
			return null;
		}
	}

	/**
	 * Restores a String array from a JSONObject
	 * 
	 * @param root	The JSONObject that contains the array
	 * @param key	The key under which to find the array
	 * @return	The deserialized String array, empty when the key holds no array. Non-string entries become <code>null</code>.
	 * @throws JSONException
	 */
	private static String[] deserializeStringArray( JSONObject root, String key ) throws JSONException {
		JSONArray jsonArray = root.optJSONArray(key);
		if ( jsonArray == null ) 
			return new String[0];

		// Same length as the JSON array, so positions stay aligned with the partner array.
		String[] r = new String[jsonArray.length()];
		for ( int step = 0; step < jsonArray.length(); ++step ) {
			Object v = jsonArray.opt(step);
			if ( v instanceof String ) 
				r[step] = (String)v;
		}
		return r;
	}

	/**
	 * Saves this map under the given name
	 * 
	 * @param name	The name (wo/ path, w/ or w/o extension) under which to save the map
	 * @throws IOException When any error occurs
	 */
	protected void saveExportMap( String name ) throws IOException {
		File mapFolder = getMapFolder();
		// If the folder is absent, nothing is saved and the caller gets no exception, only a log
		// entry.
		if ( mapFolder.exists() && mapFolder.isDirectory() ) {

			// We evaluate the name against suppressing special characters which the filesystem
			// might not deal correctly with (eg. '/' which would imppy directory navigation)
			name = SUtility.alphaNumeritate(name) + ExportCsvMap.EXPMAPEXTENSTION;
			try {
				String jsonString = toJSONString();
				// Written as UTF-8. A JSONException is rethrown as an IOException with the
				// original cause, so callers handle one exception type.
				SUtility.writeFile(new File(mapFolder, name), jsonString.getBytes("UTF8"));
			} catch (JSONException e) {
				IOException ie = new IOException( e.getMessage() );
				ie.initCause(e);
				throw ie;
			}

		} else {
			log.error("Missing exMap folder.");
		}
	}

	/**
	 * Returns the path under which the CSV maps are stored
	 * 
	 * @return A valid absolute path. The method ensures the existence of the path
	 */
	public static String getMapPath() {
		String path = Application.getLibraryFolder() + File.separator + EXPMAPDIR;
		File logDir = new File(path);
		// The result of mkdirs is not checked, so the path is returned even if creation failed.
		if (!logDir.exists())
			logDir.mkdirs();
		return logDir.getAbsolutePath();
	}
	

	/**
	 * Returns the folder from which the maps are read.
	 * 
	 * @return The {@link File} for the Map storage directory
	 */
	public static File getMapFolder() {
		return new File( getMapPath() );
	}

	/**
	 * Loads a CSV map from disk. The special case "Standard" will return the return value from {@link #getStandardMap() getStandardMap}
	 * 
	 * @param mapName	The map name
	 * @return The loaded map or <code>null</code> if the map wasn't found or any error occurs. In case of an error, details are logged.
	 * @throws IOException
	 */
	public static ExportCsvMap loadExportMap( String mapName ) throws IOException {
		// "Standard" is reserved: a file saved under that name is never loaded through this
		// method.
		if ( STANDARD_MAP_NAME.equals(mapName)) 
			return getStandardMap();

		return loadExportMap(new File(getMapFolder() + File.separator + mapName + EXPMAPEXTENSTION), mapName);
	}

	/**
	 * Loads a CSV map form disk,
	 * 
	 * @param mapCandidate The file to load the map from
	 * @param name The name for the loaded map
	 * @return The loaded map or <code>null</code> if the map wasn't found or any error occurs. In case of an error, details are logged.
	 * @throws IOException
	 */
	public static ExportCsvMap loadExportMap( File mapCandidate, String name) throws IOException {
		// A missing or unreadable file gives null, not an exception.
		if (mapCandidate.exists() && mapCandidate.canRead()) {
			String readStringFromFile = SUtility.readStringFromFile(mapCandidate.getAbsolutePath());
			return fromJSONString(name, readStringFromFile);
		}
		return null;
	}

	/**
	 * keySet is a live view, so removing from it removes mappings.
	 */
	public Collection<String> getSourceColumns() {
	    return this.keySet();
	}

	public List<String> getMappedColumnNames() {
		// Returns a copy, so changing the list does not alter the map.
		return new ArrayList<String>(values());
	}

	/**
	 * Returns a list of all field names that can be possibly mapped, irrespective of whether they are currently used
	 * in the selected column mapping set
	 *  
	 * @return An array of all field names that can be mapped
	 */
	public static String[] getAllAvailableFields() {
		ArrayList<String> fields = new ArrayList<String>();
		// Requires the OrdersController singleton and its model to be available.
		SemiAbstractTableColumn[] arr = OrdersController.getInstance().getModel().getAvailableColumns();
		for (int step = 0; step < arr.length; step++) {
			fields.add(arr[step].getColumnName());
		}
		return fields.toArray(new String[0]);
	}

	/**
	 * Returns a list of all fields that can be mapped but are not.
	 *  
	 * @return An array of all the fields that can be mapped but currently are not
	 */
	public String[] getUnmappedFields() {
		ArrayList<String> unmapped = new ArrayList<String>(Arrays.asList( getAllAvailableFields() ) );
		// Keeps the order of getAllAvailableFields and drops only names already used as keys.
		unmapped.removeAll(keySet());
		return unmapped.toArray(new String[0]);
	}

	/**
	 * Set the name of the Map
	 * 
	 * @param name The name for the map
	 * @return <code>this</code> for Fluid Interface capability
	 */
	public ExportCsvMap setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Retrieves the name of the map
	 * 
	 * @return The name for the present map
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the {@link LineEnding} that will be used for this map. 
	 * 
	 * @return The line ending that is used to separate lines
	 */
	public LineEnding getLineEnding() {
		return lineEnding;
	}

	/**
	 * Sets the {@link LineEnding} that is used for this map
	 * 
	 * @param lineEnding The line separating string to use
	 */
	public void setLineEnding(LineEnding lineEnding) {
		this.lineEnding = lineEnding;
	}

	/**
	 * Saves this map to disk
	 * 
	 * @throws IOException When any error occurs
	 */
	public void save() throws IOException {
		saveExportMap( this.getName() );
	}

	/**
	 * Returns the names (without path and extension) of all the maps available in the storage directory.  
	 *  
	 * @return An array of the names of all maps in the storage directory
	 */
	public static String[] findAllMapNames() {
		File mapFolder = getMapFolder();
		if (mapFolder.exists() && mapFolder.isDirectory() ) {
			String[] mapList = mapFolder.list();
			ArrayList<String> names = new ArrayList<String>();
			for (int step = 0; step < mapList.length; step++) {
				// The name is the text before the first dot, so "a.b.rsmap" is listed as "a". A name
				// without a dot can't be a map and is skipped.
				int dot = mapList[step].indexOf(".");
				if (dot < 0) {
					continue;
				}
				names.add(mapList[step].substring(0, dot));
			}
			return names.toArray(new String[0]);
		} else {
			log.error("Missing exMap folder.");
			return new String[0];
		}
	}
}
