/*
 * Tests the CSV export that follows a saved column map: one header line from the map's output
 * names, then one row per order with every value in double quotes. Two tests write real orders
 * through the export run and its file; the others call getHeaders or writeOrder directly on a
 * StringWriter, with jMock mocks in place of the map or order. The mocks use the class
 * imposteriser because ExportCsvMap and Order are classes, not interfaces.
 */
package com.selsavio.tablestorage;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.jmock.Mockery;
import org.jmock.lib.legacy.ClassImposteriser;

import com.selsavio.data.OrderBuffer;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.util.DBString;

/**
 * File > Export to CSV with a map: a header line of the map's names, then a quoted row an order.
 */
public class CustomMapCSVExporterTest extends ReadyShipperTestCase {

	final Mockery context = new Mockery() {{
		setImposteriser(ClassImposteriser.INSTANCE);
	}};

	@Override
	protected void setUp() throws Exception {
		// Points the home folder at a new temp directory before the base setup runs, so each run
		// starts from an empty home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		super.setUp();
	}

	private static Order order(String id, String name) {
		Order o = new Order();
		o.setId(id);
		o.getShippingAddress().setName(new DBString(name));
		return o;
	}

	public void testExportOfSavedOrdersWritesTheSavedMapsColumns() throws Exception {
		OrderBuffer.getInstance().saveOrder(order("E-1", "Ada Lovelace"), false);
		OrderBuffer.getInstance().saveOrder(order("E-2", "Alan Turing"), false);
		// The first array holds the program's column names and the second holds the header names
		// written to the file. The map is saved so that loadExportMap below reads it back by name.
		new ExportCsvMap("Mine", new String[] { "Primary ID", "Ship To" },
				new String[] { "OrderID", "Name" }).save();

		File out = File.createTempFile("export", ".csv");
		// As File > Export to CSV > Mine > Unarchived Orders runs it once the file is chosen.
		CustomMapCSVExporter exporter = new CustomMapCSVExporter(out, CSVExporter.unarchivedOrders(),
				ExportCsvMap.loadExportMap("Mine"));
		exporter.run();

		assertNull(exporter.getWriteException());
		// Rows come in save order and every value is quoted, while header names are not. With this
		// map each line ends in "\n".
		assertEquals("OrderID,Name\n\"E-1\",\"Ada Lovelace\"\n\"E-2\",\"Alan Turing\"\n",
				new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	public void testOrderDateIsTheOrdersDay() throws Exception {
		Order o = order("E-3", "Grace Hopper");
		// 2025-12-01 12:00 UTC; the program keeps order times in seconds.
		o.setTime(1764590400L);
		StringWriter w = new StringWriter();
		new CustomMapCSVExporter(null, new long[0], new ExportCsvMap("m", new String[] { "Order Date" },
				new String[] { "Date" }, ExportCsvMap.LineEnding.UNIX)).writeOrder(o, w);
		// Only the month-day-year date and the following space are checked; the time of day after
		// them is not.
		assertTrue(w.toString(), w.toString().startsWith("\"12-01-2025 "));
	}

	public void testHeaderIsTheMappedNamesWithTheMapsLineEnding() {
		ExportCsvMap map = context.mock(ExportCsvMap.class);
		// The expectations make the mocked map supply the two names; the header joins them with
		// commas and ends with the map's line ending.
		context.checking(new CustomMapHeaderExpectations(this, map,
				new ArrayList<String>(Arrays.asList("OrderID", "Tracking"))));
		assertEquals("OrderID,Tracking\n", new CustomMapCSVExporter(null, new long[0], map).getHeaders());
		context.assertIsSatisfied();
	}

	public void testRowQuotesEachValueAndDoublesInnerQuotes() throws Exception {
		Order order = context.mock(Order.class);
		OrderAddress address = new OrderAddress();
		address.setNameFirst(new DBString("Ada \"A\""));
		address.setNameLast(new DBString("King"));
		// The mocked order supplies number 5 and this address; its name comes out as first and
		// last joined by a space.
		context.checking(new CustomMapOrderExpectations(this, order, address));
		ExportCsvMap map = new ExportCsvMap("m", new String[] { "Order #", "Ship To", "No Such Column" },
				new String[] { "Number", "Name", "Other" }, ExportCsvMap.LineEnding.WINDOWS);

		StringWriter w = new StringWriter();
		new CustomMapCSVExporter(null, new long[0], map).writeOrder(order, w);
		// A column the program does not know gives an empty cell.
		assertEquals("\"5\",\"Ada \"\"A\"\" King\",\"\"\r\n", w.toString());
		context.assertIsSatisfied();
	}
}
