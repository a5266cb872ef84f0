/*
 * Moves the database from minor version 17 to 18 by making the crystal_pages column ship_to_1
 * nullable and then setting dbminor to 18, in the same way the 9-to-10 step relaxed bill_to_1.
 * update verifies the version first and returns true after execute runs both statements.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_17_to_18 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 17;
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

        // Redeclaring ship_to_1 with DEFAULT NULL and without NOT NULL lets rows be stored with no
        // value in it.
        String[] sql = new String[]
        {
            "ALTER TABLE `selsavio`.`crystal_pages` " +
            "MODIFY COLUMN `ship_to_1` VARCHAR(50) CHARACTER SET latin1 " +
            "COLLATE latin1_swedish_ci DEFAULT NULL;",

            "UPDATE config SET value=\"18\" WHERE name=\"dbminor\";"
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
        return "Enabling forms without a ship to address...";
    }
}
