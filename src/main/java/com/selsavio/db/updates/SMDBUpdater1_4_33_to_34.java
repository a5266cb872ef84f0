/*
 * Runs one schema step, 14.33 to 14.34. update first checks verify(), then hands the whole sql
 * array to the inherited execute in a single call. getTotalWork reports the array length as the
 * total amount of work. The statements depend on their order: each DROP comes before the CREATE of
 * the same table, orders exists before packages refers to it, and the dbminor row is written last.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

/**
 * Moves the schema from 14.33 to 14.34 by dropping and recreating selsavio_ups_orders and adding
 * selsavio_ups_packages. Rows in the old orders table do not survive this step.
 */
public class SMDBUpdater1_4_33_to_34 extends SMDBUpdater1_4_X
{
    /**
     * Version this step expects to find; update puts it into its error text, so a mismatch reads
     * as Need 14.33.
     */
    public int getMinorVersionPreUpdate()
    {
        return 33;
    }

    /**
     * Matches the literal 34 that the last statement in sql writes into config.
     */
    public int getMinorVersionPostUpdate()
    {
        return 34;
    }

    /**
     * Executed in array order: the DROP must precede the CREATE of the same name, and orders must
     * exist before packages, whose Shipment_Id foreign key points at orders.Primary_Key.
     * Primary_Key has no auto_increment and defaults to 0, so inserts must supply distinct keys.
     * Packages are keyed by Reference_5, declared BINARY so comparisons are byte-exact; since it
     * defaults to the empty string, only one package may leave it blank. The GRANT gives
     * selsavio_ups@localhost SELECT on the new packages table. The config update comes last, so
     * dbminor becomes 34 only after the schema statements.
     */
    String[] sql =
    {
        /* drop table tship */
        "DROP TABLE `selsavio`.`selsavio_ups_orders`;",
        /** Table structure definition is from WorldShip. */
        "CREATE TABLE  `selsavio`.`selsavio_ups_orders` (" +
            "`Primary_Key` bigint(20) unsigned NOT NULL default '0'," +
            "`Void_Indicator` char(1) NOT NULL default 'N'," +
            "`Service_Type` varchar(22) NOT NULL default 'Ground'," +
            "`Billing_Option` varchar(20) NOT NULL default 'Prepaid'," +
            "`Handling_Charge_Option` char(1) NOT NULL default 'N'," +
            "`Handling_Charge_Type` varchar(10) default NULL," +
            "`Handling_Charge_Flat_Rate` varchar(8) default NULL," +
            "`Handling_Charge_Percentage` varchar(6) default NULL," +
            "`Return_Service_Option` char(1) NOT NULL default 'N'," +
            "`Return_Service_Type` varchar(50) default NULL," +
            "`Recipient_Email_Address` varchar(50) default NULL," +
            "`Failed_Email_Address` varchar(50) default NULL," +
            "`Saturday_Delivery_Option` char(1) NOT NULL default 'N'," +
            "`Saturday_Pickup_Option` char(1) NOT NULL default 'N'," +
            "`International_Special_Commodities_Option` char(1) NOT NULL default 'N'," +
            "`Description_of_Goods` varchar(50) default NULL," +
            "`Documents_Only_Indicator` char(1) NOT NULL default 'N'," +
            "`Special_Instructions_for_Shipment` varchar(69) default NULL," +
            "`Shipper_Number` varchar(6) default NULL," +
            "`Number_of_Packages` varchar(4) NOT NULL default '1'," +
            "`Ship_To_Company_or_Name` varchar(35) NOT NULL default ''," +
            "`Ship_To_Attention` varchar(35) default NULL," +
            "`Ship_To_Street_Address` varchar(35) NOT NULL default ''," +
            "`Ship_To_Room_Floor_Address_2` varchar(35) default NULL," +
            "`Ship_To_Department_Address_3` varchar(35) default NULL," +
            "`Ship_To_Country` varchar(50) default NULL," +
            "`Ship_To_Postal_ZIP_Code` varchar(10) NOT NULL default ''," +
            "`Ship_To_City` varchar(30) default NULL," +
            "`Ship_To_State_Prov` varchar(5) default NULL," +
            "`Ship_To_Telephone` varchar(15) default NULL," +
            "`Ship_To_Email_Address` varchar(50) default NULL," +
            "`Ship_To_Tax_ID_Number` varchar(15) default NULL," +
            "`Ship_To_Receiver_UPS_Account_Number` varchar(10) default NULL," +
            "`Ship_To_Residential_Indicator` char(1) NOT NULL default 'N'," +
            "`Ship_From_Company_or_Name` varchar(35) NOT NULL default ''," +
            "`Ship_From_Attention` varchar(35) default NULL," +
            "`Ship_From_Street_Address` varchar(35) NOT NULL default ''," +
            "`Ship_From_Room_Floor_Address_2` varchar(35) default NULL," +
            "`Ship_From_Department_Address_3` varchar(35) default NULL," +
            "`Ship_From_Country` varchar(50) default NULL," +
            "`Ship_From_Postal_ZIP_Code` varchar(10) NOT NULL default ''," +
            "`Ship_From_City` varchar(30) default NULL," +
            "`Ship_From_State_Prov` varchar(5) default NULL," +
            "`Ship_From_Telephone` varchar(15) default NULL," +
            "`Ship_From_Email_Address` varchar(50) default NULL," +
            "`Ship_From_Tax_ID_Number` varchar(15) default NULL," +
            "`Ship_From_UPS_Account_Number` varchar(10) default NULL," +
            "`Ship_From_Residential_Indicator` char(1) NOT NULL default 'N'," +
            // SelsaVio custom fields.
            "`SelsaVio_Custom_Field_1` VARCHAR(240)," +
            "`SelsaVio_Custom_Field_2` VARCHAR(240)," +
            "`SelsaVio_Custom_Field_3` VARCHAR(240)," +
            "`SelsaVio_Custom_Field_4` VARCHAR(240)," +
            "`SelsaVio_Custom_Field_5` VARCHAR(240)," +
            "PRIMARY KEY  (`Primary_Key`) " +
            ") ENGINE = InnoDB;",
            "CREATE TABLE  `selsavio`.`selsavio_ups_packages` (" +
            "`Shipment_Id` bigint(20) unsigned NOT NULL default '0'," +
            "`Package_Type` varchar(35) NOT NULL default 'Package'," +
            "`Weight` varchar(5) default NULL," +
            "`Oversize_Indicator` varchar(10) NOT NULL default 'None'," +
            "`Reference_1` varchar(35) default NULL," +
            "`Reference_2` varchar(35) default NULL," +
            "`Reference_3` varchar(35) default NULL," +
            "`Reference_4` varchar(35) NOT NULL default ''," +
            "`Reference_5` varchar(35) BINARY NOT NULL default ''," +
            "`Additional_Handling_Option` char(1) NOT NULL default 'N'," +
            "`Shipper_Release_Option` char(1) NOT NULL default 'N'," +
            "`COD_Option` char(1) NOT NULL default 'N'," +
            "`COD_Amount` varchar(9) default NULL," +
            "`Cashiers_Check_Money_Order_Only` char(1) NOT NULL default 'N'," +
            "`Add_Shipping_Charges_to_COD` char(1) NOT NULL default 'N'," +
            "`Declared_Value_Option` char(1) NOT NULL default 'N'," +
            "`Declared_Value_Amount` varchar(5) default NULL," +
            "`Delivery_Confirmation_Option` char(1) NOT NULL default 'N'," +
            "`Delivery_Confirmation_Signature_Required` char(1) NOT NULL default 'N'," +
            "`Delivery_Confirmation_Adult_Signature_Required` char(1) NOT NULL default 'N'," +
            "`Hazardous_Materials_Option` char(1) NOT NULL default 'N'," +
            "`Length` char(3) default NULL," +
            "`Width` char(3) default NULL," +
            "`Height` char(3) default NULL," +
            "`Merchandise_Description_for_Package` varchar(35) default NULL," +
            "PRIMARY KEY  (`Reference_5`), " +
            "FOREIGN KEY (`Shipment_Id`) REFERENCES selsavio_ups_orders(Primary_Key)" +
            ") ENGINE = InnoDB;",
        "GRANT SELECT ON `selsavio`.`selsavio_ups_packages` TO selsavio_ups@localhost;",
        "update config set value=\"34\" where name=\"dbminor\";"
    };

    /**
     * Refuses to run unless verify() succeeds, then passes all five statements to execute at once;
     * returns true whenever execute completes without throwing.
     */
    public boolean update()
    throws UnknownDatabase, SQLException
    {
        // A false verify() becomes UnknownDatabase with text built from the expected versions,
        // here Need 14.33, so none of the statements, including the DROP, are reached.
        if (!verify())
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());

        // An SQLException from execute propagates to the caller, so the true below is returned
        // only when no statement threw.
        execute(sql);
        return true;
    }

    public long getTotalWork()
    {
        // Counts statements, not rows or tables: 5 here, with the GRANT and the version update
        // included.
        return sql.length;
    }

    public String getWorkTask()
    {
        // Label for progress reporting while the five statements run.
        return "Updating for recent WorldShip module version...";
    }
}
