/*
 * Moves the database from minor version 14 to 15 by turning the crystal_pages column ship_tnc into
 * a nullable latin1 TEXT column and then setting dbminor to 15 in config. It follows the same
 * sequence as the other steps: verify, execute the statement array, then return true.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

// modify ship_tnc to text type
public class SMDBUpdater1_4_14_to_15 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 14;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        if (!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "."
                    + getMinorVersionPreUpdate());
        }

        // A MySQL TEXT column holds up to 65,535 bytes, and DEFAULT NULL lets rows leave the field
        // empty.
        String[] sql = new String[]{
                    "ALTER TABLE `selsavio`.`crystal_pages` MODIFY COLUMN `ship_tnc` "
                    + "TEXT CHARACTER SET latin1 COLLATE latin1_swedish_ci DEFAULT NULL",

                    "UPDATE config SET value=\"15\" WHERE name=\"dbminor\";"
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
        return "Increasing container precision...";
    }
}
