/*
 * Runs the sample order map on a small CSV file the way the import menus do. setUp gives the
 * program a new home folder, loads the still-empty map list, and runs the update that installs
 * Sample Map. It then builds that map's OrderMapParser on a temporary CSV file and starts it.
 * runImport drives one import pass on the test thread through BatchImportThread and returns the
 * number of orders saved; stored finds an order by id among all orders in OrderBuffer. The tests
 * cover grouping rows by order id, skipping ids already saved, a Latin-1 map encoding, keyed
 * import with a reset between ids, and loading and deleting a map file.
 */
package com.selsavio.plugins.ordermaps;

import java.io.File;
import java.nio.file.Files;

import com.selsavio.data.BatchImportThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.criteria.OrderIdCriterion;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderItem;
import com.selsavio.updater.Updater;
import com.selsavio.updater._402InstallSampleMap2;

/**
 * Orders imported from a CSV file through the sample order map that the built-in update installs,
 * as File > Import and File > Keyed Import run it.
 */
public class OrderMapImportTest extends ReadyShipperTestCase {

	/**
	 * Rows sharing an Order ID make one order, so these three rows give two orders: 1001 with P-1
	 * ×2 and P-2 ×1, and 1002 with P-3. The 1002 row leaves Quantity, Unit Weight and several ship
	 * fields blank, and has Unit Price 4. The text is plain ASCII, so it reads the same as UTF-8
	 * or Latin-1.
	 */
	private static final String CSV =
		"Order ID,Order Number,Order Date,Ship Name,Ship Company,Ship Address,Ship Address 2,Ship City,"
		+ "Ship State,Ship Zip,Ship Country,Ship Phone,Ship Email,Ship Via,Ship Type,Part Number,Quantity,"
		+ "Unit Price,Item Description,Unit Weight\n"
		+ "1001,7,3/4/2024,Ada Lovelace,,12 Main St,,Springfield,IL,62701,US,555-0100,,,Ground,P-1,2,3.50,Widget,1.5\n"
		+ "1001,7,3/4/2024,Ada Lovelace,,12 Main St,,Springfield,IL,62701,US,555-0100,,,Ground,P-2,1,10.00,Gadget,0.5\n"
		+ "1002,8,3/5/2024,Alan Turing,,1 Park Rd,,Denver,CO,80202,US,,,,,P-3,,4,Gizmo,\n";

	/**
	 * Set in setUp. The Latin-1 test changes this map's encoding and rebuilds importer from it.
	 */
	private OrderMap sample;
	private File csv;
	private OrderMapParser importer;

	@Override
	protected void setUp() throws Exception {
		// Set before the base setup runs, so the program and the map manager read and write their
		// files in this new folder.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		super.setUp();
		// As on a first start: the maps are loaded (still none) before the update installs the sample.
		OrderMapManager.getInstance();
		// The update's progress messages go nowhere.
		new _402InstallSampleMap2().doUpdate(new Updater() {
			@Override
			public void setOverallMessage(String msg) {
			}

			@Override
			public void setJobMessage(String msg) {
			}
		});

		// Picks the map by its name; if several maps share the name, the last one wins.
		for (OrderMap m : OrderMapManager.getInstance().getMaps())
			if (m.getName().equals("Sample Map"))
				sample = m;
		importer = (OrderMapParser) new OrderMapImportModule(sample).getOrderImporter();
		csv = File.createTempFile("orders", ".csv");
		Files.write(csv.toPath(), CSV.getBytes("UTF-8"));
		importer.setFilename(csv.getAbsolutePath());
		// Every test needs the parser started on the file before runImport. A false result stops
		// the test here.
		assertTrue(importer.startImport(false));
	}

	/**
	 * Calling run instead of start keeps the import on the test thread, so the count is final when
	 * it is read.
	 */
	private int runImport() {
		// As a background import: the orders page that selects new orders is not built here.
		BatchImportThread t = new BatchImportThread(importer, false, null, true);
		t.run();
		return t.getImportedOrdersCount();
	}

	/**
	 * Builds text such as "2xP-1 1xP-2" from the items in iteration order; trim drops the trailing
	 * space.
	 */
	private static String items(Order o) {
		String r = "";
		for (OrderItem i : o)
			r += i.getQuantity() + "x" + i.getPartNumber() + " ";
		return r.trim();
	}

	/**
	 * Searches every stored order one by one and returns null when none has the id, which the
	 * keyed test relies on.
	 */
	private static Order stored(String id) {
		for (Order o : OrderBuffer.getInstance().getOrders(OrderBuffer.SEARCH_SET_ALL_ORDERS))
			if (o.getId().equals(id))
				return o;
		return null;
	}

	public void testCsvImportSavesOneOrderPerIdWithItsRows() {
		assertEquals(2, runImport());

		Order ada = stored("1001");
		assertEquals("7", ada.getOrderNumberEffective().toString());
		assertEquals("Ada", ada.getShippingAddress().getNameFirst().toString());
		assertEquals("Lovelace", ada.getShippingAddress().getNameLast().toString());
		assertEquals("Springfield", ada.getShippingAddress().getCity().toString());
		assertEquals("2xP-1 1xP-2", items(ada));
		// A blank quantity counts as one.
		assertEquals("1xP-3", items(stored("1002")));

		// The same file again: existing orders are skipped, not doubled.
		importer.resetImport();
		assertEquals(0, runImport());
		// Two ids in all shows that the second pass neither added new orders nor doubled the
		// existing ones.
		assertEquals(2, OrderBuffer.getInstance().getOrderIds(OrderBuffer.SEARCH_SET_ALL_ORDERS).length);
	}

	public void testCsvImportReadsTheMapsLatin1Encoding() {
		// The encoding is changed on the map in memory, and a new parser is built from the map,
		// because the one from setUp was built with the old setting.
		sample.setEncoding("ISO-8859-1");
		importer = (OrderMapParser) new OrderMapImportModule(sample).getOrderImporter();
		importer.setFilename(csv.getAbsolutePath());
		assertTrue(importer.startImport(false));
		assertEquals(2, runImport());
	}

	/** File > Manage Imports > Load of a map file named otherwise than its map, then Delete. */
	public void testLoadedMapCanBeDeleted() throws Exception {
		// Takes the first map, which must exist after setUp, and renames it in memory so that the
		// map name in the saved file differs from the file name Throwaway.rsmap.
		OrderMap map = OrderMapManager.getInstance().getMaps()[0];
		map.setName("Throwaway Map");
		File file = new File(Files.createTempDirectory("maps").toFile(), "Throwaway.rsmap");
		Files.write(file.toPath(), map.getSerialized().getBytes("UTF-8"));
		assertTrue(OrderMapManager.getInstance().installMap(file.getPath()));

		OrderMap loaded = null;
		for (OrderMap m : OrderMapManager.getInstance().getMaps())
			if (m.getName().equals("Throwaway Map"))
				loaded = m;
		// The map to delete is found by its new name after loading, and deleteMap, given this test
		// as its second argument, must report success.
		assertTrue(OrderMapManager.getInstance().deleteMap(loaded, this));
	}

	public void testKeyedImportTakesOnlyTheOrderWithTheGivenId() {
		// The criterion limits the import to rows with Order ID 1002, so one order is saved and
		// 1001 stays absent.
		importer.setCriteria(new OrderIdCriterion("1002"));
		assertEquals(1, runImport());
		assertNull(stored("1001"));
		assertEquals("1xP-3", items(stored("1002")));

		// The next id in the same session: the driver resets the importer first.
		importer.setCriteria(new OrderIdCriterion("1001"));
		// resetImport must succeed before the next keyed run. The count of one then shows that
		// only 1001 was taken on this pass.
		assertTrue(importer.resetImport());
		assertEquals(1, runImport());
		assertEquals("2xP-1 1xP-2", items(stored("1001")));

		// The next id is cancelled before its import runs.
		importer.setCriteria(new OrderIdCriterion("1002"));
		assertTrue(importer.resetImport());
		// Cancelling after a reset and before any run must not throw; nothing is checked after it.
		importer.cancel();
	}
}
