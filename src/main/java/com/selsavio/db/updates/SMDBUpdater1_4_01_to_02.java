/*
 * Moves the schema from minor version 1 to 2 by creating box_custom_fields, a name/value table
 * keyed for each box by trueid and boxnumber.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_01_to_02 extends SMDBUpdater1_4_X {
	public int getMinorVersionPreUpdate() { return 1; }
	public int getMinorVersionPostUpdate() { return 2; }

	public boolean update() throws UnknownDatabase, SQLException {
		if (!verify())
			throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());

		// DROP TABLE IF EXISTS lets this step run whether or not box_custom_fields is already
		// present, but any rows it held are discarded. The drop and the create share one array
		// element.
		final String[] sql = {
				"UPDATE config SET value=\"2\" WHERE name=\"dbminor\"; ",
				"DROP TABLE IF EXISTS `selsavio`.`box_custom_fields`;" +
				"CREATE TABLE  `selsavio`.`box_custom_fields` (" +
				  "`internalid` int(10) unsigned NOT NULL auto_increment," +
				  "`trueid` int(25) unsigned NOT NULL default '0'," +
				  "`boxnumber` mediumint(10) unsigned NOT NULL default '0'," +
				  "`name` varchar(64) NOT NULL default ''," +
				  "`value` text NOT NULL," +
				  "PRIMARY KEY  (`internalid`)," +
				  "KEY `main` (`trueid`,`boxnumber`)" +
				") ENGINE=MyISAM DEFAULT CHARSET=latin1;"
		};

		execute(sql);

		return true;
	}

	public long getTotalWork() { return 2; }
	public long getWorkDone() { return executed; }
	public String getWorkTask() { return "Creating table..."; }
}
