/*
 * Moves the database from minor version 18 to 19 by adding a residential column to addresses,
 * placed after email, and then setting dbminor to 19.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_18_to_19 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 18;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() + 1;
    }

    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        if (!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "."
                    + getMinorVersionPreUpdate());
        }

        // MySQL stores BOOLEAN as TINYINT(1). With DEFAULT NULL, every existing address starts
        // with an unknown flag until the 19-to-20 step fills it in from orders.
        String[] sql = new String[]
        {
            "ALTER TABLE `selsavio`.`addresses` " +
            "ADD COLUMN `residential` BOOLEAN DEFAULT NULL AFTER `email`;",
            "UPDATE config SET value=\"19\" WHERE name=\"dbminor\";"
        };

        execute(sql);

        return true;
    }

    @Override
    public long getTotalWork()
    {
        return 2;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }

    @Override
    public String getWorkTask()
    {
        return "Enabling address residential flag...";
    }

}
