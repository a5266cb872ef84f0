/*
 * Moves the schema from minor version 3 to 4 without any structural change: once verify()
 * succeeds, the only statement run writes dbminor 4 to config.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_03_to_04 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 3; }
	public int getMinorVersionPostUpdate() { return 4; }

	@SuppressWarnings("deprecation")
	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// Apart from the version number, nothing in the database is altered here.
		final String[] sql = {
				"UPDATE config SET value=\"4\" WHERE name=\"dbminor\";"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 3; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Optimizing table..."; }
}
