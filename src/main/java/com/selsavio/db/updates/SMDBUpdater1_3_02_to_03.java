package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_3_02_to_03 extends SMDBUpdater1_3_X {
	public int getMinorVersionPreUpdate() { return 2; }
	public int getMinorVersionPostUpdate() { return 3; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " +
					getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());
		
		// Existing orders get res_indicator 0, and the new box_options columns start as NULL.
		// AFTER only sets column position. These tables are qualified with the selsavio schema,
		// while config uses the connection's current database.
		final String[] sql = { 
				"UPDATE config SET value=\"3\" WHERE name=\"dbminor\";",
				"ALTER TABLE `selsavio`.`box_options` ADD COLUMN `declared_value` " +
					"DOUBLE AFTER `confirmation_type`;",
				"ALTER TABLE `selsavio`.`box_options` ADD COLUMN `general_description` VARCHAR(255) " +
					"AFTER `declared_value`;",
				"ALTER TABLE `selsavio`.`orders` " +
					"ADD COLUMN res_indicator TINYINT(1) NOT NULL DEFAULT 0 " +
					"AFTER shiptype;" };
		
		execute(sql);
		return true;
	}

	public long getTotalWork() { return 4; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Adding columns..."; }
}
