package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

//<editor-fold defaultstate="collapsed" desc="clsSMDBUpdater1_4_12_to_13">
public class SMDBUpdater1_4_12_to_13 extends SMDBUpdater1_4_X
{

    /**
     * @return the minor version prior to update 
     */
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 12;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    
    /**
     * Moves declared values into the box custom fields, inserts the default
     * container and sets the minor database version.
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

        // Order matters: declared values are copied into box_custom_fields under the name
        // DECLARED_VALUE before the column is dropped. Swapping the first two statements loses
        // them. Rows with a NULL declared_value get no entry. The containers values follow column
        // order, so row 1 is the Default container with no dimensions.
        String [] sql = new String[] { 
            "INSERT INTO box_custom_fields(trueid, name, value) " +
            "SELECT trueid, \"DECLARED_VALUE\", declared_value FROM box_options " +
            "WHERE box_options.declared_value IS NOT NULL;",
            
            "ALTER TABLE `selsavio`.`box_options` DROP COLUMN `declared_value`;",

            "INSERT INTO `containers` VALUES('1','Default','Default Box',NULL,NULL,NULL);",

            "UPDATE config SET value=\"13\" WHERE name=\"dbminor\";"
        };
        
        execute(sql);
        
        return true;
    }
    
    @Override
    public long getTotalWork()
    {
        // One unit per statement in sql.
        return 4;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }

    @Override
    public String getWorkTask()
    {
        return "Converting declared value...";
    }

}
//</editor-fold>
