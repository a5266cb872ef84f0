/*
 * Imports contacts from a tabular source into the address book, one row at a time, using the
 * column links that the address book map supplies. Each row is copied field by field into an
 * OrderAddress through getLinkedValue. The address is saved and counted only when it reports
 * itself as set. After every row has been handled, a duplicate-deletion pass runs over the stored
 * addresses. Counts of imported and deleted contacts are then written to the message console. run
 * must fetch the link map before the row loop, because processRow reads it from the shared field.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.mapwizard.LinkDestination;
import com.selsavio.orders.OrderAddress;
import com.selsavio.tablestorage.NoSuchRowException;
import com.selsavio.tablestorage.TableSource;
import com.selsavio.tablestorage.UndefinedColumnException;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.DBString;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates new contacts from input map data. 
 */
public class AddressBookTableDataImporter {

	/**
	 * Holds the column links, which run reads again each time it starts, so changes made to the
	 * map between runs take effect.
	 */
	private AddressBookMap addressBookMap;
	
	/**
	 * application data to import
	 */
	private TableSource table;

	/**
	 * connects imported application data fields
	 * (e.g. full name) with target address book fields (e.g. first name)
	 */
	private Map<LinkDestination,String> map;
	
	/**
	 * Reset at the start of each run; incremented only after a successful save.
	 */
	private int importedCount = 0;
	
	/**
	 * Not reset by run but overwritten by deleteAllDuplicates, so it always reflects the latest
	 * deletion pass.
	 */
	private int duplicates = 0;
	

	/**
	 * Constructor.
	 * @param addressBookMap link for imported data
	 * @param ts input data
	 */
	public AddressBookTableDataImporter(AddressBookMap addressBookMap, TableSource ts){
		this.addressBookMap = addressBookMap;
		this.table = ts;
	}
	

	/**
	 * Performs the importing action.
	 */
	public void run(){
		map = addressBookMap.getOrderDataMap();
		importedCount = 0;
		
		// Rows are indexed from 0 up to getNumberOfRows() minus one.
		for(int row = 0; row < table.getNumberOfRows(); row++){
			processRowWithExceptions(row);
		}
		
		// Runs after all rows are saved, so new contacts are compared both with each other and
		// with addresses already stored.
		deleteAllDuplicates();
		
		MessageConsole.addLineToHeader("Import Warnings", "Address Book Import",
				importedCount+" contacts were imported from address book");
		
		// The warning line is added only when at least one duplicate was removed.
		if(duplicates > 0){
			MessageConsole.addLineToHeader("Import Warnings", "Address Book Warning",
					duplicates+" duplicate contacts deleted");
		}
	}

	private void deleteAllDuplicates() {
		AddressesDuplicatesDeletionCommand c = new AddressesDuplicatesDeletionCommand();
		c.run();
		duplicates = c.getDuplicatesCount();
	}

	/**
	 * A missing column or row is printed and only that row is skipped. An SQLException from save
	 * arrives as a RuntimeException, passes through here and ends the whole run before
	 * deduplication and reporting.
	 */
	private void processRowWithExceptions(int row) {
		try {
			processRow(row);
		} catch (UndefinedColumnException e1) {
			e1.printStackTrace();
		} catch (NoSuchRowException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the trimmed value of the column linked to the given
	 * destination in row i, or an empty value if no column is linked.
	 */
	private DBString getLinkedValue(TableSource csp, int i, Map<LinkDestination,String> map, LinkDestination link) throws UndefinedColumnException, NoSuchRowException{
		
		// A destination with no linked column yields an empty DBString, which the isSet checks in
		// processRow treat as absent.
		if(map.get(link) == null){
			return new DBString();
		}
		
		return new DBString(csp.getValue(i, map.get(link)).trim(), true);
		
	}

	/**
	 * Extracts information from one row and
	 * save contact.
	 */
	private void processRow(int row) throws UndefinedColumnException, NoSuchRowException {
		
		OrderAddress address = new OrderAddress();
		
		// First and last name start as empty values and are replaced only by a linked value that
		// is set.
		address.setNameFirst(new DBString());
		address.setNameLast(new DBString());
		
		DBString fullName = getLinkedValue(table, row, map, AddressBookMap.FULL_NAME);
		if(fullName.isSet()){
			address.setName(fullName);
		}
		
		DBString firstName = getLinkedValue(table, row, map, AddressBookMap.FIRST_NAME);
		if(firstName.isSet()){
			address.setNameFirst(firstName);
		}
		
		DBString lastName = getLinkedValue(table, row, map, AddressBookMap.LAST_NAME);
		if(lastName.isSet()){
			address.setNameLast(lastName);
		}
		
		address.setCompany(getLinkedValue(table, row, map, AddressBookMap.COMPANY));
		address.setEmail(getLinkedValue(table, row, map, AddressBookMap.EMAIL));
		address.setPhone(getLinkedValue(table, row, map, AddressBookMap.PHONE));
		address.setAddress1(getLinkedValue(table, row, map, AddressBookMap.ADDRESS));
		address.setAddressApt(getLinkedValue(table, row, map, AddressBookMap.ADDRESS_APT));
		address.setCity(getLinkedValue(table, row, map, AddressBookMap.CITY));

		address.setState(getLinkedValue(table, row, map, AddressBookMap.STATE_NAME));
		// The abbreviation column is consulted only when the state-name value is empty; for
		// example, a blank name with abbreviation "NY" sets the state from the abbreviation.
		if(address.getState().isEmpty()){
			address.setStateByAbbreviation(getLinkedValue(table, row, map, AddressBookMap.STATE_ABBR));
		}
		
		address.setCountryString(getLinkedValue(table, row, map, AddressBookMap.COUNTRY));
		address.setZip(getLinkedValue(table, row, map, AddressBookMap.ZIP));
		
		// A row whose address is not set is dropped silently and not counted.
		if(address.isSet()){

			try {
				address.save();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			
			Logger.getLogger("trace").debug("Imported "+address);
			
			importedCount++;
			
		}
		
	}

	
}
