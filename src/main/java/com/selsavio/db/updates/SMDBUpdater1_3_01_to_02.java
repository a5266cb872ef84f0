/*
 * Moves the schema from minor version 1 to 2 by creating box_options and seeding it with one row
 * for each existing boxes row, after verify() has accepted the database. Here the dbminor write
 * comes first in the array, ahead of the table creation.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_3_01_to_02 extends SMDBUpdater1_3_X {
	public int getMinorVersionPreUpdate() { return 1; }
	public int getMinorVersionPostUpdate() { return 2; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " +
					getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());
		
		// Only trueid and boxnumber are copied from boxes, so every other box_options column takes
		// its declared default: the cod flags start at 0 and cod_amount starts as NULL. The INSERT
		// must follow the CREATE because it targets the new table.
		final String[] sql = { 
				"UPDATE config SET value=\"2\" WHERE name=\"dbminor\";",
				"CREATE TABLE  `selsavio`.`box_options` (" +
				  "`internalid` int(10) unsigned NOT NULL auto_increment," +
				  "`cod` tinyint(1) NOT NULL default '0'," +
				  "`cod_co` tinyint(1) NOT NULL default '0'," +
				  "`cod_add_sh` tinyint(1) NOT NULL default '0'," +
				  "`cod_amount` double default NULL," +
				  "`shipper_release` tinyint(1) NOT NULL default '0'," +
				  "`confirmation_type` tinyint(2) NOT NULL default '0'," +
				  "`trueid` int(25) unsigned NOT NULL default '0'," +
				  "`boxnumber` mediumint(10) unsigned NOT NULL default '0'," +
				  "PRIMARY KEY  (`internalid`)," +
				  "KEY `boxid_index` (`trueid`,`boxnumber`)" +
				") ENGINE=MyISAM DEFAULT CHARSET=latin1;",
				"INSERT INTO box_options(trueid, boxnumber) " +
				"SELECT boxes.trueid, boxes.boxnumber FROM boxes;" };
		
		execute(sql);
		return true;
	}

	public long getTotalWork() { return 3; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Adding table..."; }
}
