/*
 * Passes parent and style straight to TableCursor and adds no behaviour of its own, giving the
 * program its own type for the cursor.
 */
package com.selsavio.util.gui;

import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Table;

/**
 * Cell cursor for the model-backed tables.
 */
public class STableCursor extends TableCursor {

	public STableCursor(Table parent, int style) {
		super(parent, style);
	}
}
