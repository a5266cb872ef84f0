package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

//<editor-fold defaultstate="collapsed" desc="clsSMDBUpdater1_4_11_to_12">
public class SMDBUpdater1_4_11_to_12 extends SMDBUpdater1_4_X
{

    /**
     * @return the minor version prior to update 
     */
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 11;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    
    /**
     * Adds container columns to the boxes, creates the containers table and
     * sets the minor database version.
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

        // Unlike the earlier updates, dbminor is written last, after the boxes columns and the
        // containers table exist. The four boxes columns are added in one ALTER, which counts as
        // one unit of work. DECIMAL(5,2) UNSIGNED holds 0.00 to 999.99. MEDIUMINT UNSIGNED goes up
        // to 16,777,215.
        String [] sql = new String[] {
            "ALTER TABLE `selsavio`.`boxes` ADD COLUMN `containerid` MEDIUMINT UNSIGNED AFTER `weight`," +
                    "ADD COLUMN `length` DECIMAL(5,2) UNSIGNED AFTER `containerid`," +
                    "ADD COLUMN `width` DECIMAL(5,2) UNSIGNED AFTER `length`," +
                    "ADD COLUMN `height` DECIMAL(5,2) UNSIGNED AFTER `width`;",
            "CREATE TABLE `selsavio`.`containers` (" +  
            "\t\t  `containerid` INTEGER UNSIGNED NOT NULL AUTO_INCREMENT," +
            "\t\t  `name` VARCHAR(200) NOT NULL," +
            "\t\t  `description` VARCHAR(255)," +
            "\t\t  `width` DECIMAL(5,2)," +
            "\t\t  `height` DECIMAL(5,2)," +
            "\t\t  `length` DECIMAL(5,2)," +
            "\t\t  PRIMARY KEY (`containerid`)" +
            ") ENGINE = MyISAM CHARACTER SET utf8 COLLATE utf8_general_ci;",
            "UPDATE config SET value=\"12\" WHERE name=\"dbminor\";"
        };
        
        execute(sql);
        
        return true;
    }
    
    @Override
    public long getTotalWork()
    {
        // Three statements, matching sql.
        return 3;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }


    @Override
    public String getWorkTask()
    {
        return "Adding container support...";
    }

}
//</editor-fold>
