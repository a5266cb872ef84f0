/*
 * Signals a change to address book maps, carrying only its source.
 */
package com.selsavio.events;

public class AddressBookMapsChanged extends Event {
	public AddressBookMapsChanged(Object source) {
		super(source);
	}
}
