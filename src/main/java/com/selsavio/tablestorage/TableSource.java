package com.selsavio.tablestorage;

import java.util.List;

/**
 * an interface designed to allow for generic data sources.
 */
public interface TableSource {
	/**
	 * Return a list of the columns contained in the data source.
	 *
	 * @return	a list of strings containing the column names
	 */
	public List<String> getHeaders();
	
	/**
	 * Retrieve the requested value from the data source.
	 * 
	 * @param row	The row number.
	 * @param columnName	The name of the column. It will have come from {@link #getHeaders()}.
	 * @return		The requested value.
	 * @throws UndefinedColumnException	when the column requested isn't in the data source
	 * @throws NoSuchRowException	when the row requested isn't in the data source
	 */
	public String getValue(int row, String columnName) throws UndefinedColumnException, NoSuchRowException;
	
	/**
	 * Return the number of rows
	 *
	 * @return  
	 */
	public int getNumberOfRows();

	/**
	 * Check if an {@link TableSource} contains a given column
	 * @param colName The column name to check for
	 * @return <code>true</code> if the column exists, <code>false</code> otherwise     
	 */
	public boolean hasColumn(String colName);
}
