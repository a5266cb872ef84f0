/*
 * Points user.home at a new temporary folder before the base setUp runs, writes a 3 MB orders.MYD
 * into the database folder, and runs the path finder task. It then opens DbUpdateWizard
 * asynchronously on the UI thread and walks through its pages with WizardDriver. Each Continue is
 * followed by a check that the shell title names the next page. The final check opens the backup
 * zip and looks for the orders file at its full size.
 */
package com.selsavio.ui.updates.dbwizard;

import static com.selsavio.ui.WizardDriver.findAll;
import static com.selsavio.ui.WizardDriver.press;
import static com.selsavio.ui.WizardDriver.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.selsavio.base.SwtThread;
import com.selsavio.db.Database;
import com.selsavio.db.DatabaseUpdateTasks;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.ui.WizardDriver;

/**
 * The database update wizard as DBUpdater opens it, driven as a person would: the introduction
 * with the sizes, a backup location, the backup (a .rsdb.zip of the database folder), the update.
 * The test database is already current, so the update step has nothing to run.
 */
public class DbUpdateWizardTest extends ReadyShipperTestCase {

	private File home;

	@Override
	protected void setUp() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		// Set before super.setUp, so whatever the setup places under the home folder lands in the
		// temporary folder.
		System.setProperty("user.home", home.getPath());
		super.setUp();
	}

	public void testWizardBacksUpTheDatabaseFolderAndUpdates() throws Exception {
		File table = new File(Database.getDatabasePath(), "selsavio/orders.MYD");
		table.getParentFile().mkdirs();
		// 3 × 1024 × 1024 zero bytes, which give the size figure the introduction shows.
		Files.write(table.toPath(), new byte[3 * 1024 * 1024]);
		final DatabaseUpdateTasks tasks = new DatabaseUpdateTasks();
		// Run before the wizard opens; the wizard is given these same tasks.
		tasks.pathFinderTask.callWithoutFail();

		// asyncExec leaves this thread free to drive the wizard while open runs on the UI thread.
		SwtThread.asyncExec(() -> new DbUpdateWizard(SwtThread.getDisplay().getActiveShell(), tasks).open());
		final Shell shell = WizardDriver.waitForShell("Database Update Wizard (Introduction)");
		String intro = "";
		// Reads the browser's text up to 100 times, 100 ms apart, until the sizes have been filled
		// in.
		for (int i = 0; i < 100 && !intro.contains("MB"); i++) {
			Thread.sleep(100);
			intro = String.valueOf(ui(() -> findAll(shell, Browser.class).get(0).evaluate("return document.body.textContent;")));
		}
		assertTrue(intro, intro.contains("Your database is 3 MB. The update needs about 6 MB of free disk space"));
		press(shell, "Continue");

		assertEquals("Database Update Wizard (Backup Location)", ui(shell::getText));
		ui(() -> {
			// The backup location typed is home/backup, and the zip is expected beside it as
			// backup.rsdb.zip.
			findAll(shell, Text.class).get(0).setText(new File(home, "backup").getPath());
			return null;
		});
		press(shell, "Continue");
		assertEquals("Database Update Wizard (Making Backup)", ui(shell::getText));
		press(shell, "Continue");
		assertEquals("Database Update Wizard (Updating)", ui(shell::getText));
		press(shell, "Finish");
		WizardDriver.waitForClose(shell);
		assertTrue(tasks.mainTask.isDone());

		ZipFile zip = new ZipFile(new File(home, "backup.rsdb.zip"));
		// The entry keeps its path relative to the database folder and all 3,145,728 bytes.
		assertEquals(3 * 1024 * 1024, zip.getEntry("selsavio/orders.MYD").getSize());
		zip.close();
	}
}
