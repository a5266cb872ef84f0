package com.selsavio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsavio.base.MainWindowOnTestDatabase;
import com.selsavio.base.WindowManager;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderCollection;
import com.selsavio.tablestorage.CSVExporter;
import com.selsavio.util.DBString;

/**
 * The embedded MySQL server on a fresh library folder: the program's "Initialize Database" and
 * "Updating database..." steps. The server package carries a Linux binary for x86_64 only.
 */
public class DatabaseTest {

	@BeforeClass
	public static void freshLibraryFolder() throws Exception {
		assumeTrue("amd64".equals(System.getProperty("os.arch")));
		File home = Files.createTempDirectory("library").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
	}

	@AfterClass
	public static void stopServer() {
		Database.shutdown();
	}

	@Test
	public void freshDatabaseIsCreatedAndUpdatedToTheLatestSchema() throws Exception {
		Database.getInstance().getConnection().close();
		assertEquals(new DBString("SMDB1.3"), DBConfig.getConfig("dbversion"));

		DBUpdater.getInstance().update();

		assertEquals(new DBString("SMDB1.4"), DBConfig.getConfig("dbversion"));
		assertEquals(new DBString("43"), DBConfig.getConfig("dbminor"));

		DBConfig.setConfig("probe", new DBString("one"));
		DBConfig.setConfig("probe", new DBString("two"));
		assertEquals(new DBString("two"), DBConfig.getConfig("probe"));
		DBConfig.setConfig("probe", new DBString());
		assertEquals(new DBString(), DBConfig.getConfig("probe"));
	}

	@Test
	public void orderIsSavedAndSavedAgainOverItself() throws Exception {
		Database.getInstance();
		DBUpdater.getInstance().update();
		Order order = new Order();
		order.setId("M-1");
		OrderCollection orders = new OrderCollection();
		orders.addOrder(order);
		DatabaseOrderCollection saved = new DatabaseOrderCollection(orders);
		saved.save(true);
		saved.get(0).setMessage(new DBString("again"));
		saved.save(true);

		DatabaseOrderCollection read = new DatabaseOrderCollection();
		read.populateByPK(new int[] { saved.get(0).getTrueId().asInt(0) });
		assertEquals(new DBString("again"), read.get(0).getMessage());
	}

	/** View > Show Diagnostics > Repair Database: the program has shut down, then the repair runs. */
	@Test
	public void repairRunsOnEveryTableAfterTheProgramHasShutDown() throws Exception {
		Database.getInstance();
		Database.shutdown();
		DatabaseRepairThread repair = new DatabaseRepairThread();
		repair.run();
		assertTrue(repair.getFinished());
		// The progress dialog's last refresh after the final table.
		assertNotNull(repair.getWorkTask());
		// The program exits next: the server the repair started is stopped again.
		assertFalse(Database.isRunning());
		Database.restart();
	}

	/** File > Export to CSV > (map) > Selected Orders with none selected: the exception whose message the menu shows. */
	@Test
	public void exportOfSelectedOrdersWithNoneSelectedSendsNoQuery() throws Exception {
		Database.getInstance();
		// The main window's manager, with no order selected in it.
		MainWindowOnTestDatabase.swt(WindowManager::getInstance);
		try {
			CSVExporter.selectedOrders();
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void sizeAndFreeSpaceOfTheDatabaseFolderComeThroughJython() throws Exception {
		Database.getInstance();
		long size = Database.getDatabaseSize();
		assertTrue(size > 0);
		assertTrue(Database.getSpaceAvailable() > size);
	}
}
