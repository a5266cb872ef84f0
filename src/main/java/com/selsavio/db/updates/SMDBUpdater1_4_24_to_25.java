/*
 * Moves the schema from minor version 24 to 25 by turning internalid into an auto-incrementing
 * BIGINT column in seven tables, and doing the same for orders.trueid. update() runs the sql array
 * through execute() only after verify() succeeds, and getTotalWork() returns its 9 statements.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_24_to_25 extends SMDBUpdater1_4_X {

	
	@Override
	public int getMinorVersionPreUpdate () {
		return 24;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 25;
	}
	
	/**
	 * custom_fields, which the 23 to 24 step left alone, has internalid and trueid widened
	 * together here. The last statement records "25" in dbminor.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`addresses` MODIFY COLUMN `internalid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"ALTER TABLE `selsavio`.`aliases` MODIFY COLUMN `internalid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"ALTER TABLE `selsavio`.`box_custom_fields` MODIFY COLUMN `internalid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"ALTER TABLE `selsavio`.`box_options` MODIFY COLUMN `internalid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"ALTER TABLE `selsavio`.`boxes` MODIFY COLUMN `internalid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"ALTER TABLE `selsavio`.`custom_fields` MODIFY COLUMN `internalid` BIGINT AUTO_INCREMENT, MODIFY COLUMN `trueid` BIGINT NOT NULL;",
		"ALTER TABLE `selsavio`.`items` MODIFY COLUMN `internalid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"ALTER TABLE `selsavio`.`orders` MODIFY COLUMN `trueid` BIGINT(20) NOT NULL AUTO_INCREMENT;",
		"UPDATE config SET value=\"25\" WHERE name=\"dbminor\";"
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
