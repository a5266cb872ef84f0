/*
 * Moves the schema from minor version 26 to 27. It converts the five custom columns of
 * crystal_pages to nullable TEXT and sets the default character set of crystal_pages and
 * crystal_items to utf8. update() runs the three statements only after verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_26_to_27 extends SMDBUpdater1_4_X {

	
	@Override
	public int getMinorVersionPreUpdate () {
		return 26;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 27;
	}
	
	/**
	 * For crystal_items, a table-level CHARACTER SET in MySQL changes only the default used by
	 * columns added later. It does not convert the existing columns.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`crystal_pages`" + 
		" MODIFY COLUMN `custom_1` TEXT DEFAULT NULL," +
		" MODIFY COLUMN `custom_2` TEXT DEFAULT NULL," +
		" MODIFY COLUMN `custom_3` TEXT DEFAULT NULL," +
		" MODIFY COLUMN `custom_4` TEXT DEFAULT NULL," +
		" MODIFY COLUMN `custom_5` TEXT DEFAULT NULL," +
		" CHARACTER SET utf8;",
		"ALTER TABLE `selsavio`.`crystal_items` CHARACTER SET utf8;",
		"UPDATE config SET value=\"27\" WHERE name=\"dbminor\";"
	};
		
	@Override
	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())		throw new UnknownDatabase("Need "+getMajorVersionPreUpdate()+"."+getMinorVersionPreUpdate());
		
		execute(sql);
		return true;
	}

	@Override
	public long getTotalWork () {
		return sql.length;
	}
	
	@Override
	public String getWorkTask () {
		return "Increasing max custom field length for forms...";
	}
}
