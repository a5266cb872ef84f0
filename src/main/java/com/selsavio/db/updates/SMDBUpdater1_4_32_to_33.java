/*
 * Moves the schema from minor version 32 to 33 by adding nullable scheduleb_commodity_code and
 * export_type_code columns to items and prodid_data, then recording "33". update() runs the five
 * statements only after verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_32_to_33 extends SMDBUpdater1_4_X {

	@Override
	public int getMinorVersionPreUpdate () {
		return 32;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 33;
	}
	
	/**
	 * scheduleb_commodity_code goes after preference_criteria_code, added in the 31 to 32 step,
	 * which places it before producer_info_code. export_type_code must follow it, so each table's
	 * pair has to stay in this order.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`items` ADD COLUMN `scheduleb_commodity_code` VARCHAR(10) DEFAULT NULL AFTER `preference_criteria_code`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `scheduleb_commodity_code` VARCHAR(10) DEFAULT NULL AFTER `preference_criteria_code`;",
		
		"ALTER TABLE `selsavio`.`items` ADD COLUMN `export_type_code` VARCHAR(1) DEFAULT NULL AFTER `scheduleb_commodity_code`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `export_type_code` VARCHAR(1) DEFAULT NULL AFTER `scheduleb_commodity_code`;",
		
		"update config set value=\"33\" where name=\"dbminor\";"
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
		return "Adding items and products fields neccessary for SED form...";
	}
}
