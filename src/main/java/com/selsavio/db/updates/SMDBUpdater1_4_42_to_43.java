/*
 * Upgrades 14.42 to 14.43 by adding a mediumblob column, adship_adimage, to crystal_pages after
 * box_named_custom_4.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_42_to_43 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 42;
    }

    public int getMinorVersionPostUpdate()
    {
        return 43;
    }

    /**
     * The column has no NOT NULL, so existing pages hold NULL until an image is stored.
     * box_named_custom_4 must already exist for the AFTER clause. There are two statements in
     * total.
     */
    String[] sql =
    {
		"ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `adship_adimage` mediumblob AFTER `box_named_custom_4`;\n",

		"update config set value=\"43\" where name=\"dbminor\";"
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
        return "Enabling additional form images...";
    }
}
