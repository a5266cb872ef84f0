/*
 * Describes one column for the table model: its name, its unit, whether its cells can be edited
 * and the class of its values.
 */
package com.selsavio.data;

/**
 * A column that a SemiAbstractTableModel can show or hide. The model asks the column for its
 * header, unit, editability and value class.
 */
public interface SemiAbstractTableColumn
{
	/**
	 * @return The header text of the column. It is also the name under which the column is saved
	 * 			in column selections and CSV maps.
	 */
	public String getColumnName();

	/**
	 * @return The unit of the column's values, or null if there is none.
	 */
	public String getColumnUnit();

	public boolean isEditable();

	public Class getColumnClass();
}
