/*
 * Upgrades 14.41 to 14.42 by adding printed_at to orders after archived and recording dbminor 42.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_41_to_42 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 41;
    }

    public int getMinorVersionPostUpdate()
    {
        return 42;
    }

    /**
     * printed_at defaults to NULL, so every existing order starts with no print date. getTotalWork
     * returns 2.
     */
    String[] sql =
    {
		"ALTER TABLE `selsavio`.`orders` ADD COLUMN `printed_at` DATETIME DEFAULT NULL AFTER `archived`;",

		"update config set value=\"42\" where name=\"dbminor\";"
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
        return sql.length;
    }

    public String getWorkTask()
    {
        return "Adding print date support...";
    }
}
