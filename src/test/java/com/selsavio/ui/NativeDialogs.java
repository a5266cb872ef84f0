/*
 * Answers the GTK dialogs behind SWT's FileDialog and MessageBox, which are not SWT shells. It
 * reaches them through SWT's internal GTK bindings. A display timer polls every 200 ms for a
 * visible toplevel of the given GTK type. Once one is found, it fills in the file name or saves
 * the message text, then activates the dialog's default button. The timer must be set up on the
 * SWT thread, because timerExec runs on the display thread. That is why okNextMessage goes through
 * asyncExec and saveAs is called there directly.
 */
package com.selsavio.ui;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;

import com.selsavio.base.SwtThread;

/**
 * Answers the GTK dialogs that SWT's FileDialog and MessageBox open outside SWT's own shells, as a
 * person would: from a display timer, which runs while the dialog holds the SWT thread.
 */
public class NativeDialogs {

	/** The text of the last message box answered. */
	public static volatile String lastMessage;

	/** Types the path into the next file chooser and accepts it. Call on the SWT thread. */
	public static void saveAs(final String path) {
		answer("GtkFileChooserDialog", path);
	}

	/** Presses the default button of the next message box, keeping its text. Any thread. */
	public static void okNextMessage() {
		SwtThread.asyncExec(new Runnable() {
			public void run() {
				answer("GtkMessageDialog", null);
			}
		});
	}

	private static void answer(final String type, final String path) {
		SwtThread.getDisplay().timerExec(200, new Runnable() {
			public void run() {
				long dialog = find(type);
				if (dialog == 0) {
					// The timer reschedules itself until the dialog appears, with no limit on the
					// number of tries.
					SwtThread.getDisplay().timerExec(200, this);
					return;
				}
				if (path != null)
					GTK.gtk_file_chooser_set_current_name(dialog, (path + "\0").getBytes(StandardCharsets.UTF_8));
				else {
					long[] text = new long[1];
					// The message box's secondary text is copied into a Java string and the C
					// string is then freed.
					OS.g_object_get(dialog, "secondary-text\0".getBytes(), text, 0);
					lastMessage = cString(text[0]);
					OS.g_free(text[0]);
				}
				GTK3.gtk_window_activate_default(dialog);
			}
		});
	}

	private static long find(String type) {
		// The toplevel list is freed in the finally block below, whether or not a window is found.
		long list = GTK.gtk_window_list_toplevels();
		try {
			for (int i = 0; i < OS.g_list_length(list); i++) {
				long window = OS.g_list_nth_data(list, i);
				// Matches by GTK type name, and only a visible window counts; 0 means none was
				// found.
				if (type.equals(cString(OS.G_OBJECT_TYPE_NAME(window))) && GTK.gtk_widget_get_visible(window))
					return window;
			}
			return 0;
		} finally {
			OS.g_list_free(list);
		}
	}

	private static String cString(long pointer) {
		// Copies bytes up to the C terminator and decodes them as UTF-8.
		byte[] bytes = new byte[C.strlen(pointer)];
		C.memmove(bytes, pointer, bytes.length);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
