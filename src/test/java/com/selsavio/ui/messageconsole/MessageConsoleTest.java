/*
 * Opens the message console as the View menu does, then checks that a logged message shows in its
 * browser page and that Clear empties it. The browser is polled through JavaScript until the page
 * script and each change have arrived.
 */
package com.selsavio.ui.messageconsole;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;

/**
 * The message console, shown from the View menu as at start: a message reaches its page, Clear
 * empties it.
 */
public class MessageConsoleTest extends TestCase {

	/**
	 * Set on the SWT thread when the console opens, and read by the later steps.
	 */
	private MessageConsoleShell shell;

	public void testMessageShowsAndClearEmptiesThePage() throws Exception {
		Preferences.initializeTestMode();
		SwtThread.syncExec(new Runnable() {
			public void run() {
				MessageConsole.getInstance().setVisible(true);
				shell = (MessageConsoleShell) MessageConsole.getInstance().getView();
			}
		});
		// Waits until the page script has defined addmessage before logging anything.
		assertEquals("function", waitFor("typeof window.addmessage", "function"));

		MessageConsole.logOther("Import", "<b>Order 7</b> has no address.");
		// textContent drops the HTML tags, so the category "Import" and the message run together
		// with no space.
		assertEquals("ImportOrder 7 has no address.", waitFor("$('messages').textContent", "ImportOrder 7 has no address."));

		SwtThread.syncExec(new Runnable() {
			public void run() {
				shell.getClearButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		// The guard on $('messages') yields null instead of an error while the element is missing,
		// and null never equals "".
		assertEquals("", waitFor("$('messages') && $('messages').textContent", ""));
	}

	/** The value of the page's expression once it equals the expected one, or after 10 s. */
	private Object waitFor(final String expression, Object expected) throws InterruptedException {
		// Evaluates "return expr;" on the SWT thread up to 100 times, 100 ms apart. It returns the
		// last value even if that value never matched, so the caller's assertion shows what the
		// page held.
		final Object[] value = new Object[1];
		for (int i = 0; i < 100; i++) {
			SwtThread.syncExec(new Runnable() {
				public void run() {
					value[0] = shell.getBrowser().evaluate("return " + expression + ";");
				}
			});
			if (expected.equals(value[0]))
				break;
			Thread.sleep(100);
		}
		return value[0];
	}
}
