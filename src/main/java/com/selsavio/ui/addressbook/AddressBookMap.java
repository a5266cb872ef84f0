/*
 * Defines the address book kind of RSMap: the destination fields a source column can be linked to,
 * the header and version used for this map type's serialized form, and the HTML intro shown by the
 * mapping wizard. A map is built either empty under a given name or by loading a stream through
 * RSMap.loadFrom.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.mapwizard.LinkDestination;
import com.selsavio.mapwizard.RSMap;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class AddressBookMap extends RSMap
{

	protected final static long serialVersionID = 1L;

	// This is the list of possible fields.
	public static LinkDestination FULL_NAME = new LinkDestination("FULL_NAME", //$NON-NLS-0$
			"Full Name"); //$NON-NLS-0$
	public static LinkDestination FIRST_NAME = new LinkDestination(
			"FIRST_NAME", "First Name"); //$NON-NLS-0$ //$NON-NLS-1$
	public static LinkDestination LAST_NAME = new LinkDestination("LAST_NAME", //$NON-NLS-0$
			"Last Name"); //$NON-NLS-0$
	public static LinkDestination COMPANY = new LinkDestination("COMPANY", //$NON-NLS-0$
			"Company"); //$NON-NLS-0$
	public static LinkDestination ADDRESS = new LinkDestination("ADDRESS", //$NON-NLS-0$
			"Address"); //$NON-NLS-0$
	public static LinkDestination ADDRESS_APT = new LinkDestination(
			"ADDRESS_APT", "Address Apt./Room No."); //$NON-NLS-0$ //$NON-NLS-1$
	public static LinkDestination CITY = new LinkDestination("CITY", //$NON-NLS-0$
			"City"); //$NON-NLS-0$
	public static LinkDestination STATE_NAME = new LinkDestination(
			"STATE_NAME", "State Name"); //$NON-NLS-0$ //$NON-NLS-1$
	public static LinkDestination STATE_ABBR = new LinkDestination(
			"STATE_ABBR", "State Abbr. (E.g. CA)"); //$NON-NLS-0$ //$NON-NLS-1$
	public static LinkDestination ZIP = new LinkDestination("ZIP", //$NON-NLS-0$
			"Zip"); //$NON-NLS-0$
	public static LinkDestination COUNTRY = new LinkDestination("COUNTRY", //$NON-NLS-0$
			"Country"); //$NON-NLS-0$
	public static LinkDestination EMAIL = new LinkDestination("EMAIL", //$NON-NLS-0$
			"Email"); //$NON-NLS-0$
	public static LinkDestination PHONE = new LinkDestination("PHONE", //$NON-NLS-0$
			"Phone"); //$NON-NLS-0$

	// This is the list of fields to include in the wizard.
	public static LinkDestination[] fields =
	{ FULL_NAME, FIRST_NAME, LAST_NAME, COMPANY, EMAIL, PHONE, ADDRESS,
			ADDRESS_APT, CITY, STATE_NAME, STATE_ABBR, COUNTRY, ZIP };

	@Override
	protected String getSerializationHeader()
	{
		// The header text RSMap uses for this map type.
		return "ReadyShipper Address Book Mapping";
	}

	@Override
	protected long getVersion()
	{
		// Version 1 of the serialized address book map.
		return 1;
	}

	@Override
	public LinkDestination[] getFields()
	{
		return fields;
	}

	@Override
	public String getIntroText()
	{
		return "<html><body style='overflow:auto; font-family: sans-serif;'>" //$NON-NLS-0$
				+ "<h3>Welcome to the AddressBook Mapping Wizard</h3>" //$NON-NLS-0$ //$NON-NLS-1$
				+ "<p>This wizard allows you to create or edit a CSV Map, which you can use to import contacts from a file.</p>" //$NON-NLS-0$ //$NON-NLS-1$
				+ " <p><span id='info'>" //$NON-NLS-0$
				+ "CSV is an abbreviation for Comma Separated Value. " //$NON-NLS-0$
				+ "</span></p>" //$NON-NLS-0$
				+ "<p>To continue, click Next.</p>" //$NON-NLS-0$
				+ "</body><html>"; //$NON-NLS-0$
	}

	public AddressBookMap(String name)
	{
		super(name);
	}

	/**
	 * Runs RSMap's no-argument constructor and then fills the map from the stream; read and JSON
	 * errors from loadFrom reach the caller.
	 */
	public AddressBookMap(InputStream in) throws IOException, JSONException
	{
		loadFrom(in);
	}
}
