package com.selsavio.util.gui;

import com.selsavio.util.Native;

import java.util.Collection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SwtCombo extends Combo {

	public SwtCombo(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setLayoutData(Object layoutData) {
		// On Windows an explicit width hint is cut by 30 pixels, e.g. 130 becomes 100; SWT.DEFAULT
		// (-1) is left alone. The caller's GridData is changed in place, so reusing it subtracts
		// again.
		if (layoutData instanceof GridData && Native.isWindows()) {
			if (((GridData) layoutData).widthHint != -1) {
				((GridData) layoutData).widthHint -= 30;
			}
		}
		super.setLayoutData(layoutData);
	}

	public void addAll(Collection<String> items) {
		for (String item : items) {
			this.add(item);
		}
	}

	// Override the checkSubclass method to eliminate the
	// subclassing restriction. It may be appropriate
	// to perform some other validation here.
	protected void checkSubclass() {
	}
}
