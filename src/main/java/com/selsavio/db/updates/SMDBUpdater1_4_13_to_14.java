/*
 * Moves the database from minor version 13 to 14. One ALTER changes the width, height and length
 * types of the containers table, and then the config row dbminor is set to 14. update refuses to
 * run unless verify passes, and getTotalWork and getWorkDone report progress over the two
 * statements.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

// modify container precision to 5,3
public class SMDBUpdater1_4_13_to_14 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 13;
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

        // DECIMAL(5,3) leaves only two integer digits, so a dimension now tops out at 99.999,
        // where the DECIMAL(5,2) type set when the containers table was created allowed up to
        // 999.99.
        String[] sql = new String[]{
                    "ALTER TABLE `selsavio`.`containers` MODIFY COLUMN `width` DECIMAL(5,3), "
                    + "MODIFY COLUMN `height` DECIMAL(5,3), MODIFY COLUMN `length` DECIMAL(5,3)",

                    "UPDATE config SET value=\"14\" WHERE name=\"dbminor\";"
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
