/*
 * Moves the schema from minor version 23 to 24 by widening internalid and trueid to BIGINT in six
 * tables, and trueid alone in orders. update() throws UnknownDatabase, naming the required
 * pre-update version, when the inherited verify() fails. Otherwise it passes the whole sql array
 * to the inherited execute(). getTotalWork() counts one unit per statement, which is 8 here.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_23_to_24 extends SMDBUpdater1_4_X {

	
	@Override
	public int getMinorVersionPreUpdate () {
		return 23;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 24;
	}
	
	/**
	 * Besides widening ids, the items statement renames box to boxnumber and unitPrice to
	 * unitprice. The final statement stores "24", which must match getMinorVersionPostUpdate().
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`addresses` MODIFY COLUMN `internalid` BIGINT, MODIFY COLUMN `trueid` BIGINT NOT NULL;",
		"ALTER TABLE `selsavio`.`aliases` MODIFY COLUMN `internalid` BIGINT, MODIFY COLUMN `trueid` BIGINT NOT NULL;",
		"ALTER TABLE `selsavio`.`box_custom_fields` MODIFY COLUMN `internalid` BIGINT, MODIFY COLUMN `trueid` BIGINT NOT NULL;",
		"ALTER TABLE `selsavio`.`box_options` MODIFY COLUMN `internalid` BIGINT, MODIFY COLUMN `trueid` BIGINT NOT NULL;",
		"ALTER TABLE `selsavio`.`boxes` MODIFY COLUMN `internalid` BIGINT, MODIFY COLUMN `trueid` BIGINT NOT NULL;",
		"ALTER TABLE `selsavio`.`items` MODIFY COLUMN `internalid` BIGINT, MODIFY COLUMN `trueid` BIGINT NOT NULL, CHANGE COLUMN `box` `boxnumber` MEDIUMINT(10) NOT NULL DEFAULT 0, CHANGE COLUMN `unitPrice` `unitprice` DECIMAL(15,2) DEFAULT NULL;",
		"ALTER TABLE `selsavio`.`orders` MODIFY COLUMN `trueid` BIGINT;",		
		"UPDATE config SET value=\"24\" WHERE name=\"dbminor\";"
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
		return "Expanding maximum order capacity...";
	}
}
