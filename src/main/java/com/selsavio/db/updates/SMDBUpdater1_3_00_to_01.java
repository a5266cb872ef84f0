/*
 * Upgrades the schema from minor version 0 to 1. Once verify() passes, it drops item_weights,
 * switches selsavio_ups_orders to the MEMORY engine, indexes orders on shipvia and on truestatus,
 * and writes dbminor 1 to config, all through the inherited execute.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_3_00_to_01 extends SMDBUpdater1_3_X {
	public int getMinorVersionPreUpdate() { return 0; }
	public int getMinorVersionPostUpdate() { return 1; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " +
					getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());
		
		// The config row is listed last, after the four schema statements.
		final String[] sql = { 
				"DROP TABLE `item_weights`;",
				"ALTER TABLE selsavio_ups_orders ENGINE = MEMORY;",
				"CREATE INDEX shipvia ON orders(shipvia);",
				"CREATE INDEX truestatus ON orders(truestatus);",
				"UPDATE config SET value=\"1\" WHERE name=\"dbminor\";" };
		
		execute(sql);
		return true;
	}

	public long getTotalWork() { return 5; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Changing database..."; }
}
