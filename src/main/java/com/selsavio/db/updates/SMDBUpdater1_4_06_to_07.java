/*
 * Moves the schema from minor version 6 to 7 by appending five nullable VARCHAR(240) custom-field
 * columns to selsavio_ups_orders, after writing dbminor 7.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_06_to_07 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 6; }
	public int getMinorVersionPostUpdate() { return 7; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// The columns are chained with AFTER, each placed behind the one added just before it, so
		// the statements must run in this order: SelsaVio_Custom_Field_2 needs
		// SelsaVio_Custom_Field_1 to exist already. The first column anchors on
		// Package_Merchandise_Description_for_Package.
		final String[] sql = {
				"UPDATE config SET value=\"7\" WHERE name=\"dbminor\";",
				"ALTER TABLE `selsavio`.`selsavio_ups_orders` " +
				"ADD COLUMN `SelsaVio_Custom_Field_1` VARCHAR(240) " +
				"AFTER `Package_Merchandise_Description_for_Package`;",
				"ALTER TABLE `selsavio`.`selsavio_ups_orders` " +
				"ADD COLUMN `SelsaVio_Custom_Field_2` VARCHAR(240) " +
				"AFTER `SelsaVio_Custom_Field_1`;",
				"ALTER TABLE `selsavio`.`selsavio_ups_orders` " +
				"ADD COLUMN `SelsaVio_Custom_Field_3` VARCHAR(240) " +
				"AFTER `SelsaVio_Custom_Field_2`;",
				"ALTER TABLE `selsavio`.`selsavio_ups_orders` " +
				"ADD COLUMN `SelsaVio_Custom_Field_4` VARCHAR(240) " +
				"AFTER `SelsaVio_Custom_Field_3`;",
				"ALTER TABLE `selsavio`.`selsavio_ups_orders` " +
				"ADD COLUMN `SelsaVio_Custom_Field_5` VARCHAR(240) " +
				"AFTER `SelsaVio_Custom_Field_4`;"
		};

		// Six array elements are passed: the version write and five ALTERs.
		execute(sql);

		return true;
	}

	public long getTotalWork() { return 6; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Adding WorldShip custom fields..."; }
}
