/*
 * Presses Export Support Data in the diagnostics window and names the file as a person would, then
 * opens the zip it writes. Logging is set up on a temp home so the log files exist and hold known
 * lines. The native save dialog is answered by a timer that is queued just before the button is
 * pressed. The archive is expected to hold the three logs in a fixed order.
 */
package com.selsavio.ui.diagnostic;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.ui.NativeDialogs;

/**
 * Diagnostics window: Export Support Data, as a person presses it and names the file. No
 * database: the test database has no connection pool for the window's statistics to read.
 */
public class DiagnosticControllerTest extends TestCase {

	public void testExportSupportDataZipsTheLogs() throws Exception {
		final File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		Preferences.initializeTestMode();
		// Set before log.properties is read, as log4j substitutes system properties into it.
		System.setProperty("log_path", Application.getLogPath());
		PropertyConfigurator.configure("log.properties");
		// One line goes to the trace log and one error line goes to this class's logger, so the
		// exported files have known content.
		Logger.getLogger("trace").info("trace line");
		Logger.getLogger(getClass()).error("error line");

		SwtThread.syncExec(() -> {
			DiagnosticController.getInstance().setVisible(true);
			// Queued on the SWT thread before the press, so the timer answers the file dialog
			// while the export waits on it.
			NativeDialogs.saveAs(new File(home, "support").getPath());
			((DiagnosticShell) DiagnosticController.getInstance().getView()).getExportLogsAndButton()
					.notifyListeners(SWT.Selection, new Event());
		});

		List<String> names = new ArrayList<String>();
		// The export adds ".log.zip" to the chosen name "support".
		ZipFile zip = new ZipFile(new File(home, "support.log.zip"));
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
			names.add(e.nextElement().getName());
		// The entry order is fixed: sm.log, error.log, then trace.log.
		assertEquals("[sm.log, error.log, trace.log]", names.toString());
		assertTrue(new String(zip.getInputStream(zip.getEntry("trace.log")).readAllBytes()).contains("trace line"));
		zip.close();
	}
}
