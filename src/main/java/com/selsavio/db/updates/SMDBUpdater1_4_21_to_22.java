/*
 * Moves the database from minor version 21 to 22 by converting each listed table to the InnoDB
 * storage engine, one ALTER per table, and then setting dbminor to 22. The statements live in the
 * sql field rather than inside update, so getTotalWork can report their count of 15: fourteen
 * table conversions and the version update. getWorkDone is not overridden here, so progress comes
 * from the inherited implementation.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_21_to_22 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 21;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    /**
     * Each ALTER with ENGINE rebuilds the whole table, so run time grows with the row count. The
     * dbminor update comes last so the version only advances after all fourteen conversions have
     * run, including containers, which was created as MyISAM in the 11-to-12 step.
     */
    String [] sql = new String[] {
        "ALTER TABLE `selsavio`.`addresses` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`aliases` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`box_custom_fields` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`box_options` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`boxes` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`config` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`containers` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`crystal_items` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`crystal_pages` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`custom_fields` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`items` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`orders` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`prodid_data` ENGINE = InnoDB;",
        "ALTER TABLE `selsavio`.`selsavio_ups_orders` ENGINE = InnoDB;",
        "UPDATE config SET value=\"22\" WHERE name=\"dbminor\";"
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
        return "Upgrading database integrity measures. This may take up to an hour...";
    }
}
