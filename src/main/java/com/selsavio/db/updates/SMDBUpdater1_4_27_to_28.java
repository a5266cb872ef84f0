/*
 * Moves the schema from minor version 27 to 28. It retypes length, width and height of boxes and
 * containers as DECIMAL(8,3), then multiplies every stored dimension by 254. update() runs the
 * statements through execute() only after verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_27_to_28 extends SMDBUpdater1_4_X {

	
	@Override
	public int getMinorVersionPreUpdate () {
		return 27;
	}
	
	@Override
	public int getMinorVersionPostUpdate () {
		return 28;
	}
	
	/**
	 * Retyping comes first so the scaled values land in three-decimal columns; for example, 2
	 * becomes 508. DECIMAL(8,3) tops out at 99999.999, so stored values above about 393.7 no
	 * longer fit once scaled. A second run would scale again, turning 508 into 129032.
	 */
	String[] sql = {
		"ALTER TABLE `selsavio`.`boxes` " +
		" MODIFY COLUMN `length` DECIMAL(8,3)," + 
		" MODIFY COLUMN `width` DECIMAL(8,3)," +
		" MODIFY COLUMN `height` DECIMAL(8,3);",
		"ALTER TABLE `selsavio`.`containers` " +
		" MODIFY COLUMN `length` DECIMAL(8,3)," +
		" MODIFY COLUMN `width` DECIMAL(8,3)," +
		" MODIFY COLUMN `height` DECIMAL(8,3);",
		"update `selsavio`.`boxes` set " + 
		" length = length * 254, " +
		" width = width * 254, " +
		" height = height * 254;",
		"update `selsavio`.`containers` set " + 
		" length = length * 254, " +
		" width = width * 254, " +
		" height = height * 254;",
		"UPDATE config SET value=\"28\" WHERE name=\"dbminor\";"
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
		return "Adding international length units support...";
	}
}
