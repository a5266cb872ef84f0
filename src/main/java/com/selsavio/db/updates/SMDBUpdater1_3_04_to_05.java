/*
 * Moves the schema from minor version 4 to 5 with a single concatenated script. The script writes
 * dbminor 5, adds ship_discount (VARCHAR(10), default '0', placed after ship_tax) to
 * crystal_pages, and grants SELECT on crystal_pages and crystal_items to the crystal account at
 * localhost.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_3_04_to_05 extends SMDBUpdater1_3_X {
	public int getMinorVersionPreUpdate() { return 4; }
	public int getMinorVersionPostUpdate() { return 5; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " +
					getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());
		
		final String[] sql = { 
				"UPDATE config SET value=\"5\" WHERE name=\"dbminor\"; " +
				"ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `ship_discount` VARCHAR(10) "
						+ "NOT NULL DEFAULT '0'AFTER `ship_tax`;"
						+ "GRANT SELECT ON selsavio.crystal_pages "
						+ "TO 'crystal'@'localhost';"
						+ "GRANT SELECT ON selsavio.crystal_items "
						+ "TO 'crystal'@'localhost';"
		};

		// The one array element carries all four statements.
		execute(sql);
		return true;
	}

	public long getTotalWork() { return 4; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Altering table..."; }
}
