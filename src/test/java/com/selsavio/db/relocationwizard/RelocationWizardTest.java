package com.selsavio.db.relocationwizard;

import static com.selsavio.ui.WizardDriver.findAll;
import static com.selsavio.ui.WizardDriver.press;
import static com.selsavio.ui.WizardDriver.ui;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.selsavio.base.Application;
import com.selsavio.ui.WizardDriver;
import com.selsavio.util.Native;

/**
 * The relocation wizard on a database in the legacy folder (the program opens it on Windows Vista
 * and later, where the legacy folder cannot stay): the backup skipped, the data moved to the
 * Library folder.
 */
public class RelocationWizardTest extends TestCase {

	public void testWizardMovesTheLegacyDatabaseIntoTheLibraryFolder() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		File legacy = new File(Native.getWriteableDataFolder(), "db/selsavio/orders.MYD");
		legacy.getParentFile().mkdirs();
		Files.write(legacy.toPath(), "order rows".getBytes());

		Thread wizard = new Thread(() -> new RelocationModel().runWizardIfRelocationNeeded());
		wizard.start();
		final Shell shell = WizardDriver.waitForShell("Database Relocation Wizard (Introduction)");
		String intro = "";
		for (int i = 0; i < 100 && !intro.contains("Library folder"); i++) {
			Thread.sleep(100);
			intro = String.valueOf(ui(() -> findAll(shell, Browser.class).get(0).evaluate("return document.body.textContent;")));
		}
		assertTrue(intro, intro.contains("This wizard moves the database into your Library folder."));
		press(shell, "Continue");

		assertEquals("Database Relocation Wizard (Backup Location)", ui(shell::getText));
		ui(() -> {
			Button skip = findAll(shell, Button.class).stream().filter(b -> b.getText().startsWith("Skip")).findFirst().get();
			skip.setSelection(true);
			skip.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		press(shell, "Continue");
		assertEquals("Database Relocation Wizard (Relocation Details)", ui(shell::getText));
		press(shell, "Continue");
		assertEquals("Database Relocation Wizard (Relocation)", ui(shell::getText));
		press(shell, "Finish");
		wizard.join(20000);
		assertFalse(wizard.isAlive());

		assertFalse(legacy.getParentFile().getParentFile().exists());
		assertEquals("order rows", new String(Files.readAllBytes(
				new File(Application.getLibraryFolder(), "database/selsavio/orders.MYD").toPath())));
	}
}
