/*
 * Rebuilds selsavio_ups_orders from scratch as the schema moves from minor version 3 to 4.
 * update() first requires verify() to succeed. It then hands the inherited execute a one-element
 * array whose single string writes dbminor 4, drops the old table and creates the new one. The new
 * table uses the HEAP engine, so its rows live in memory and do not survive a server restart, as
 * with the MEMORY engine that the 0-to-1 step set on the earlier table.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

/**
 * Each subclass of SMDBUpdater1_3_X covers one minor step; this one pairs pre-update minor 3 with
 * post-update minor 4.
 */
public class SMDBUpdater1_3_03_to_04 extends SMDBUpdater1_3_X {
	public int getMinorVersionPreUpdate() { return 3; }
	/**
	 * Keep this value equal to the "4" that update() writes into config dbminor, because the two
	 * are set independently.
	 */
	public int getMinorVersionPostUpdate() { return 4; }

	/**
	 * Builds a layout in which yes/no options are char(1) flags defaulting to 'N', and amounts,
	 * weights and dimensions are short strings. For example, Package_Length char(3) holds at most
	 * three characters such as "120", and Package_Declared_Value_Amount varchar(5) holds at most
	 * "99999".
	 */
	public boolean update() throws UnknownDatabase, SQLException {
		// verify() gates the whole step: on false nothing is executed, and UnknownDatabase names
		// the expected version, here ending in ".3".
		if (!verify())
			throw new UnknownDatabase("Need " +
					getMajorVersionPreUpdate() + "." +
					getMinorVersionPreUpdate());
		
		// The version bump, the DROP and the CREATE are joined into one array element, so execute
		// receives them as a single string. The DROP discards every row of selsavio_ups_orders;
		// none are copied into the new table.
		final String[] sql = { 
				"UPDATE config SET value=\"4\" WHERE name=\"dbminor\";" +
				"DROP TABLE `selsavio`.`selsavio_ups_orders`;" +
				"CREATE TABLE  `selsavio`.`selsavio_ups_orders` (" +
				  "`Primary_Key` bigint(20) unsigned NOT NULL default '0'," +
				  "`Shipment_Info_Void_Indicator` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_Service_Type` varchar(22) NOT NULL default 'Ground'," +
				  "`Shipment_Info_Billing_Option` varchar(20) NOT NULL default 'Prepaid'," +
				  "`Shipment_Info_Handling_Charge_Option` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_Handling_Charge_Type` varchar(10) default NULL," +
				  "`Shipment_Info_Handling_Charge_Flat_Rate` varchar(8) default NULL," +
				  "`Shipment_Info_Handling_Charge_Percentage` varchar(6) default NULL," +
				  "`Shipment_Info_Return_Service_Option` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_Return_Service_Type` varchar(50) default NULL," +
				  "`Shipment_Info_Recipient_Email_Address` varchar(50) default NULL," +
				  "`Shipment_Info_Failed_Email_Address` varchar(50) default NULL," +
				  "`Shipment_Info_Saturday_Delivery_Option` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_Saturday_Pickup_Option` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_International_Special_Commodities_Option` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_Description_of_Goods` varchar(50) default NULL," +
				  "`Shipment_Info_Documents_Only_Indicator` char(1) NOT NULL default 'N'," +
				  "`Shipment_Info_Special_Instructions_for_Shipment` varchar(69) default NULL," +
				  "`Shipment_Info_Shipper_Number` varchar(6) default NULL," +
				  "`Shipment_Info_Number_of_Packages` varchar(4) NOT NULL default '1'," +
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
				  "`Package_Package_Type` varchar(35) NOT NULL default 'Package'," +
				  "`Package_Weight` varchar(5) default NULL," +
				  "`Package_Oversize_Indicator` varchar(10) NOT NULL default 'None'," +
				  "`Package_Reference_1` varchar(35) default NULL," +
				  "`Package_Reference_2` varchar(35) default NULL," +
				  "`Package_Reference_3` varchar(35) default NULL," +
				  "`Package_Reference_4` varchar(35) NOT NULL default ''," +
				  "`Package_Reference_5` varchar(35) BINARY NOT NULL default ''," +
				  "`Package_Additional_Handling_Option` char(1) NOT NULL default 'N'," +
				  "`Package_Shipper_Release_Option` char(1) NOT NULL default 'N'," +
				  "`Package_COD_Option` char(1) NOT NULL default 'N'," +
				  "`Package_COD_Amount` varchar(9) default NULL," +
				  "`Package_Cashiers_Check_Money_Order_Only` char(1) NOT NULL default 'N'," +
				  "`Package_Add_Shipping_Charges_to_COD` char(1) NOT NULL default 'N'," +
				  "`Package_Declared_Value_Option` char(1) NOT NULL default 'N'," +
				  "`Package_Declared_Value_Amount` varchar(5) default NULL," +
				  "`Package_Delivery_Confirmation_Option` char(1) NOT NULL default 'N'," +
				  "`Package_Delivery_Confirmation_Signature_Required` char(1) NOT NULL default 'N'," +
				  "`Package_Delivery_Confirmation_Adult_Signature_Required` char(1) NOT NULL default 'N'," +
				  "`Package_Hazardous_Materials_Option` char(1) NOT NULL default 'N'," +
				  "`Package_Length` char(3) default NULL," +
				  "`Package_Width` char(3) default NULL," +
				  "`Package_Height` char(3) default NULL," +
				  "`Package_Merchandise_Description_for_Package` varchar(35) default NULL," +
				  "PRIMARY KEY  (`Package_Reference_5`)" +
				") ENGINE=HEAP DEFAULT CHARSET=latin1;"
				};

		// The table's primary key is Package_Reference_5, not the bigint column named Primary_Key,
		// which only defaults to 0. Package_Reference_5 is NOT NULL with default '' and BINARY, so
		// keys compare byte by byte with case included, and a second row left at the empty default
		// would collide with the first.
		execute(sql);
		// The method has no false path: it either throws or returns true.
		return true;
	}

	public long getTotalWork() { return 3; }
	/**
	 * getWorkDone reports the inherited executed field, which is read together with the fixed
	 * total of 3 from getTotalWork.
	 */
	public long getWorkDone() { return executed; }
	/**
	 * Returns a fixed label for this step regardless of progress.
	 */
	public String getWorkTask() { return "Altering table..."; }
}
