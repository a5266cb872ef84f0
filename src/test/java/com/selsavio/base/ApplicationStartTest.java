/*
 * Runs Application.main on a daemon thread with a new home folder and polls the SWT display every
 * half second, for up to two minutes, looking for the splash and the activation wizard. It then
 * requires both to have been seen and the database to be running.
 */
package com.selsavio.base;

import java.nio.file.Files;

import junit.framework.TestCase;

import org.eclipse.swt.widgets.Shell;

import com.selsavio.db.Database;
import com.selsavio.registration.activationwizard.ActivationWizardWindow;
import com.selsavio.ui.about.AboutPanel;

/**
 * The program's own start, as a user runs it, on a fresh library folder: the splash comes up,
 * the background start steps run, and the start stops at the licence check, which with no key
 * stored opens the activation wizard.
 */
public class ApplicationStartTest extends TestCase {

	private boolean splashShown;
	private boolean wizardShown;

	public void testStartReachesTheLicenceCheck() throws Exception {
		// A new temporary user.home gives the start no stored key or settings.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Thread start = new Thread(new Runnable() {
			public void run() {
				Application.main(new String[0]);
			}
		});
		// Daemon, so a main that never returns does not keep the test JVM alive.
		start.setDaemon(true);
		start.start();
		try {
			long until = System.currentTimeMillis() + 120000;
			// The flags only ever turn true, so the splash still counts if it closed before the
			// wizard opened.
			while (!(wizardShown && Database.isRunning()) && System.currentTimeMillis() < until) {
				Thread.sleep(500);
				if (SwtThread.hasStarted()) {
					// Shells must be read on the SWT thread, so the check runs there through
					// syncExec.
					SwtThread.syncExec(new Runnable() {
						public void run() {
							for (Shell shell : SwtThread.getDisplay().getShells()) {
								if (shell instanceof ActivationWizardWindow && shell.isVisible())
									wizardShown = true;
								else if (shell.getChildren().length > 0
										&& shell.getChildren()[0] instanceof AboutPanel && shell.isVisible())
									splashShown = true;
							}
						}
					});
				}
			}
			assertTrue("activation wizard", wizardShown);
			assertTrue("splash", splashShown);
			assertTrue(Database.isRunning());
		} finally {
			// Shutting the database down even when an assert fails frees it for later tests.
			Database.shutdown();
		}
	}
}
