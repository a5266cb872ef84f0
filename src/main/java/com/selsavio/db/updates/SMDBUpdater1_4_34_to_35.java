/*
 * Moves the schema from 14.34 to 14.35 in five statements, which update passes to the inherited
 * execute only after verify() succeeds.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

/**
 * Builds on the 14.34 tables: the ALTERs place columns after SelsaVio_Custom_Field_5 and
 * COD_Amount, and the new goods table references packages.
 */
public class SMDBUpdater1_4_34_to_35 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 34;
    }

    public int getMinorVersionPostUpdate()
    {
        return 35;
    }

    /**
     * Package_Reference is declared varchar(35) BINARY just like packages.Reference_5, so both
     * sides of the foreign key share type and comparison. Because it defaults to '', an insert
     * that omits it succeeds only if a package with an empty Reference_5 exists. Good_Id has no
     * default and no auto_increment, so every insert must supply it. Existing orders and packages
     * rows get NULL in the two added columns.
     */
    String[] sql =
    {
        "ALTER TABLE `selsavio`.`selsavio_ups_orders` ADD COLUMN Invoice_Declaration_Statement" +
            " VARCHAR(255) DEFAULT NULL AFTER `SelsaVio_Custom_Field_5`;",
        "ALTER TABLE `selsavio`.`selsavio_ups_packages` ADD COLUMN `COD_Currency_Code` CHAR(3)" +
            " DEFAULT NULL AFTER `COD_Amount`;",
        "CREATE TABLE  `selsavio`.`selsavio_ups_goods` (" +
            "`Good_Id` bigint(20)  NOT NULL," +
            "`Package_Reference` varchar(35) BINARY NOT NULL default ''," +
            "`Part_Number` varchar(35) NOT NULL," +
            "`Description_Of_Good` varchar(105) default NULL," +
            "`Tariff_Code` varchar(15) default NULL," +
            "`Territory_Of_Origin` char(3) default NULL," +
            "`Invoice_Units` char(4) default NULL," +
            "`Invoice_Unit_Of_Measure` char(3) NOT NULL default 'PC'," +
            "`Invoice_SED_Unit_Price` char(19) default NULL," +
            "`Currency_Code` char(3) default NULL," +
            "`Invoice_Currency_Code` char(3) default NULL," +
            "`Invoice_Net_Weight` char(17) default NULL," +
            "PRIMARY KEY  (`Good_Id`), " +
            "FOREIGN KEY (`Package_Reference`) REFERENCES selsavio_ups_packages(Reference_5)" +
            ") ENGINE = InnoDB;",

        "GRANT SELECT ON `selsavio`.`selsavio_ups_goods` TO selsavio_ups@localhost;",
        "update config set value=\"35\" where name=\"dbminor\";"
    };

    public boolean update()
    throws UnknownDatabase, SQLException
    {
        // Throws Need 14.34 before any ALTER runs when verify() fails.
        if (!verify())
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());

        execute(sql);
        return true;
    }

    public long getTotalWork() {
        // 5: two ALTERs, one CREATE, one GRANT and the version update.
        return sql.length;
    }

    public String getWorkTask() {
        return "Extending goods layer...";
    }
}
