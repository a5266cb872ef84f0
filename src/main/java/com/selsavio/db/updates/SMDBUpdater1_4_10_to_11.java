package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

//<editor-fold defaultstate="collapsed" desc="clsSMDBUpdater1_4_10_to_11">
public class SMDBUpdater1_4_10_to_11 extends SMDBUpdater1_4_X
{

    /**
     * @return the minor version prior to update 
     */
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 10;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    
    /**
     * Sets the minor database version and adds the secondary label and
     * named custom field columns to the form pages.
     * @return - returns true once the statements have been executed.
     * @throws UnknownDatabase - if the database is not at the expected version
     * @throws SQLException - if an error occurs
     */
    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        // Checked before the batch, so a database at another minor version gets no columns added.
        if(!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());
        }

        // With no AFTER clause, all eleven columns are appended at the end of crystal_pages in
        // this order. Every new column is nullable with no default, so existing rows read NULL. A
        // mediumblob holds up to 16,777,215 bytes. The named custom fields run 0 to 4 for orders
        // and again for boxes, five each.
        String [] sql = new String[] {
            "UPDATE config SET value=\"11\" WHERE name=\"dbminor\";",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `secondary_label` mediumblob;",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `order_named_custom_0` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `order_named_custom_1` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `order_named_custom_2` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `order_named_custom_3` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `order_named_custom_4` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `box_named_custom_0` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `box_named_custom_1` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `box_named_custom_2` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `box_named_custom_3` varchar(255);",
            "ALTER TABLE `selsavio`.`crystal_pages` ADD COLUMN `box_named_custom_4` varchar(255);"
        };
        
        execute(sql);
        
        return true;
    }
    
    @Override
    public long getTotalWork()
    {
        // Twelve: the version update plus eleven column additions.
        return 12;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }


    @Override
    public String getWorkTask()
    {
        return "Extending form support...";
    }

}
//</editor-fold>
