/*
 * Divides the stored weights in boxes, items and prodid_data by 10000 and sets dbminor to 36;
 * update runs these statements only after verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_35_to_36 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 35;
    }

    public int getMinorVersionPostUpdate()
    {
        return 36;
    }

    /**
     * Each run divides every row once, e.g. 25000 becomes 2.5. A repeat run would divide again, so
     * this list must only run against a 14.35 schema.
     */
    String[] sql =
    {
        /** Convert all weights to grams. */
        "UPDATE `selsavio`.`boxes` set weight = weight / 10000.0;",
        "UPDATE `selsavio`.`items` set unitweight = unitweight / 10000.0;",
        "UPDATE `selsavio`.`prodid_data` set weight = weight / 10000.0;",
        "update config set value=\"36\" where name=\"dbminor\";"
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
        return "Converting weight values to grams...";
    }
}
