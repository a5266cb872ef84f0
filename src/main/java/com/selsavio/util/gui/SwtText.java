/*
 * Text field that shrinks its GridData width hint for the platform before applying it: by 12 on
 * Windows, and on Mac by 2 plus 12 more for bordered fields. A hint of -1 (SWT.DEFAULT) is left
 * alone.
 */
package com.selsavio.util.gui;

import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SwtText extends Text {

	public SwtText(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setLayoutData(Object layoutData) {
		// The GridData is changed in place, so one instance passed twice is reduced twice. For
		// example, a bordered Mac field with hint 130 ends at 130 - 2 - 12 = 116.
		if (layoutData instanceof GridData) {
			if (Native.isMac()) {
				handleGridDataOnMac(layoutData);
			} else if (Native.isWindows()) {
				handleGridDataOnWindows(layoutData);
			}
		}

		super.setLayoutData(layoutData);
	}

	private void handleGridDataOnWindows(Object layoutData) {
		if (((GridData) layoutData).widthHint != -1) {
			((GridData) layoutData).widthHint -= 12;
		}
	}

	private void handleGridDataOnMac(Object layoutData) {
		if (((GridData) layoutData).widthHint != -1) {
			((GridData) layoutData).widthHint -= 2;
			
			if ((getStyle() & SWT.BORDER) == SWT.BORDER) {
				((GridData) layoutData).widthHint -= 12;				
			}
		}
	}

	// Override the checkSubclass method to eliminate the
	// subclassing restriction. It may be appropriate
	// to perform some other validation here.
	protected void checkSubclass() {
	}
}
