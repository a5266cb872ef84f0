package com.selsavio.util.gui;

import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell cursor for the model-backed tables. Rows of those tables are cleared, removed and reloaded
 * in the background, so a row passed back to the cursor may already be gone; such a selection is
 * ignored instead of throwing.
 */
public class STableCursor extends TableCursor {

	public STableCursor(Table parent, int style) {
		super(parent, style);
	}

	/**
	 * Moves the cursor to the given cell. A null or disposed row, or a column the table does not
	 * have, leaves the cursor where it is; TableCursor would throw for those.
	 */
	@Override
	public void setSelection(TableItem row, int column) {
		if (row == null || row.isDisposed()) {
			return;
		}
		Table table = (Table) getParent();
		// A table without columns still has the one implicit column 0.
		int columnCount = Math.max(1, table.getColumnCount());
		if (column < 0 || column >= columnCount) {
			return;
		}
		super.setSelection(row, column);
	}
}
