/*
 * Exposes a table model's columns as view options. The available and active lists each wrap every
 * column the model returns in a new ColumnOption. Setting the active options unwraps them back
 * into a column array, which is handed to the model in list order.
 */
package com.selsavio.util.gui;

import com.selsavio.data.SemiAbstractTableColumn;
import com.selsavio.model.SemiAbstractTableModel;
import com.selsavio.ui.viewoptions.ViewOptionsController;

import java.util.ArrayList;

public class SwtAbstractTmViewOptionsController extends ViewOptionsController {
	SemiAbstractTableModel model;

	/**
	 * Carries the column it was built from, so setActiveViewOptions can recover it. Its display
	 * name is the column's name.
	 */
	protected class ColumnOption extends ViewOption {
		SemiAbstractTableColumn column;

		public ColumnOption(SemiAbstractTableColumn column) {
			super();
			this.column = column;
		}

		@Override
		public String getName() {
			return column.getColumnName();
		}
	}

	public SwtAbstractTmViewOptionsController(SemiAbstractTableModel model) {
		super(null);
		this.model = model;
	}

	@Override
	public ArrayList<ViewOption> getAvailableViewOptions() {
		ArrayList<ViewOption> r = new ArrayList<ViewOption>();
		for (SemiAbstractTableColumn column : model.getAvailableColumns()) {
			r.add(new ColumnOption(column));
		}

		return r;
	}

	@Override
	public ArrayList<ViewOption> getActiveViewOptions() {
		ArrayList<ViewOption> r = new ArrayList<ViewOption>();
		for (SemiAbstractTableColumn column : model.getActiveColumns()) {
			r.add(new ColumnOption(column));
		}

		return r;
	}

	@Override
	protected void setActiveViewOptions(ArrayList<ViewOption> options) {
		// Every option must be a ColumnOption, as the getters here produce; any other ViewOption
		// fails the cast. The list's order becomes the order of the active columns.
		SemiAbstractTableColumn[] selected = new SemiAbstractTableColumn[options.size()];
		for (int i = 0; i < options.size(); i++) {
			selected[i] = ((ColumnOption) options.get(i)).column;
		}
		model.setActiveColumns(selected);
	}

}
