/*
 * Helpers that drive SWT windows from a test thread. Each check or press runs on the SWT thread
 * through ui(), while the waits sleep on the calling thread in 100 ms steps. waitForShell and
 * press retry until they succeed or time out. findAll walks a control tree for widgets of a given
 * type.
 */
package com.selsavio.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.selsavio.base.SwtThread;

/**
 * Drives a window from a test thread as a person would: waits for it, reads it and presses its
 * buttons once they are enabled, each step on the SWT thread.
 */
public class WizardDriver {

	/** The visible window whose title starts so, within 20 s. */
	public static Shell waitForShell(final String title) throws Exception {
		// 200 tries at 100 ms is about 20 s; only visible shells whose title starts with the text
		// match.
		for (int i = 0; i < 200; i++) {
			Shell shell = ui(() -> {
				for (Shell s : SwtThread.getDisplay().getShells())
					if (s.getText().startsWith(title) && s.isVisible())
						return s;
				return null;
			});
			if (shell != null)
				return shell;
			Thread.sleep(100);
		}
		throw new AssertionError("No window " + title);
	}

	/** Presses the button once it is enabled, within 60 s. */
	public static void press(final Shell shell, final String text) throws Exception {
		for (int i = 0; i < 600; i++) {
			boolean pressed = ui(() -> {
				// Only the first enabled button with exactly this text is pressed. The press fires
				// Selection listeners directly, as a click would, without real mouse input.
				for (Button b : findAll(shell, Button.class))
					if (text.equals(b.getText()) && b.isEnabled()) {
						b.notifyListeners(SWT.Selection, new Event());
						return true;
					}
				return false;
			});
			if (pressed)
				return;
			Thread.sleep(100);
		}
		Assert.fail(text + " never enabled");
	}

	/** Waits until the window is closed, within 20 s. */
	public static void waitForClose(Shell shell) throws Exception {
		// isDisposed is polled from the calling thread for about 20 s.
		for (int i = 0; i < 200 && !shell.isDisposed(); i++)
			Thread.sleep(100);
		Assert.assertTrue("window closed", shell.isDisposed());
	}

	/**
	 * Runs the job synchronously on the SWT thread and returns its result. The result goes through
	 * a list because the lambda cannot assign a local variable, and a null result is returned as
	 * null. A checked exception from the job is rethrown wrapped in a RuntimeException.
	 */
	public static <T> T ui(final Callable<T> job) {
		final List<T> result = new ArrayList<T>();
		SwtThread.syncExec(() -> {
			try {
				result.add(job.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get(0);
	}

	public static <T> List<T> findAll(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The control itself is included when it matches, and children are searched depth-first in
		// order.
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(findAll(child, type));
		return found;
	}
}
