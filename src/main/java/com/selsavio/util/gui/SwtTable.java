/*
 * Creates a Table with the given parent and style; the empty checkSubclass override lets the
 * program extend Table, which SWT otherwise refuses.
 */
package com.selsavio.util.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Table that may be subclassed, like SwtText and SwtCombo do for their widgets.
 */
public class SwtTable extends Table {

	public SwtTable(Composite parent, int style) {
		super(parent, style);
	}

	// Override the checkSubclass method to eliminate the
	// subclassing restriction.
	@Override
	protected void checkSubclass() {
	}
}
