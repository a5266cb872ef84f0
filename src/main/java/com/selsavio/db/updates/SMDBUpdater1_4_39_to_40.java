/*
 * Upgrades 14.39 to 14.40 by adding currency, actual-cost and reference columns to crystal_pages
 * in one ALTER, then recording dbminor 40.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_39_to_40 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 39;
    }

    public int getMinorVersionPostUpdate()
    {
        return 40;
    }

    /**
     * One ALTER adds all nine columns. ship_actual_cost can be placed AFTER ship_total_currency
     * because an earlier clause of the same statement adds that column, and reference_2 follows
     * reference_1 in the same way. The ship_* and custom_5 columns must already exist in
     * crystal_pages.
     */
    String[] sql =
    {
		"ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `ship_subtotal_currency` VARCHAR(10) AFTER `ship_subtotal`,\n" +
		" ADD COLUMN `ship_shipping_currency` VARCHAR(10) AFTER `ship_shipping`,\n" +
		" ADD COLUMN `ship_tax_currency` VARCHAR(10) AFTER `ship_tax`,\n" +
		" ADD COLUMN `ship_discount_currency` VARCHAR(10) AFTER `ship_discount`,\n" +
		" ADD COLUMN `ship_total_currency` VARCHAR(10) AFTER `ship_total`,\n" +
		" ADD COLUMN `ship_actual_cost` DECIMAL(10,3) AFTER `ship_total_currency`,\n" +
		" ADD COLUMN `ship_actual_cost_currency` VARCHAR(10) AFTER `ship_actual_cost`,\n" +
		" ADD COLUMN `reference_1` VARCHAR(255) AFTER `custom_5`,\n" +
		" ADD COLUMN `reference_2` VARCHAR(255) AFTER `reference_1`;",

		"update config set value=\"40\" where name=\"dbminor\";"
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
        // Returns 2 even though nine columns are added, since the count is of statements.
        return sql.length;
    }

    public String getWorkTask()
    {
        return "Enabling new form fields...";
    }
}
