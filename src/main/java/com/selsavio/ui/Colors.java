/*
 * Holds the application's shared colours in one lazily created instance. The colours are built on
 * the SwtThread display if that thread has started, otherwise on the display of the calling
 * thread. Some fields are newly allocated RGB colours, and others are system colours or aliases of
 * those.
 */
package com.selsavio.ui;

import com.selsavio.base.SwtThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Colors {
	
	// singleton instance
	private static Colors instance;
	
	public Color SHELL_BACKGROUND = null;
	public Color SIDEBAR_BACK;
	public Color SIDEBAR_TEXT;
	public Color SIDEBAR_TEXT_BACK;
	public Color SEPARATOR_COLOR;
	public Color STATUS_TEXT;
	public Color STATUS_TEXT_BACK;
	public Color SASH_COLOR;
	public Color DRAG_BACKGROUND;
	public Color DRAG_BORDER;
	public Color FIELD_LABEL_NORMAL;
	public Color FIELD_LABEL_ERROR;

	/**
	 * Picks the display before allocating anything; when SwtThread has not started,
	 * Display.getCurrent() is used, so the first getInstance call must then come from a thread
	 * that owns a display.
	 */
	private Colors() {
		Display display = null;
		if (SwtThread.hasStarted()) {
			display = SwtThread.getDisplay();
		} else {
			display = Display.getCurrent();
		}

		SIDEBAR_BACK      = new Color(display, 0xD6, 0xDD, 0xE5); 
		SIDEBAR_TEXT      = new Color(display, 0x7A, 0x80, 0x89);
		SIDEBAR_TEXT_BACK = new Color(display, 0xDE, 0xEB, 0xEF);
		SEPARATOR_COLOR   = new Color(display, 0xA5, 0xA5, 0xA5);
		STATUS_TEXT       = new Color(display, 0x20, 0x20, 0x20);
		STATUS_TEXT_BACK  = new Color(display, 0xC1, 0xC2, 0xBD);

		// These aliases share the same Color object as their source, so changing or disposing one
		// affects the other.
		SASH_COLOR        = SEPARATOR_COLOR;
		// System colours belong to the display, unlike the Color objects allocated above.
		SHELL_BACKGROUND  = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		DRAG_BACKGROUND   = SHELL_BACKGROUND;
		DRAG_BORDER       = SEPARATOR_COLOR;
		FIELD_LABEL_NORMAL = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		FIELD_LABEL_ERROR  = display.getSystemColor(SWT.COLOR_RED);
	}

	
	/**
	 * Synchronized so that concurrent first calls still create only one instance and one set of
	 * colours.
	 */
	public static synchronized Colors getInstance() {
		if(instance == null) {
			instance = new Colors();
		}
		return instance;
	}

}
