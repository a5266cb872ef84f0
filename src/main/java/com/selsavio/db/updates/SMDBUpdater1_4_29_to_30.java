/*
 * Moves the schema from minor version 29 to 30 by adding a nullable unsigned BIGINT futureshiptime
 * column after shiptime on orders, then recording "30" in dbminor. update() runs both statements
 * only after verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_29_to_30 extends SMDBUpdater1_4_X {

	@Override
	public int getMinorVersionPreUpdate () {
		return 29;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 30;
	}
	
	/**
	 * Existing orders get NULL in the new column, since that is its default.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`orders` ADD COLUMN `futureshiptime` BIGINT UNSIGNED DEFAULT NULL AFTER `shiptime`;",
		"update config set value=\"30\" where name=\"dbminor\";"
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
		return "Adding future ship date support...";
	}
	
}
