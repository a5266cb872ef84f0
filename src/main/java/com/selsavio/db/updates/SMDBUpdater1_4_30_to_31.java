/*
 * Moves the schema from minor version 30 to 31 by adding a nullable two-character
 * origin_country_code after url in both items and prodid_data, then recording "31".
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_30_to_31 extends SMDBUpdater1_4_X {

	@Override
	public int getMinorVersionPreUpdate () {
		return 30;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 31;
	}
	
	/**
	 * Both tables must already have a url column for the AFTER clause to work. getTotalWork()
	 * returns 3, one per statement.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`items` ADD COLUMN `origin_country_code` VARCHAR(2) DEFAULT NULL AFTER `url`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `origin_country_code` VARCHAR(2) DEFAULT NULL AFTER `url`;",
		"update config set value=\"31\" where name=\"dbminor\";"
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
		return "Adding origin country code field to items and products...";
	}
	
}
