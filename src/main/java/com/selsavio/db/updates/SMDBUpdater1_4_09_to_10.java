package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

//<editor-fold defaultstate="collapsed" desc="clsSMDBUpdater1_4_09_to_10">
public class SMDBUpdater1_4_09_to_10 extends SMDBUpdater1_4_X
{
    /**
     * @return the minor version prior to update 
     */
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 9;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    /**
     * Sets the minor database version and makes bill_to_1 optional.
     * @return - returns true once the statements have been executed.
     * @throws UnknownDatabase - if the database is not at the expected version
     * @throws SQLException - if an error occurs
     */
    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        if(!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());
        }

        // MODIFY COLUMN replaces the whole column definition. Restating only VARCHAR(50) drops the
        // NOT NULL and default '' set by the 8 to 9 update, making bill_to_1 nullable. Existing ''
        // values stay as they are.
        String [] sql = new String[] {
            "UPDATE config SET value=\"10\" WHERE name=\"dbminor\";",
            "ALTER TABLE `selsavio`.`crystal_pages` MODIFY COLUMN `bill_to_1` VARCHAR(50)"
        };

        
        execute(sql);
        
        return true;
    }
    
    @Override
    public long getTotalWork()
    {
        // Matches the two statements in sql.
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
        return "Eliminating Bill To requirement...";
    }

}
//</editor-fold>
