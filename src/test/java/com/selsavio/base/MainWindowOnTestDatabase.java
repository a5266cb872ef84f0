/*
 * Opens the main window on the SWT thread through swt and gives tests waitFor to poll state on
 * that thread. A default uncaught-exception handler records the thrown error in crash, which
 * waitFor checks between polls. crash is never cleared, so after one crash every later waitFor
 * whose condition is still false fails.
 */
package com.selsavio.base;

import java.util.concurrent.Callable;

import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.modules.noneship.NoneShipModule;

/**
 * The main window as StartBehindLicenceCheck builds and shows it, with the Form Only module, on the
 * database and preferences the caller has set up (the SQLite test database of
 * ReadyShipperTestCase). The window's controllers are singletons: one window a test class.
 * waitFor fails once a handler on the SWT thread has thrown (SwtThread logs it and cycles on).
 */
public class MainWindowOnTestDatabase {

	/**
	 * Volatile because the handler writes it on whichever thread threw, while the test thread
	 * reads it.
	 */
	private static volatile Throwable crash;

	public static void open() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		PluginManager.createTestInstance(new MetaPlugin[] {
				new MetaPlugin(NoneShipModule.SHIP_NAME, new NoneShipModule()) });
		swt(new Callable<Object>() {
			public Object call() {
				WindowManager.getInstance();
				MainFrame.getInstance().initFrame();
				MainFrame.getInstance().setVisible(true);
				return null;
			}
		});
	}

	/** Runs the call on the SWT thread and returns its result. */
	@SuppressWarnings("unchecked")
	public static <T> T swt(final Callable<T> call) throws Exception {
		// Slot 0 carries the result and slot 1 the exception out of the SWT thread; the array is
		// final so the anonymous Runnable can write to it.
		final Object[] result = new Object[2];
		SwtThread.syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = call.call();
				} catch (Exception e) {
					// Only Exception is caught; an Error thrown on the SWT thread is not handed
					// back here.
					result[1] = e;
				}
			}
		});
		// The exception is rethrown on the calling thread so the test sees the failure.
		if (result[1] != null)
			throw (Exception) result[1];
		return (T) result[0];
	}

	/** Checks the condition on the SWT thread until it holds, for up to 20 seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		// The condition runs on the SWT thread on every pass, about every 100 ms; if it is still
		// false after the deadline, the method returns false rather than throwing.
		while (!swt(condition)) {
			if (crash != null)
				throw new AssertionError("SWT thread crashed", crash);
			if (System.currentTimeMillis() > until)
				return false;
			Thread.sleep(100);
		}
		return true;
	}
}
