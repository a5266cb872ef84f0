package com.selsavio.model;

import com.selsavio.data.SemiAbstractTableColumn;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Enhanced version of AbstractTableModel which allows
 * hiding columns.
 *
 */
public abstract class SemiAbstractTableModel extends AbstractTableModel {
	/**
	 * Starts empty, so the column count is 0 until setActiveColumns is called.
	 */
	private SemiAbstractTableColumn[] activeColumns = new SemiAbstractTableColumn[0];

	private List<Integer> sortColumnIndexes;
	private List<Integer> sortDirection;
	
	public int getColumnDefaultWidth(int c) {
		return 0;
	}
	
	public abstract void removeRows(int[] rows);
	
	//no-op by default; subclasses override to sort their rows
	protected void sort() {}
	
	/**
	 * Keeps the given lists themselves, then re-sorts and tells listeners that every row may have
	 * changed.
	 */
	public void setRetainedSortOrder(List<Integer> indexes, List<Integer> direction) {
		sortColumnIndexes = indexes;
		sortDirection = direction;
		sort();

		fireTableDataChanged();
	}
	
	public List<Integer> getSortColumnIndexes() {
		return sortColumnIndexes;
	}
	
	/**
	 * Returns 0 when no sort order is set or the index is out of range. Any exception is
	 * swallowed.
	 */
	public int getSortColumnIndex(int orderIndex) {
		int res = 0;
		
		try {
			res = sortColumnIndexes.get(orderIndex);
		} catch(Exception e) {}
		
		return res;
	}

	/**
	 * When no direction is stored, a new single-element list [0] is returned on each call, so
	 * edits to it are not kept.
	 */
	public List<Integer> getSortDirection() {
		if (sortDirection == null || sortDirection.isEmpty()) {
			List<Integer> d = new ArrayList<Integer>(1);
			d.add(0);

			return d;
		}
		
		return sortDirection;
	}
	
	@Override
	public int getColumnCount() {
		return getActiveColumns().length;
	}
	
	public boolean isColumnSortable(int index) {
		return false;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return getActiveColumns()[columnIndex].getColumnName();
	}
	
	public String getColumnUnit(int columnIndex) {
		return getActiveColumns()[columnIndex].getColumnUnit();
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return getActiveColumns()[columnIndex].isEditable();
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getActiveColumns()[columnIndex].getColumnClass();
	}

	/**
	 * @return The list of all the columns in this model, which can be customized
	 * by the user.
	 */
	public abstract SemiAbstractTableColumn[] getAvailableColumns();
	
	/**
	 * @param index The index of the requested column among the active columns.
	 * @return The corresponding active column.
	 */
	public SemiAbstractTableColumn getColumn(int index) {
		// Reads the field directly rather than going through getActiveColumns.
		return activeColumns[index];
	}

	/**
	 * Fires a structure change so that views rebuild their columns.
	 */
	public synchronized void setActiveColumns(SemiAbstractTableColumn[] activeColumns) {
		this.activeColumns = activeColumns;
		fireTableStructureChanged();
	}
	
	public SemiAbstractTableColumn[] getActiveColumns() {
		return this.activeColumns;
	}
	
	public boolean canGetValueImmediatelyAt(int rowIndex, int columnIndex) {
		return true;
	}
}
