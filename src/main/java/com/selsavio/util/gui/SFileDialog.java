/*
 * Wraps an SWT FileDialog that confirms before overwriting and, when given a name, remembers the
 * folder of the last chosen file under that name. open reads the FILE_DIALOG_MEMORY map from
 * Preferences to pick the starting folder, shows the dialog, and writes the parent directory of
 * the result back into the same map. The setters pass straight through and take effect only if
 * called before open.
 */
package com.selsavio.util.gui;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SFileDialog {
	private FileDialog	dialog;
	/**
	 * Null turns the folder memory off.
	 */
	private String		name;

	public SFileDialog(Shell parent, int flags) {
		this(null, parent, flags);
	}

	public SFileDialog(String name, Shell parent, int flags) {
		this.name = name;
		dialog = new FileDialog(parent, flags);
		// In save mode, choosing an existing file asks for confirmation.
		dialog.setOverwrite(true);
	}

	public String open() {
		if (name != null) {
			@SuppressWarnings( { "unchecked", "deprecation" })
			HashMap<String, String> fileDialogMemoryMap = (HashMap<String, String>) (Preferences
					.getInstance()).getValue(RegistryKey.FILE_DIALOG_MEMORY);

			String defaultSource = fileDialogMemoryMap.get(name);
			// An absent or empty entry leaves SWT's default starting folder.
			if (defaultSource != null && !"".equals(defaultSource)) {
				File def = new File(defaultSource);
				dialog.setFilterPath(def.getAbsolutePath());
			}
		}

		String filename = null;
		filename = dialog.open();
		// Cancel returns null and stores nothing.
		if (filename != null && name != null) {
			File def = new File(filename);

			@SuppressWarnings( { "unchecked", "deprecation" })
			HashMap<String, String> fileDialogMemoryMap = (HashMap<String, String>) (Preferences
					.getInstance()).getValue(RegistryKey.FILE_DIALOG_MEMORY);

			// Stores the chosen file's folder, for example /tmp/reports for /tmp/reports/a.csv, by
			// changing the map instance that Preferences returned.
			fileDialogMemoryMap.put(name, def.getParent());
		}
		return filename;
	}

	public void setText(String title) {
		dialog.setText(title);
	}

	public void setFilterNames(String[] filterNames) {
		dialog.setFilterNames(filterNames);
	}

	public void setFilterExtensions(String[] filterExtensions) {
		dialog.setFilterExtensions(filterExtensions);
	}

	public void setFileName(String fileName) {
		dialog.setFileName(fileName);
	}
}
