/*
 * Moves the database from minor version 15 to 16 by changing the five money columns of orders to
 * DECIMAL(10,3) in a single ALTER and then setting dbminor to 16. When verify fails, update throws
 * UnknownDatabase with a message ending in ".15" before execute is reached, so no statement runs
 * on a database at another version.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

// increase precision of the order amount columns
public class SMDBUpdater1_4_15_to_16 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 15;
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

        // DECIMAL(10,3) keeps seven integer digits and three decimals, so the largest storable
        // amount is 9999999.999. All five modifications share one statement, which is why
        // getTotalWork counts it as a single step.
        String[] sql = new String[]{
                    "ALTER TABLE `selsavio`.`orders` "
                    + "MODIFY COLUMN `subtotal` DECIMAL(10,3) DEFAULT NULL,"
                    + "MODIFY COLUMN `tax` DECIMAL(10,3) DEFAULT NULL,"
                    + "MODIFY COLUMN `shipping` DECIMAL(10,3) DEFAULT NULL,"
                    + "MODIFY COLUMN `billedshipping` DECIMAL(10,3) DEFAULT NULL,"
                    + "MODIFY COLUMN `total` DECIMAL(10,3) DEFAULT NULL;",

                    "UPDATE config SET value=\"16\" WHERE name=\"dbminor\";"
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
