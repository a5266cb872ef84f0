package com.selsavio.plugins.ordermaps;

import com.selsavio.base.Application;
import com.selsavio.events.EventManager;
import com.selsavio.events.ShipPluginReloadEvent;
import com.selsavio.mapwizard.GeneralMapManager;
import com.selsavio.mapwizard.RSMap;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * Manages order maps kept in the "Import Maps" folder of the library folder, and announces changes
 * with a ShipPluginReloadEvent.
 */
public class OrderMapManager extends GeneralMapManager
{
	private static Logger log = Logger.getLogger(OrderMapManager.class);
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static OrderMapManager global;
	
	/**
	 * Folder under the writable data folder that is only checked for upgrading.
	 */
	private static final String OLD_MAPS_DIR_NAME = "maps";
	private static final String MAPS_DIR_NAME = "Import Maps";
	
	public OrderMapManager()
	{
		super(MAPS_DIR_NAME, true);
	}
	
	public OrderMapManager(boolean loadMaps)
	{
		super(MAPS_DIR_NAME, loadMaps);
	}
	
	/**
	 * Override of reload key plugin to send event on change
	 */
	protected boolean loadMaps()
	{
		// The event is sent only when the parent reports a change, so unchanged reloads stay
		// silent.
		boolean change = super.loadMaps();
		if (change) EventManager.sendEvent(new ShipPluginReloadEvent(this));
		
		return change;
	}
	
	public synchronized static OrderMapManager getInstance()
	{
		// Synchronized, so concurrent first callers still get a single instance.
		if (global == null) global = new OrderMapManager();
		return global;
	}
	
	public synchronized static OrderMapManager getInstanceWithoutLoad()
	{
		// Each call returns a new instance that does not load maps and never becomes the shared
		// one.
		return new OrderMapManager(false);
	}

	/**
	 * Returns the current RSMaps in an array of OrderMaps.
	 * Convenience over our parent.
	 */
	public OrderMap[] getMaps()
	{
		// Every map held by the parent must be an OrderMap, or toArray throws ArrayStoreException.
		return Arrays.asList(super.getMaps()).toArray(new OrderMap[0]);
	}

	/**
	 * Deletes the specified map, and if found and removed,
	 * sends a key reload event to the bus
	 * @param thisMap the map
	 */
	public boolean deleteMap(OrderMap thisMap, Object deleter)
	{
		boolean foundAndRemoved = super.deleteMap(thisMap, deleter);
		// The event source is the deleter, not this manager as in loadMaps.
		if (foundAndRemoved) EventManager.sendEvent(new ShipPluginReloadEvent(deleter));
		return foundAndRemoved;
	}
	
	/**
	 * Add a map to the list of maps. This will also try to save the maps.
	 *
	 * @throws IOException    if it couldn't save.
	 */
	public void addMap(OrderMap newMap, Object adder) throws IOException
	{
		super.addMap(newMap, adder);
		// Reached only if the parent add did not throw, so a failed save sends no event.
		EventManager.sendEvent(new ShipPluginReloadEvent(adder));
	}
	
	/**
	 * Creates an OrderMap from the stream
	 */
	public RSMap createNewMap(FileInputStream is) throws IOException, JSONException
	{
		return new OrderMap(is);
	}

	/**
	 * Returns the path to the old maps dir, to check for upgrade
	 */
	public String getOldMapPath()
	{
		return Native.getWriteableDataFolder() + File.separator + OLD_MAPS_DIR_NAME;
	}
	
	public String getMapPath()
	{
		return SUtility.getOrCreateDirectory(Application.getLibraryFolder(), MAPS_DIR_NAME);
	}
}
