/*
 * Removes repeated address records in one pass, comparing six fields: first name, last name,
 * company, city, address1 and address2. Rows with a null trueid are read sorted by those fields,
 * which places equal records next to each other. Each row is then compared only with the one
 * before it, and the first row of each equal group is kept. getDuplicatesCount is meaningful only
 * after run, which creates the id list.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.db.Database;
import com.selsavio.util.DBString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AddressesDuplicatesDeletionCommand {

	private ArrayList<Long> duplicateIds;
	
	/**
	 * This order sets both the sort order of the query and the array positions that equals
	 * compares.
	 */
	private String[] fieldNames = 
	{"nameFirst", "nameLast", "company", "city", "address1", "address2"};

	public void run() {

		Connection c = null;
		try{
			
			c = Database.getInstance().getConnection();
			
			duplicateIds = new ArrayList<Long>();
			
			Statement st = c.createStatement();

			String query = "select * from addresses where trueid is null order "
				+ "by " + separatedStrings(fieldNames,", ");
			Logger.getLogger("trace").info(query);
			ResultSet rs = st.executeQuery(query);
			
			// Seeded with empty values so that the first row has something to compare against.
			DBString[] previous = new DBString[fieldNames.length];
			for(int i = 0; i < previous.length; i++){
				previous[i] = new DBString();
			}
			DBString[] current = new DBString[fieldNames.length];
			
			while(rs.next()){

				// update current record
				for(int i = 0; i < fieldNames.length; i++){
					current[i] = new DBString(rs.getString(fieldNames[i]));
				}
				
				// For three equal rows A, A, A, the ids of the second and third are collected and
				// the first is kept.
				if(equals(current,previous)){
					duplicateIds.add(rs.getLong("internalid"));
				}
				
				// setup for next iteration
				for(int i = 0; i < fieldNames.length; i++){
					// current's elements are replaced with new objects on each row, so copying the
					// references here does not alias later rows.
					previous[i] = current[i];
				}
				
			}
			
			rs.close();
			st.close();
			
			// delete dups...
			if(duplicateIds.size() > 0){
				
				
				Logger.getLogger("trace").info("delete * from addresses where internalid in (" + 
						separatedStrings(duplicateIds.toArray(new Long[0]),", ") + ")");
				Statement delete = c.createStatement();
				// All collected ids go into a single IN list joined with ", ".
				delete.executeUpdate("delete from addresses where internalid in (" + 
						separatedStrings(duplicateIds.toArray(new Long[0]),", ") + ")");
				delete.close();
				
				// The commit happens only when something was deleted; a run with no duplicates
				// never commits.
				c.commit();
				
			}
			
		}catch(SQLException e){
			throw new RuntimeException(e);
		}finally{
			Database.safeClose(c);
		}

	}

	public int getDuplicatesCount() {
		return duplicateIds.size();
	}
	
	private boolean equals(DBString[] current, DBString[] previous){
		for(int i = 0; i < fieldNames.length; i++){
			if(!current[i].equals(previous[i])){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Joins the elements with the separator between them, for example [4, 9] becomes "4, 9"; an
	 * empty array yields "".
	 */
	private String separatedStrings(Object[] strings, String separator){
		
		StringBuffer buf = new StringBuffer("");
		if(strings.length > 0){
			buf.append(strings[0]);
		}else{
			return buf.toString();
		}
		for(int i = 1; i < strings.length; i++){
			buf.append(separator);
			buf.append(strings[i]);
		}
		return buf.toString();
	}
	
}
