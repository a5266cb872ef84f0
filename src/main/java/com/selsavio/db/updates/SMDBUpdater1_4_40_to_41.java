/*
 * Upgrades 14.40 to 14.41 by adding a nullable condition_ column after producer_info_code in both
 * items and prodid_data.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_40_to_41 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 40;
    }

    public int getMinorVersionPostUpdate()
    {
        return 41;
    }

    /**
     * Existing rows get NULL in condition_. The trailing newlines are part of the statement text
     * sent to execute. There are three entries, so getTotalWork returns 3.
     */
    String[] sql =
    {
		"ALTER TABLE `selsavio`.`items` ADD COLUMN `condition_` VARCHAR(255) AFTER `producer_info_code`;\n",
		"ALTER TABLE `selsavio`.`prodid_data` ADD COLUMN `condition_` VARCHAR(255) AFTER `producer_info_code`;\n",

		"update config set value=\"41\" where name=\"dbminor\";"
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
        return "Adding condition field support...";
    }
}
