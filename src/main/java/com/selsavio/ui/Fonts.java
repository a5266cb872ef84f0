/*
 * Provides one lazily created default font on the SwtThread display, or on the current thread's
 * display if SwtThread has not started. The font is 8 points on Windows and 10 points elsewhere.
 * The static NORMAL_SIZE and SMALL_SIZE fields are set once when the class loads; SMALL_SIZE is
 * one point smaller, 7 or 9.
 */
package com.selsavio.ui;

import com.selsavio.base.SwtThread;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class Fonts {

	// singleton instance
	private static Fonts instance;

	public Font DEFAULT;

	public static int NORMAL_SIZE = (Native.isWindows() ? 8 : 10);
	public static int SMALL_SIZE  = (NORMAL_SIZE - 1);

	public Fonts() {
		Display display = null;
		if (SwtThread.hasStarted()) {
			display = SwtThread.getDisplay();
		} else {
			display = Display.getCurrent();
		}
		
		DEFAULT = new Font(display, "Lucida Sans Unicode", (Native.isWindows() ? 8 : 10), SWT.NORMAL);
	}

	/**
	 * Synchronized so that concurrent first calls share one instance and one allocated Font.
	 */
	public static synchronized Fonts getInstance() {
		if(instance == null) {
			instance = new Fonts();
		}
		return instance;
	}

}
