package com.selsavio.db;

import static com.selsavio.ui.WizardDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.zip.ZipFile;

import org.apache.commons.dbutils.QueryRunner;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsavio.base.Application;
import com.selsavio.ui.WizardDriver;
import com.selsavio.util.DBString;

/**
 * DBUpdater on the embedded MySQL server with an order in the database, one schema step behind:
 * the update wizard, pressed through with the backup at its default place, then the last
 * updater. The server package carries a Linux binary for x86_64 only.
 */
public class DBUpdaterWizardTest {

	@BeforeClass
	public static void freshLibraryFolder() throws Exception {
		assumeTrue("amd64".equals(System.getProperty("os.arch")));
		System.setProperty("user.home", Files.createTempDirectory("library").toString());
	}

	@AfterClass
	public static void stopServer() {
		Database.shutdown();
	}

	@Test
	public void databaseWithDataIsBackedUpAndUpdatedThroughTheWizard() throws Exception {
		Database.getInstance().getConnection().close();
		DBUpdater.getInstance().update();
		Connection c = Database.getInstance().getConnection();
		new QueryRunner().update(c, "INSERT INTO orders (id) VALUES (?)", "W-1");
		new QueryRunner().update(c, "ALTER TABLE crystal_pages DROP COLUMN adship_adimage");
		c.commit();
		c.close();
		DBConfig.setConfig("dbminor", new DBString("42"));

		Thread update = new Thread(() -> DBUpdater.getInstance().update());
		update.start();
		Shell shell = WizardDriver.waitForShell("Database Update Wizard (Introduction)");
		press(shell, "Continue");
		press(shell, "Continue");
		press(shell, "Continue");
		press(shell, "Finish");
		update.join(60000);
		assertFalse(update.isAlive());

		assertEquals(new DBString("43"), DBConfig.getConfig("dbminor"));
		c = Database.getInstance().getConnection();
		assertTrue(c.createStatement().executeQuery("SHOW COLUMNS FROM crystal_pages LIKE 'adship_adimage'").next());
		c.close();
		ZipFile zip = new ZipFile(new File(Application.getOnStartupDatabaseBackuper().getBackupPath()));
		assertNotNull(zip.getEntry("selsavio/orders.frm"));
		zip.close();
	}
}
