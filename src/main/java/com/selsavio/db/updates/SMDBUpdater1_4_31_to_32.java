/*
 * Moves the schema from minor version 31 to 32 by adding the same seven nullable columns to items
 * and prodid_data, each placed after the column added before it. The statements alternate between
 * the two tables, one pair per column, and end by recording "32". update() runs all 15 only after
 * verify() succeeds, and 15 is also what getTotalWork() returns.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_31_to_32 extends SMDBUpdater1_4_X {

	@Override
	public int getMinorVersionPreUpdate () {
		return 31;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 32;
	}
	
	/**
	 * Order matters: each AFTER names a column created by an earlier pair, starting from
	 * origin_country_code of the 30 to 31 step, so moving a pair ahead of the one it follows would
	 * fail. After url, the resulting order is origin_country_code, joint_production,
	 * commodity_code, netcost_code, netcost_begin_date, netcost_end_date,
	 * preference_criteria_code, producer_info_code.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`items` ADD COLUMN `joint_production` BOOL DEFAULT NULL AFTER `origin_country_code`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `joint_production` BOOL DEFAULT NULL AFTER `origin_country_code`;",
		
		"ALTER TABLE `selsavio`.`items` ADD COLUMN `commodity_code` VARCHAR(15) DEFAULT NULL AFTER `joint_production`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `commodity_code` VARCHAR(15) DEFAULT NULL AFTER `joint_production`;",

		"ALTER TABLE `selsavio`.`items` ADD COLUMN `netcost_code` VARCHAR(2) DEFAULT NULL AFTER `commodity_code`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `netcost_code` VARCHAR(2) DEFAULT NULL AFTER `commodity_code`;",

		"ALTER TABLE `selsavio`.`items` ADD COLUMN `netcost_begin_date` BIGINT DEFAULT NULL AFTER `netcost_code`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `netcost_begin_date` BIGINT DEFAULT NULL AFTER `netcost_code`;",

		"ALTER TABLE `selsavio`.`items` ADD COLUMN `netcost_end_date` BIGINT DEFAULT NULL AFTER `netcost_begin_date`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `netcost_end_date` BIGINT DEFAULT NULL AFTER `netcost_begin_date`;",

		"ALTER TABLE `selsavio`.`items` ADD COLUMN `preference_criteria_code` VARCHAR(1) DEFAULT NULL AFTER `netcost_end_date`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `preference_criteria_code` VARCHAR(1) DEFAULT NULL AFTER `netcost_end_date`;",

		"ALTER TABLE `selsavio`.`items` ADD COLUMN `producer_info_code` VARCHAR(5) DEFAULT NULL AFTER `preference_criteria_code`;",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `producer_info_code` VARCHAR(5) DEFAULT NULL AFTER `preference_criteria_code`;",
		
		"update config set value=\"32\" where name=\"dbminor\";"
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
		return "Adding items and products fields...";
	}
}
