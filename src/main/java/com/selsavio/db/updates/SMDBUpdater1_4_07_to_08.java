/*
 * Moves the schema from minor version 7 to 8 by adding five nullable VARCHAR(255) columns,
 * custom_1 to custom_5, to crystal_pages, after writing dbminor 8.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_07_to_08 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 7; }
	public int getMinorVersionPostUpdate() { return 8; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// Unlike the config update, the ALTER strings carry no trailing semicolon, yet each
		// element is still a complete statement. Chaining with AFTER fixes the order: custom_1
		// goes after ship_label and each later column after the previous one, so reordering the
		// elements would make an ALTER reference a column that does not exist yet.
		final String[] sql = {
				"UPDATE config SET value=\"8\" WHERE name=\"dbminor\";",
				"ALTER TABLE `selsavio`.`crystal_pages` " +
				"ADD COLUMN `custom_1` VARCHAR(255) " +
				"AFTER `ship_label`",
				"ALTER TABLE `selsavio`.`crystal_pages` " +
				"ADD COLUMN `custom_2` VARCHAR(255) " +
				"AFTER `custom_1`",
				"ALTER TABLE `selsavio`.`crystal_pages` " +
				"ADD COLUMN `custom_3` VARCHAR(255) " +
				"AFTER `custom_2`",
				"ALTER TABLE `selsavio`.`crystal_pages` " +
				"ADD COLUMN `custom_4` VARCHAR(255) " +
				"AFTER `custom_3`",
				"ALTER TABLE `selsavio`.`crystal_pages` " +
				"ADD COLUMN `custom_5` VARCHAR(255) " +
				"AFTER `custom_4`"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 6; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Adding Report Custom Fields..."; }
}
