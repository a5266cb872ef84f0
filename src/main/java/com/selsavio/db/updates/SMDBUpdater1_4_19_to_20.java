/*
 * Moves the database from minor version 19 to 20. It copies the per-order res_indicator flag onto
 * the residential column of shipping addresses, drops res_indicator from orders, and sets dbminor
 * to 20.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_19_to_20 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 19;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        if(!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
                    getMinorVersionPreUpdate());
        }

        // The copy must come before the DROP COLUMN because it reads res_indicator. Only addresses
        // of type 's' whose trueid has an order with res_indicator=1 become 1; all other addresses
        // keep the NULL default.
        String [] sql = new String[] {
            "UPDATE addresses SET residential=1 WHERE " +
            "type='s' AND trueid IN (SELECT trueid FROM orders WHERE res_indicator=1);",

            "ALTER TABLE `selsavio`.`orders` DROP COLUMN `res_indicator`;",

            "UPDATE config SET value=\"20\" WHERE name=\"dbminor\";"
        };

        execute(sql);

        return true;
    }

    @Override
    public long getTotalWork()
    {
        return 3;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }

    @Override
    public String getWorkTask()
    {
        return "Updating 3.0 style residential indicator flags...";
    }
}
