/*
 * Saves a shipped Form Only order through OrderBuffer and turns it into a shipping form, either
 * exported by PDFSaver into a folder or sent to the default printer by PrintHandler. pdfText
 * extracts the text of every page, so the tests can look for the order number, the upper-cased
 * ship-to name, the box count, the part number and the total. Further tests cover a cancelled
 * export, an export that fails on an unknown form style, unique file names per order, and
 * FormTableWriter's removal of page rows. setUp registers the real NoneShipModule as the only
 * shipping module.
 */
package com.selsavio.printing;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.OrderBuffer;
import com.selsavio.db.Database;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.modules.noneship.NoneShipModule;
import com.selsavio.ui.PDFSaver;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.print.PrintServiceLookup;

/**
 * The default form filled for a saved, shipped order, saved as PDF as File > Export PDF does it
 * and printed as File > Print does it.
 */
public class ShippingFormTest extends ReadyShipperTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Every order here ships via this module's name, so the module is registered under that
		// name.
		PluginManager.createTestInstance(new MetaPlugin[] {
				new MetaPlugin(NoneShipModule.SHIP_NAME, new NoneShipModule()) });
	}

	/**
	 * Returns the key OrderBuffer assigns on save. The order number given here also names the
	 * exported file; for example, 4711 gives 4711.pdf.
	 */
	static long savedShippedOrder(String id, int orderNumber) throws Exception {
		Order o = new Order();
		o.setId(id);
		o.setOrderNumberString(new DBString("" + orderNumber));
		o.setShipVia(new DBString(NoneShipModule.SHIP_NAME));
		o.getShippingAddress().setName(new DBString("Grace Hopper"));
		o.getShippingAddress().setCity(new DBString("Arlington"));
		OrderBox box = new OrderBox();
		o.addBox(box);
		new OrderItem(box, 3, new DBString("i1"), new DBString("P-7"), new DBString("Widget"),
				new DBMoney(new DBDecimal(2.5), "USD"), new DBString("N"), new DBString(""), new DBString(""));
		o.setShipped(true);
		return OrderBuffer.getInstance().saveOrder(o, false);
	}

	static String pdfText(File pdf) throws Exception {
		// PdfReader numbers pages from 1, and the reader is closed in finally even when extraction
		// throws.
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		try {
			StringBuilder text = new StringBuilder();
			for (int i = 1; i <= reader.getNumberOfPages(); i++)
				text.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
			return text.toString();
		} finally {
			reader.close();
		}
	}

	public void testExportPdfShowsOrderNumberShipToAndItems() throws Exception {
		long trueid = savedShippedOrder("E-1", 4711);
		File dir = Files.createTempDirectory("pdf").toFile();
		// run is called directly, so the file is complete before the checks below start.
		new PDFSaver(dir, new long[] { trueid }).run();

		File pdf = new File(dir, "4711.pdf");
		assertTrue(pdf.length() > 0);
		String text = pdfText(pdf);
		// The form must show the order number after "Order # ", the ship-to name in capitals, and
		// the single box as "Box 1 of 1".
		assertTrue(text, text.contains("Order # 4711"));
		assertTrue(text, text.contains("GRACE HOPPER"));
		assertTrue(text, text.contains("Box 1 of 1"));
		assertTrue(text, text.contains("P-7"));
		assertTrue(text, text.contains("Total: "));
		pdf.delete();
		dir.delete();
	}

	public void testCancelledExportLeavesLaterExportsWorking() throws Exception {
		long trueid = savedShippedOrder("E-4", 4714);
		File dir = Files.createTempDirectory("pdf").toFile();
		// Cancelled before it runs. The cancelled run must not stop the next saver from writing
		// its file into the same folder.
		PDFSaver cancelled = new PDFSaver(dir, new long[] { trueid });
		cancelled.cancel();
		cancelled.run();
		new PDFSaver(dir, new long[] { trueid }).run();
		assertTrue(new File(dir, "4714.pdf").length() > 0);
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/** A printed order's page rows go with the item rows keyed to its first page. */
	public void testDeletedPagesTakeTheirItemsOnly() throws Exception {
		Connection c = Database.getInstance().getConnection();
		try {
			// Inserts rows (7, 8) and (8, 9), so page id 8 appears as the first row's crystalid
			// and as the second row's internalid. Deleting pages [8] must remove only (7, 8),
			// leaving crystalid 9, so the id is matched on crystalid alone.
			PreparedStatement s = c.prepareStatement("INSERT INTO crystal_items (internalid, crystalid) VALUES (?, ?)");
			s.setInt(1, 7);
			s.setInt(2, 8);
			s.executeUpdate();
			s.setInt(1, 8);
			s.setInt(2, 9);
			s.executeUpdate();
			c.commit();
			FormTableWriter.deleteOrderPages(new int[] { 8 });
			ResultSet rs = c.createStatement().executeQuery("SELECT crystalid FROM crystal_items");
			assertTrue(rs.next());
			assertEquals(9, rs.getInt(1));
			assertFalse(rs.next());
		} finally {
			// Closed in finally, so the connection is released even when an assertion fails.
			Database.safeClose(c);
		}
	}

	public void testFailedExportLeavesNoEmptyFileAndNamesStayUnique() throws Exception {
		long trueid = savedShippedOrder("E-3", 4713);
		File dir = Files.createTempDirectory("pdf").toFile();
		// With a form style that names no form the export fails, and it must leave no file behind,
		// not even an empty one.
		Preferences.put(RegistryKey.SETTINGS_FORM_STYLE, "No Such Form");
		new PDFSaver(dir, new long[] { trueid }).run();
		assertEquals(0, dir.list().length);

		Order o = OrderBuffer.getInstance().getOrderByPK(trueid);
		// The first call's name counts as taken by the second call, which therefore adds the _2
		// suffix. The files left behind are deleted below.
		assertEquals("4713.pdf", OrderExportFileNameGenerator.getUniqueFileForOrder(o, dir, ".pdf").getName());
		assertEquals("4713_2.pdf", OrderExportFileNameGenerator.getUniqueFileForOrder(o, dir, ".pdf").getName());
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/**
	 * Needs CUPS with a PDF queue as the default printer; it files each job as a PDF under
	 * ~/PDF.
	 */
	public void testPrintSendsTheFormToThePrinter() throws Exception {
		// With no default printer the test returns early and passes.
		if (PrintServiceLookup.lookupDefaultPrintService() == null) {
			System.out.println("No default printer: printing is not tested.");
			return;
		}
		File out = new File(System.getProperty("user.home"), "PDF");
		// Starts two seconds back, so a file stamped slightly before the print call still counts
		// as new.
		long start = System.currentTimeMillis() - 2000;
		PrintHandler.printOrders(new long[] { savedShippedOrder("E-2", 4712) });
		// Polls once a second for up to 60 seconds. A file still being written throws on reading
		// and is tried again on the next pass.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(1000);
			File[] printed = out.listFiles();
			// listFiles gives null while the PDF folder does not exist yet.
			for (File f : printed == null ? new File[0] : printed) {
				try {
					String text = f.lastModified() > start ? pdfText(f) : "";
					if (text.contains("Order # 4712") && text.contains("GRACE HOPPER"))
						return;
				} catch (Exception stillBeingWritten) {
				}
			}
		}
		fail("Order 4712 was not printed to " + out);
	}
}
