/*
 * Moves the schema from minor version 2 to 3 by widening box_custom_fields.value from TEXT to
 * MEDIUMTEXT, with a latin1 character set and an empty-string default.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_02_to_03 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 2; }
	public int getMinorVersionPostUpdate() { return 3; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// The dbminor write and the ALTER are concatenated into one string, so the array holds a
		// single element.
		final String[] sql = {
				"UPDATE config SET value=\"3\" WHERE name=\"dbminor\";" +
				"ALTER TABLE `selsavio`.`box_custom_fields` " +
				"MODIFY COLUMN `value` MEDIUMTEXT CHARACTER SET latin1 COLLATE latin1_swedish_ci NOT NULL DEFAULT '';"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 2; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Creating table..."; }
}
