/*
 * Imports an address-book CSV file through the first address-book map that the built-in update
 * installs, then reads the address book table back. The import runs twice on the same file, which
 * holds one contact twice. The same contents after both runs show that duplicates within a file
 * and on reimport are each stored once, with the two-letter state written out in full.
 */
package com.selsavio.ui.addressbook;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import com.selsavio.db.Database;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.updater.Updater;
import com.selsavio.updater._420InstallAddressBookMap;

/**
 * An address-book CSV file imported through the address-book map that the built-in update
 * installs, as the address book import does once its file is chosen.
 */
public class AddressBookImportTest extends ReadyShipperTestCase {

	private static final String CSV =
		"Full Name,Company,Address,Address 2,City,State,Zip,Country,Email,Phone\n"
		+ "Grace Hopper,,5 Navy Way,,Arlington,VA,22201,US,,\n"
		+ "Grace Hopper,,5 Navy Way,,Arlington,VA,22201,US,,\n"
		+ "Linus Pauling,,9 Lab Ln,Apt 2,Portland,OR,97201,US,,\n";

	@Override
	protected void setUp() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		super.setUp();
	}

	private static String contacts() throws Exception {
		Connection c = Database.getInstance().getConnection();
		try {
			// Only rows with a null trueid are read, ordered by last name; each row becomes "first
			// last state; ".
			ResultSet rs = c.createStatement().executeQuery(
					"select nameFirst, nameLast, state from addresses where trueid is null order by nameLast");
			String r = "";
			while (rs.next())
				r += rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + "; ";
			return r;
		} finally {
			Database.safeClose(c);
		}
	}

	public void testImportAddsEachContactOnce() throws Exception {
		// The update's progress messages go nowhere.
		new _420InstallAddressBookMap().doUpdate(new Updater() {
			@Override
			public void setOverallMessage(String msg) {
			}

			@Override
			public void setJobMessage(String msg) {
			}
		});
		// The first map is the one the update has just installed.
		AddressBookMap map = AddressBookMapManager.getInstance().getMaps()[0];

		File csv = File.createTempFile("contacts", ".csv");
		Files.write(csv.toPath(), CSV.getBytes("UTF-8"));
		// Both runs must leave the same two contacts, so the second import adds nothing.
		for (int run = 0; run < 2; run++) {
			CSVParser csp = new CSVParser(csv.getAbsolutePath());
			csp.parseFully();
			new AddressBookTableDataImporter(map, csp).run();
			// Full Name is split into first and last name, and "VA" and "OR" are stored as
			// "Virginia" and "Oregon".
			assertEquals("Grace Hopper Virginia; Linus Pauling Oregon; ", contacts());
		}
	}
}
