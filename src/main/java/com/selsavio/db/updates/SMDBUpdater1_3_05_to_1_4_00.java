/*
 * Moves a database from schema 13.5 to 14.0 by rewriting the dbversion and dbminor rows of the
 * config table.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

/**
 * Steps from the last 1.3 schema to the first 1.4 one, where the 1.4 updaters start.
 */
public class SMDBUpdater1_3_05_to_1_4_00 extends SMDBUpdater1_3_X {
	/**
	 * Only the post-update major is overridden; the pre-update major 13 is inherited, so this
	 * updater crosses from 13.5 to 14.0.
	 */
	public int getMajorVersionPostUpdate() { return 14; }
	public int getMinorVersionPreUpdate() { return 5; }
	public int getMinorVersionPostUpdate() { return 0; }

	public boolean update() throws UnknownDatabase, SQLException {
		// When verify fails nothing is run, and the message names the needed version, here "Need
		// 13.5".
		if (!verify())
			throw new UnknownDatabase("Need " +
					getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		final String[] sql = {
				"UPDATE config SET value=\"SMDB1.4\" WHERE name=\"dbversion\";",
				"UPDATE config SET value=\"0\" WHERE name=\"dbminor\";" };

		execute(sql);
		return true;
	}

	/**
	 * Two, one per statement, so the update is complete once executed reaches 2.
	 */
	public long getTotalWork() { return 2; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Changing database..."; }
}
