/*
 * Moves the schema from minor version 5 to 6. It rebuilds the indexes on box_custom_fields,
 * addresses and box_options so that each covers only trueid, then runs OPTIMIZE TABLE on all three
 * tables.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_05_to_06 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 5; }
	public int getMinorVersionPostUpdate() { return 6; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// Each ALTER drops and re-adds an index of the same name within a single statement. The
		// OPTIMIZE statements come after all three ALTERs, so they run on the reindexed tables.
		final String[] sql = {
				"UPDATE config SET value=\"6\" WHERE name=\"dbminor\";",
				"ALTER TABLE `selsavio`.`box_custom_fields` DROP INDEX `main`, " +
				"ADD INDEX `main`(`trueid`);",
				"ALTER TABLE `selsavio`.`addresses` DROP INDEX `trueid`, " +
				"ADD INDEX `trueid`(`trueid`);",
				"ALTER TABLE `selsavio`.`box_options` DROP INDEX `boxid_index`, " +
				"ADD INDEX `boxid_index`(`trueid`);",
				"OPTIMIZE TABLE `selsavio`.`box_custom_fields`;",
				"OPTIMIZE TABLE `selsavio`.`addresses`;",
				"OPTIMIZE TABLE `selsavio`.`box_options`;"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 2; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Optimizing database..."; }
}
