package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

//<editor-fold defaultstate="collapsed" desc="clsSMDBUpdater1_4_08_to_09">
public class SMDBUpdater1_4_08_to_09 extends SMDBUpdater1_4_X
{
    /**
     * @return the minor version prior to update 
     */
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 8;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        // Each updater advances exactly one minor version, here 8 to 9.
        return getMinorVersionPreUpdate() +1;
    }

    
    /**
     * Sets the minor database version and adds the report 'Bill To' and
     * 'Order Date' columns.
     * @return - returns true once the statements have been executed.
     * @throws UnknownDatabase - if the database is not at the expected version
     * @throws SQLException - if an error occurs
     */
    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        // Nothing is executed when verification fails, so a database at another version is left
        // untouched.
        if(!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());
        }

        // Order matters: every AFTER names the column added by the statement before it, so moving
        // a statement ahead of its predecessor fails. order_date and bill_to_1 are NOT NULL with
        // default '', so existing rows get empty strings. bill_to_2 to bill_to_7 stay nullable.
        String [] sql = new String[] {
            "UPDATE config SET value=\"9\" WHERE name=\"dbminor\";",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `order_date` VARCHAR(40) NOT NULL default '' AFTER `boxnumber`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_1` VARCHAR(50) NOT NULL default '' AFTER `order_date`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_2` VARCHAR(50) AFTER `bill_to_1`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_3` VARCHAR(50) AFTER `bill_to_2`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_4` VARCHAR(50) AFTER `bill_to_3`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_5` VARCHAR(50) AFTER `bill_to_4`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_6` VARCHAR(50) AFTER `bill_to_5`",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `bill_to_7` VARCHAR(50) AFTER `bill_to_6`"
        };
        
        execute(sql);
        
        return true;
    }
    
    @Override
    public long getTotalWork()
    {
        // Equals the nine statements in sql; change both together.
        return 9;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }


    @Override
    public String getWorkTask()
    {
        return "Adding Report 'Bill To' and 'Order Date' fields...";
    }

}
//</editor-fold>
