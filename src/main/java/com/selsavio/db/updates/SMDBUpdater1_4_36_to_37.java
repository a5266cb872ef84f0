/*
 * Upgrades 14.36 to 14.37 by dropping index_id from orders and adding a namespace column in a
 * single ALTER, then recording dbminor 37.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_36_to_37 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 36;
    }

    public int getMinorVersionPostUpdate()
    {
        return 37;
    }

    /**
     * Because namespace is NOT NULL DEFAULT '', every existing order gets the empty namespace. The
     * unique (namespace, id) index built in the next step relies on that value being present.
     */
    String[] sql =
    {
        "ALTER TABLE `selsavio`.`orders` DROP INDEX index_id," +
            "ADD COLUMN namespace VARCHAR(255) NOT NULL DEFAULT '' AFTER `trueid`;",
        "update config set value=\"37\" where name=\"dbminor\";"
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
        return "Enabling order namespaces...";
    }
}
