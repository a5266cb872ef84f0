/*
 * Keeps the application's address book maps by extending GeneralMapManager: it turns stored files
 * into AddressBookMap objects and broadcasts AddressBookMapsChanged after each add, each delete
 * and each load that changed something. getInstance hands out one shared manager created on first
 * use, while getInstanceWithoutLoad builds a new manager with its maps left unloaded on every
 * call.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.events.AddressBookMapsChanged;
import com.selsavio.events.EventManager;
import com.selsavio.mapwizard.GeneralMapManager;
import com.selsavio.mapwizard.RSMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class AddressBookMapManager extends GeneralMapManager
{
	private static Logger log = Logger.getLogger(AddressBookMapManager.class);
	private static AddressBookMapManager global;

	protected AddressBookMapManager()
	{
		super("addressbookmaps", true); //$NON-NLS-0$
	}

	protected AddressBookMapManager(boolean load)
	{
		super("addressbookmaps", load); //$NON-NLS-0$
	}

	@Override
	protected RSMap createNewMap(FileInputStream istream) throws IOException,
			JSONException
	{
		return new AddressBookMap(istream);
	}

	public static synchronized AddressBookMapManager getInstance()
	{
		// Created on the first call; the method is synchronized, so two threads calling it first
		// cannot build two managers.
		if (global == null)
			global = new AddressBookMapManager();
		return global;
	}

	/**
	 * If you just need some static methods, then this is useful. The mappers
	 * don't get loaded from the cache.
	 * 
	 * @return a new manager without loaded maps
	 */
	public static synchronized AddressBookMapManager getInstanceWithoutLoad()
	{
		return new AddressBookMapManager(false);
	}

	public void addMap(AddressBookMap newMap, Object adder) throws IOException
	{
		super.addMap(newMap, adder);
		// Sent only after the add succeeds; if super.addMap throws, no event is sent.
		EventManager.sendEvent(new AddressBookMapsChanged(adder));
	}

	public boolean deleteMap(AddressBookMap thisMap, Object deleter)
	{
		boolean result = super.deleteMap(thisMap, deleter);
		// The event is sent whatever deleteMap returned.
		EventManager.sendEvent(new AddressBookMapsChanged(deleter));
		return result;
	}

	@Override
	protected boolean loadMaps()
	{
		boolean changed = super.loadMaps();
		if (changed)
			EventManager.sendEvent(new AddressBookMapsChanged(this));

		return changed;
	}

	@Override
	public AddressBookMap[] getMaps()
	{
		// Copies into an AddressBookMap array; an element of another type would raise
		// ArrayStoreException.
		return Arrays.asList(super.getMaps()).toArray(new AddressBookMap[0]);
	}
}
