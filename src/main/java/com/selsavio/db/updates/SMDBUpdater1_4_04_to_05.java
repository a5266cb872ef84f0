/*
 * Moves the schema from minor version 4 to 5 by redefining crystal_pages.ship_icon as a nullable
 * MEDIUMBLOB, which holds up to about 16 MB per value, after writing dbminor 5.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_04_to_05 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 4; }
	public int getMinorVersionPostUpdate() { return 5; }

	@SuppressWarnings("deprecation")
	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// CHANGE takes both an old and a new column name, so repeating ship_icon for both changes
		// only the column's type.
		final String[] sql = {
				"UPDATE config SET value=\"5\" WHERE name=\"dbminor\";",
				"ALTER TABLE `selsavio`.`crystal_pages` CHANGE `ship_icon` " +
				"`ship_icon` MEDIUMBLOB DEFAULT NULL;"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 2; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Increasing logo storage size..."; }
}
