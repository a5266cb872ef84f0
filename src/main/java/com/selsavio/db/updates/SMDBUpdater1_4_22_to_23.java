/*
 * Moves the database from minor version 22 to 23 by changing cod_amount in box_options to
 * DECIMAL(15,2) and setting dbminor to 23. The statements are held in a field, so getTotalWork
 * returns its length of 2.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_22_to_23 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 22;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    /**
     * DECIMAL(15,2) allows thirteen integer digits and two decimals, a largest value of
     * 9999999999999.99, and DEFAULT NULL keeps the column optional.
     */
    String [] sql = new String[] {
        "ALTER TABLE `selsavio`.`box_options` MODIFY COLUMN `cod_amount` DECIMAL(15,2) DEFAULT NULL;",
        "UPDATE config SET value=\"23\" WHERE name=\"dbminor\";"
    };

    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        if(!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
                    getMinorVersionPreUpdate());
        }

        execute(sql);

        return true;
    }

    @Override
    public long getTotalWork()
    {
        return sql.length;
    }

    @Override
    public String getWorkTask()
    {
        return "Increasing COD amount precision...";
    }
}
