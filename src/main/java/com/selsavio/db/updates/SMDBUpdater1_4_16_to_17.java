/*
 * Moves the database from minor version 16 to 17 by replacing the orders index on id with a unique
 * one and adding unique indexes on boxes and addresses, then setting dbminor to 17. getTotalWork
 * returns 5, one for each statement in update.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

// add unique indexes on orders, boxes and addresses
public class SMDBUpdater1_4_16_to_17 extends SMDBUpdater1_4_X
{

    @Override
    public int getMinorVersionPreUpdate()
    {
        return 16;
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

        // The old id index is dropped before index_id is created on the same column. Creating a
        // unique index fails if rows already hold duplicates, for example two boxes rows sharing
        // trueid and boxnumber, or two addresses rows with the same trueid and type.
        String[] sql = new String[]{
                    "ALTER TABLE `selsavio`.`orders` DROP INDEX id;",
                    "CREATE UNIQUE INDEX index_id ON `selsavio`.`orders`(id);",
                    "CREATE UNIQUE INDEX true_box_number_index ON `selsavio`.`boxes`(trueid,boxnumber);",
                    "CREATE UNIQUE INDEX address_type_index ON `selsavio`.`addresses`(trueid,type);",
                    "UPDATE config SET value=\"17\" WHERE name=\"dbminor\";"
        };

        execute(sql);

        return true;
    }

    @Override
    public long getTotalWork()
    {
        return 5;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }

    @Override
    public String getWorkTask()
    {
        return "Adding integrity checks...";
    }

}
