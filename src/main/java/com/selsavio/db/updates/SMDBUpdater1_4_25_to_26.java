/*
 * Moves the schema from minor version 25 to 26 with one ALTER on addresses, then records "26" in
 * dbminor. That ALTER widens trueid, retypes type as a latin1 VARCHAR(64) and drops
 * address_type_index.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_25_to_26 extends SMDBUpdater1_4_X {

	
	@Override
	public int getMinorVersionPreUpdate () {
		return 25;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 26;
	}
	
	/**
	 * The concatenated pieces form a single statement, so getTotalWork() returns 2. Each piece
	 * starts with a space to keep the SQL tokens apart.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`addresses` " +
		" MODIFY COLUMN `trueid` BIGINT(20)," +
		" MODIFY COLUMN `type` VARCHAR(64) CHARACTER SET latin1 COLLATE latin1_swedish_ci, " +
		" DROP INDEX `address_type_index`;",
		"UPDATE config SET value=\"26\" WHERE name=\"dbminor\";"
	};
	
	@Override
	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())		throw new UnknownDatabase("Need "+getMajorVersionPreUpdate()+"."+getMinorVersionPreUpdate());
		
		execute(sql);
		return true;
	}

	@Override
	public long getTotalWork () {
		return sql.length;
	}
	
	@Override
	public String getWorkTask () {
		return "Making order addresess separate from orders...";
	}
}
