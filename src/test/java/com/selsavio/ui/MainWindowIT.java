/*
 * Starts the program behind its licence check on a new temp home folder, then checks that the main
 * window comes up with its menu bar and that its pages can be switched. The start runs on its own
 * thread while the test thread polls. Once the SWT thread exists, the test keeps queuing a
 * runnable that presses OK on the first-start package size dialog, until that dialog has been
 * answered. After start returns, the window is read on the SWT thread. The database is shut down
 * however the test ends.
 */
package com.selsavio.ui;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.base.StartBehindLicenceCheck;
import com.selsavio.base.SwtThread;
import com.selsavio.db.Database;

/**
 * The main window behind the licence check, on a fresh library folder.
 */
public class MainWindowIT extends TestCase {

	static {
		// Defines the program's base package from the jar, with its version, before the test
		// classes of that package load.
		Application.class.getName();
	}

	/** A try behind the licence check: the program's steps after the check; it keeps running. */
	public static void main(String[] args) throws Exception {
		StartBehindLicenceCheck.run();
	}

	/**
	 * Set by the start thread if start throws; read by the test thread after polling stops.
	 */
	private Throwable failure;
	/**
	 * Set on the SWT thread by answerFirstStartDialog; it stops the test loop from queuing more
	 * answers.
	 */
	private boolean dialogAnswered;

	public void testMainWindowOpensWithItsMenuAndPages() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Thread start = new Thread(new Runnable() {
			public void run() {
				try {
					StartBehindLicenceCheck.run();
				} catch (Throwable t) {
					failure = t;
				}
			}
		});
		start.start();
		try {
			long until = System.currentTimeMillis() + 120000;
			// Polls every 300 ms for up to 120 s. Until the flag is set, each pass may queue
			// another answer, and extra runs find no visible dialog and do nothing.
			while (start.isAlive() && System.currentTimeMillis() < until) {
				Thread.sleep(300);
				if (SwtThread.hasStarted() && !dialogAnswered)
					SwtThread.getDisplay().asyncExec(new Runnable() {
						public void run() {
							answerFirstStartDialog();
						}
					});
			}
			assertNull(failure);
			assertFalse(start.isAlive());
			// The first start on an empty home is expected to show the dialog, so an unanswered
			// dialog fails here.
			assertTrue("first-start package size dialog", dialogAnswered);

			final List<String> menus = new ArrayList<String>();
			final boolean[] visible = new boolean[1];
			SwtThread.syncExec(new Runnable() {
				public void run() {
					visible[0] = MainFrame.getShell().isVisible();
					for (MenuItem item : MainFrame.getShell().getMenuBar().getItems())
						menus.add(item.getText().replace("&", ""));
				}
			});
			assertTrue(visible[0]);
			assertEquals("[File, View, Modules, Help]", menus.toString());

			for (PageComposite.Page page : new PageComposite.Page[] { PageComposite.Page.SHIPPING_PRODUCT,
					PageComposite.Page.REPORTS, PageComposite.Page.SHIPPING_AUTOMATION,
					PageComposite.Page.SETTINGS_OPTIONS, PageComposite.Page.SHIPPING_ORDERS }) {
				// Each page must report itself as current right after it is set; SHIPPING_ORDERS
				// comes last.
				PageComposite.setPageView(page);
				assertEquals(page, PageComposite.getPage());
			}
		} finally {
			// Releases the database that the start opened, even when an assertion fails.
			Database.shutdown();
		}
	}

	/** Presses OK on the package size dialog that the first start shows. */
	private void answerFirstStartDialog() {
		for (Shell shell : SwtThread.getDisplay().getShells()) {
			// Only a visible shell with this exact title is answered.
			if ("Default Package Size".equals(shell.getText()) && shell.isVisible()) {
				Button ok = findButton(shell, "OK");
				if (ok != null) {
					// The flag is set before the press, and only when an OK button was found.
					dialogAnswered = true;
					ok.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
	}

	private static Button findButton(Control control, String text) {
		// A depth-first search over the control tree that returns the first button whose text
		// matches exactly, or null.
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Button found = findButton(child, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
