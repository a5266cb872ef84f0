/*
 * Upgrades 14.38 to 14.39 by creating the statistics and statistics_shipper tables and then
 * recording dbminor 39. update runs the statements only when verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_38_to_39 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 38;
    }

    public int getMinorVersionPostUpdate()
    {
        return 39;
    }

    /**
     * statistics must be created first, because statistics_shipper's statistics_fk refers to it.
     * Deleting or renumbering a statistics row cascades to its shipper rows. shipper_idx allows
     * only one row for each combination of statistics_id, ship_via and ship_type, so a second row
     * for the same combination is rejected. Both tables use InnoDB, which supports the foreign
     * key, and utf8.
     */
    String[] sql =
    {
    	"CREATE TABLE `selsavio`.`statistics` (\n" +
		  "  `id` BIGINT NOT NULL AUTO_INCREMENT,\n" +
		  "  `collected` BOOLEAN NOT NULL DEFAULT FALSE,\n" +
		  "  `session_start` DATETIME NOT NULL,\n" +
		  "  `session_end` DATETIME,\n" +
		  "  `os` VARCHAR(255) NOT NULL,\n" +
		  "  `program_version` VARCHAR(32) NOT NULL,\n" +
		  "  `data` TEXT NOT NULL,\n" +
		  "  PRIMARY KEY (`id`)\n" +
		  ") ENGINE=InnoDB\n" +
		  "CHARACTER SET utf8;",

		"CREATE TABLE  `selsavio`.`statistics_shipper` (\n" +
		  "  `id` bigint(20) NOT NULL auto_increment,\n" +
		  "  `statistics_id` bigint(20) NOT NULL,\n" +
		  "  `ship_via` varchar(64) NOT NULL,\n" +
		  "  `ship_type` varchar(64) NOT NULL,\n" +
		  "  `count` int(10) unsigned NOT NULL default '0',\n" +
		  "  `ship_cost` decimal(15,2) NOT NULL,\n" +
		  "  `ship_cost_currency` VARCHAR(3),\n" +
		  "  `ship_cost_count` int(10) unsigned NOT NULL default '0',\n" +
		  "  PRIMARY KEY  (`id`),\n" +
		  "  UNIQUE KEY `shipper_idx` (`statistics_id`,`ship_via`,`ship_type`),\n" +
		  "  CONSTRAINT `statistics_fk` FOREIGN KEY (`statistics_id`) REFERENCES `statistics` (`id`) ON DELETE CASCADE ON UPDATE CASCADE\n" +
		  ") ENGINE=InnoDB DEFAULT CHARSET=utf8",

		"update config set value=\"39\" where name=\"dbminor\";"
    };

    public boolean update()
    throws UnknownDatabase, SQLException
    {
        if (!verify())
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());

        execute(sql);
        return true;
    }

    public long getTotalWork()
    {
        // 3: one statement for each table plus the version update.
        return sql.length;
    }

    public String getWorkTask()
    {
        return "Creating new tables...";
    }
}
