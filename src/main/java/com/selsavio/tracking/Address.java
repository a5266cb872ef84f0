/*
 * Postal address built from DBString parts, either empty or copied from an order address, that
 * renders itself as an HTML fragment. toString uppercases and HTML-escapes each part and lays them
 * out as street lines, then city, state and post code, then country, separated by <br /> breaks.
 * toDBString wraps that HTML, and it is what tracking summaries store as ship-from and ship-to
 * text.
 */
package com.selsavio.tracking;

import com.selsavio.orders.OrderAddress;
import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;

public class Address {
	private DBString address1;
	private DBString address2;
	private DBString city;
	private DBString state;
	private DBString postCode;
	private DBString country;
	
	public Address() {
		this.address1 = new DBString();
		this.address2 = new DBString();
		this.city = new DBString();
		this.state = new DBString();
		this.postCode = new DBString();
		this.country = new DBString();
	}
	
	/**
	 * Fields start empty, then the setters replace them with the order's values, so the result
	 * holds the order's DBString objects and not copies; the apartment line becomes address2 and
	 * the country is stored by its English name.
	 */
	public Address(final OrderAddress address) {
		this.address1 = new DBString();
		this.address2 = new DBString();
		this.city = new DBString();
		this.state = new DBString();
		this.postCode = new DBString();
		this.country = new DBString();
		
		this.setAddress1(address.getAddress1());
		this.setAddress2(address.getAddressApt());
		this.setCity(address.getCity());
		this.setCountry(new DBString(address.getCountry().getEnglish()));
		this.setState(address.getStateAbbreviated());
		this.setPostCode(address.getZip());
	}
	
	@Override
	public String toString() {
		// Example: city "Boston", state "ma", post code "02110" and nothing else gives "BOSTON, MA
		// 02110<br />". The post code is escaped but not uppercased.
		StringBuffer toReturn = new StringBuffer();
		
		// Append address lines 1 + 2
		if(address1.isSet()) {
			toReturn.append(SUtility.escapeString(new DBString(address1.toString().toUpperCase())));
			toReturn.append(" ");
		}
		
		if(address2.isSet()) {
			toReturn.append(SUtility.escapeString(new DBString(address2.toString().toUpperCase())));
			toReturn.append(" ");
		}
		
		// APPEND A HTML NEWLINE
		if(address1.isSet() || address2.isSet()) {
			toReturn.append("<br />");
		}
		
		// Append the city, then state and post code. 
		if(city.isNotEmpty()) {
			toReturn.append(SUtility.escapeString(new DBString(city.toString().toUpperCase())));
			// The comma appears only when something follows the city, avoiding a trailing ", " for
			// a city-only location.
			if(state.isNotEmpty() || postCode.isNotEmpty()) {
				toReturn.append(", ");
			}
		}	
		
		if(state.isNotEmpty()) {
			toReturn.append(SUtility.escapeString(new DBString(state.toString().toUpperCase())));
			toReturn.append(" ");
		}
		
		if(postCode.isNotEmpty()) {
			toReturn.append(SUtility.escapeString(postCode));
		}
		
		// New lines if there is anything in the location
		if(city.isNotEmpty() || state.isNotEmpty() || postCode.isNotEmpty()) {
			toReturn.append("<br />");
		}
		
		// Append the country, if it isn't empty.
		if(country.isNotEmpty()) {
			toReturn.append(SUtility.escapeString(new DBString(country.toString().toUpperCase())));
		}
		
		// If there is nothing added, just say Unknown Location.
		if(address1.isEmpty() && address2.isEmpty() && 
				city.isEmpty() && state.isEmpty() && 
				postCode.isEmpty() && country.isEmpty()) {
			toReturn.append("Unknown Location");
		}
		
		return toReturn.toString();
	}

	public DBString getCity() {
		return city;
	}

	public void setCity(final DBString city) {
		this.city = city;
	}

	public DBString getState() {
		return state;
	}

	public void setState(final DBString stateOrProvince) {
		this.state = stateOrProvince;
	}

	public DBString getPostCode() {
		return postCode;
	}

	public void setPostCode(final DBString postCode) {
		this.postCode = postCode;
	}

	public DBString getCountry() {
		return country;
	}

	public void setCountry(final DBString country) {
		this.country = country;
	}

	/**
	 * Returns the HTML produced by toString, so the stored value already carries escaping and <br
	 * /> markup.
	 */
	public DBString toDBString() {
		return new DBString(this.toString());
	}

	public void setAddress1(final DBString street) {
		this.address1 = street;
		
	}

	public DBString getAddress1() {
		return address1;
	}

	public void setAddress2(final DBString streetAddress2) {
		this.address2 = streetAddress2;
	}

	public DBString getAddress2() {
		return address2;
	}
}
