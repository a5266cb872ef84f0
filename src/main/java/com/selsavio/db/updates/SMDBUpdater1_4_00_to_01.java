/*
 * Moves a 1_4_X database from minor version 0 to 1 by changing the money and weight columns in
 * boxes and items to fixed-point DECIMAL types, after writing dbminor 1.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_00_to_01 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 0; }
	public int getMinorVersionPostUpdate() { return 1; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// Prices get two decimal places and weights get five, each with 15 total digits, so a
		// weight such as 12.345678 is stored rounded to 12.34568.
		final String[] sql = {
				"UPDATE config SET value=\"1\" WHERE name=\"dbminor\"; ",
				"ALTER TABLE `selsavio`.`boxes` " +
				"MODIFY COLUMN `shipcost` DECIMAL(15,2), " +
				"MODIFY COLUMN `weight` DECIMAL(15,5);",
				"ALTER TABLE `selsavio`.`items` " +
				"MODIFY COLUMN `unitPrice` DECIMAL(15,2), " +
				"MODIFY COLUMN `unitweight` DECIMAL(15,5);"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 3; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Altering table..."; }
}
