/*
 * Holds one product part row of the prodid_data table. The row is either loaded from a ResultSet
 * or started blank with only a part number, and it is written back as an insert that updates on
 * duplicates. The nested ProdIdColumn enum ties each database column name to a PropertyAccessor.
 * The save loop and the per-field FieldDescription factories both go through those accessors, so
 * an enum constant is written by save() without changes there. Each FieldDescription built here
 * wraps its accessor in PropertyAccessorWithSave, so an edit made through it calls save() at once,
 * and a successful save hands the object to its ItemDataList when one was given.
 */
package com.selsavio.data;

import com.selsavio.base.Application;
import com.selsavio.db.Database;
import com.selsavio.db.SInsertStatement;
import com.selsavio.orders.NaftaProducerInfoCode;
import com.selsavio.orders.OrderItem;
import com.selsavio.orders.PreferenceCriteriaCode;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBType;
import com.selsavio.util.DBWeight;
import com.selsavio.util.GeneralPropertyAccessor;
import com.selsavio.util.PropertyAccessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.apache.commons.collections.Transformer;

public class ItemPartData {
	/**
	 * Property names passed to GeneralPropertyAccessor in ProdIdColumn; each one matches the
	 * suffix of a getter and setter pair below, e.g. Weight with getWeight and setWeight.
	 */
	public static String PARTNUMBER_PROPERTY		  = "PartNumber";
	public static String WEIGHT_PROPERTY			  = "Weight";
	public static String PRICE_PROPERTY				  = "Price";
	public static String PICKLOCATION_PROPERTY		  = "PickLocation";
	public static String DESCRIPTION_PROPERTY		  = "Description";
	public static String URL_PROPERTY				  = "Url";
	public static String ORIGIN_COUNTRY_CODE_PROPERTY = "OriginCountryCode";	
	public static String COMMODITY_CODE_PROPERTY	  = "CommodityCode";
	public static String NETCOST_CODE_PROPERTY 		  = "NetcostCode";
	public static String NETCOST_BEGINDATE_PROPERTY	  = "NetcostBeginDate";
	public static String NETCOST_ENDDATE_PROPERTY	  = "NetcostEndDate";
	public static String PRODUCERINFO_CODE_PROPERTY	  = "ProducerInfoCode";
	public static String SCHEDULEB_COMMODITY_CODE_PROPERTY = "SchedulebCommodityCode";
	public static String PREFERENCE_CRITERIA_CODE_PROPERTY = "PreferenceCriteriaCode";
	public static String JOINT_PRODUCTION_PROPERTY		   = "JointProduction"; 
	public static String EXPORT_TYPE_CODE_PROPERTY		   = "ExportTypeCode";
	public static String CONDITION_PROPERTY				   = "Condition";
	
	
	/**
	 * Maps each stored column to its database column name and to the accessor that reads or writes
	 * the matching property; save() walks values() in declaration order to build its column list.
	 */
	protected enum ProdIdColumn {
		/**
		 * CODE needs the hand-written accessor because partNumber is a plain String, while save()
		 * casts every accessor value to DBType.
		 */
		CODE ("code", partNumberDBStringAccessor),
		WEIGHT ("weight", new GeneralPropertyAccessor(WEIGHT_PROPERTY, DBWeight.class)),
		PRICE ("price", new GeneralPropertyAccessor(PRICE_PROPERTY, DBMoney.class)),
		PICKLOCATION ("picklocation", new GeneralPropertyAccessor(PICKLOCATION_PROPERTY, DBString.class)),
		DESCRIPTION ("description", new GeneralPropertyAccessor(DESCRIPTION_PROPERTY, DBString.class)),
		URL ("url", new GeneralPropertyAccessor(URL_PROPERTY, DBString.class)),
		ORIGIN_COUNTRY_CODE ("origin_country_code", new GeneralPropertyAccessor(ORIGIN_COUNTRY_CODE_PROPERTY, DBString.class)),
		JOINT_PRODUCTION ("joint_production", new GeneralPropertyAccessor(JOINT_PRODUCTION_PROPERTY, DBBoolean.class)),
		COMMODITY_CODE ("commodity_code",  new GeneralPropertyAccessor(COMMODITY_CODE_PROPERTY, DBString.class)),
		NETCOST_CODE ("netcost_code", new GeneralPropertyAccessor(NETCOST_CODE_PROPERTY, DBString.class)),
		NETCOST_BEGINDATE ("netcost_begin_date", new GeneralPropertyAccessor(NETCOST_BEGINDATE_PROPERTY, DBLong.class)),
		NETCOST_ENDDATE ("netcost_end_date", new GeneralPropertyAccessor(NETCOST_ENDDATE_PROPERTY, DBLong.class)),
		PRODUCER_INFO_CODE ("producer_info_code", new GeneralPropertyAccessor(PRODUCERINFO_CODE_PROPERTY, DBString.class)),
		PREFERENCE_CRITERIA_CODE ("preference_criteria_code", new GeneralPropertyAccessor(PREFERENCE_CRITERIA_CODE_PROPERTY, DBString.class)),
		SCHEDULEB_COMMODITY_CODE ("scheduleb_commodity_code" , new GeneralPropertyAccessor(SCHEDULEB_COMMODITY_CODE_PROPERTY, DBString.class)),
		EXPORT_TYPE_CODE ("export_type_code" , new GeneralPropertyAccessor(EXPORT_TYPE_CODE_PROPERTY, DBString.class)),
		/**
		 * The database column is condition_, with a trailing underscore, while the property is
		 * Condition; the constructor and save() both use the column name.
		 */
		CONDITION ("condition_" , new GeneralPropertyAccessor(CONDITION_PROPERTY, DBString.class));
		
		protected final String name;
		/**
		 * One-based position from the ordinal: CODE is 1, WEIGHT is 2, CONDITION is 17; reordering
		 * constants changes these values and the save column order.
		 */
		protected final int i;
		protected final PropertyAccessor accessor;
		
		ProdIdColumn(String name, PropertyAccessor accessor) {
			this.name = name;
			this.i = this.ordinal()+1;
			this.accessor = accessor;
		}
	}
	
	private String partNumber;
	private DBWeight weight;
	private DBMoney price;
	private DBString pickLocation;   
	private DBString description;
	private DBString url;
	private DBString originCountryCode;
	private DBBoolean jointProduction;
	private DBString commodityCode;
	private DBString netcostCode;
	private DBLong netcostBeginDate;
	private DBLong netcostEndDate;
	private DBString producerInfoCode;
	private DBString preferenceCriteriaCode;
	private DBString schedulebCommodityCode;
	private DBString exportTypeCode;
	private DBString condition;

	/**
	 * Transient and possibly null; save() only calls putData on it when it is non-null.
	 */
	private final transient ItemDataList itemDataList;
	/**
	 * Loads every property from the current row of rs by column name, so the query must select all
	 * ProdIdColumn names or the lookups throw SQLException.
	 */
	public ItemPartData(ResultSet rs, ItemDataList itemDataList) throws SQLException {
		// Read as a raw String, without the trim and upper-casing that setPartNumber applies.
		this.partNumber = rs.getString(ProdIdColumn.CODE.name);
		this.weight = new DBWeight(rs,ProdIdColumn.WEIGHT.name);
		this.price = new DBMoney(rs,ProdIdColumn.PRICE.name);
		this.pickLocation = new DBString(rs,ProdIdColumn.PICKLOCATION.name);
		this.description = new DBString(rs,ProdIdColumn.DESCRIPTION.name);
		this.url = new DBString(rs,ProdIdColumn.URL.name);
		this.originCountryCode = new DBString(rs,ProdIdColumn.ORIGIN_COUNTRY_CODE.name);
		this.jointProduction = new DBBoolean(rs,ProdIdColumn.JOINT_PRODUCTION.name);
		this.commodityCode = new DBString(rs,ProdIdColumn.COMMODITY_CODE.name);
		this.netcostCode = new DBString(rs,ProdIdColumn.NETCOST_CODE.name);
		this.netcostBeginDate = new DBLong(rs,ProdIdColumn.NETCOST_BEGINDATE.name);
		this.netcostEndDate = new DBLong(rs,ProdIdColumn.NETCOST_ENDDATE.name);
		this.producerInfoCode = new DBString(rs,ProdIdColumn.PRODUCER_INFO_CODE.name);
		this.preferenceCriteriaCode = new DBString(rs,ProdIdColumn.PREFERENCE_CRITERIA_CODE.name);
		this.schedulebCommodityCode = new DBString(rs,ProdIdColumn.SCHEDULEB_COMMODITY_CODE.name);
		this.exportTypeCode =new DBString(rs,ProdIdColumn.EXPORT_TYPE_CODE.name);
		this.condition = new DBString(rs,ProdIdColumn.CONDITION.name);
		this.itemDataList = itemDataList;
	}
	
	/**
	 * Starts a part with only the number and freshly constructed, value-less wrappers; the number
	 * is stored as given, not trimmed or upper-cased.
	 */
	public ItemPartData(String partNumber, ItemDataList itemDataList) {
		this.partNumber = partNumber;
		this.weight = new DBWeight();
		this.price = new DBMoney();
		this.pickLocation = new DBString();
		this.description = new DBString();
		this.url = new DBString();
		this.originCountryCode = new DBString();
		this.jointProduction = new DBBoolean();
		this.commodityCode = new DBString();
		this.netcostCode = new DBString();
		this.netcostBeginDate = new DBLong();
		this.netcostEndDate = new DBLong();
		this.producerInfoCode = new DBString();
		this.preferenceCriteriaCode = new DBString();
		this.schedulebCommodityCode = new DBString();
		this.exportTypeCode = new DBString();
		this.condition = new DBString();
		this.itemDataList = itemDataList;
	}


	public DBString getDescription() {
		return description;
	}

	public void setDescription(DBString description) {
		this.description = description;
	}

	/**
	 * Each call builds a new description; the accessor is wrapped so editing the cell both sets
	 * the property and saves the whole row.
	 */
	public static FieldDescription getDescriptionFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Description")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.DESCRIPTION.accessor))
			.setPropertyClass(DBString.class)
			.setDefaultWidth(200)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}

	public DBString getUrl() {
		return url;
	}

	public void setUrl(DBString url) {
		this.url = url;
	}

	public static FieldDescription getUrlFieldDescription() {
		return new FieldDescription()
			.setDisplayName("URL")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.URL.accessor))
			.setPropertyClass(DBString.class)
			.setDefaultWidth(200)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}
	
   public DBString getPickLocation() {
		return pickLocation;
	}

	public void setPickLocation(DBString pickLocation) {
		this.pickLocation = pickLocation;
	}

	/**
	 * Same shape as the description field but without a default width.
	 */
	public static FieldDescription getPickLocationFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Pick Location")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.PICKLOCATION.accessor))
			.setPropertyClass(DBString.class)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}
	
	public DBMoney getPrice() {
		return price;
	}
	
	public void setPrice(DBMoney price) {
		this.price = price;
	}

	/**
	 * The editor converts only the amount text; the currency travels inside DBMoney and save()
	 * writes it to its own price_currency column.
	 */
	public static FieldDescription getPriceFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Unit Price")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.PRICE.accessor))
			.setPropertyClass(DBMoney.class)
			.setEditorToPropertyTransformers(DBMoney.fromString, DBMoney.toString);
	}

	public DBWeight getWeight() {
		return weight;
	}

	/**
	 * Returns this so calls can be chained; only this setter validates its input.
	 */
	public ItemPartData setWeight(DBWeight weight) {
		// A weight that is not set skips the check; a set weight is compared with zero in DMG
		// units, so -1 is rejected while 0 is accepted.
		if (weight.isSet() && weight.compareTo(new DBWeight("0", DBWeight.Unit.DMG)) < 0) {
			throw new IllegalArgumentException("Weight needs to be a positive number.");
		}
		this.weight = weight;
		return this;
	}
	
	/**
	 * Starts from a copy of the order item's unit weight description, then swaps in this class's
	 * saving accessor and the unit-aware converters below.
	 */
	public static FieldDescription getWeightFieldDescription() {
		return OrderItem.getUnitWeightFieldDescription().copy()
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.WEIGHT.accessor))
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(  // give it the specific unit type we are working with 
					dbWeightFromString,
	    		    dbWeightToString);
	}
	
	/**
	 * Builds a new DBWeight.FromString on each call, so it reads ItemDataTable.unitType as it is
	 * at that moment and a later unit change takes effect without rebuilding the description.
	 */
	private static final Transformer dbWeightFromString = new Transformer() { 
		public Object transform(Object o) { 
			return (new DBWeight.FromString(ItemDataTable.unitType)).transform(o); 
		}
	};
	
	/**
	 * Like the parser above, it reads the unit type and decimal count at each call.
	 */
	private static final Transformer dbWeightToString  = new Transformer() { 
		public Object transform(Object o) { 
			return (new DBWeight.ToString(ItemDataTable.unitType, ItemDataTable.decimals,"")).transform(o); 
		}
	};

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		// Rejects null, empty and whitespace-only numbers with an AssertionError rather than an
		// IllegalArgumentException.
		if (partNumber == null || partNumber.trim().equals(""))
			throw new AssertionError("Part number required.");
		// Normalises the stored key, e.g. " ab-12 " becomes "AB-12".
		this.partNumber = partNumber.trim().toUpperCase();
	}		
	
	
	/**
	 * Bridges the String part number to the DBString values the column machinery expects.
	 */
	public static PropertyAccessor partNumberDBStringAccessor =
		new PropertyAccessor() {
		@Override public Object getValue(Object target) {
			return new DBString(((ItemPartData) target).getPartNumber());
		}
		// The DBString is turned back into text with a null argument; if that yields null or blank
		// text, setPartNumber throws.
		@Override
		public void setValue(Object target, Object value) {
			((ItemPartData) target).setPartNumber(((DBString) value).toString(null));
		}
	};

	public DBString getOriginCountryCode() {
		return originCountryCode;
	}

	public void setOriginCountryCode(DBString originCountryCode) {
		this.originCountryCode = originCountryCode;
	}

	public static FieldDescription getOriginCountryCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Origin Country Code")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.ORIGIN_COUNTRY_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}
    
	public DBBoolean getJointProduction() {
		return jointProduction;
	}
	
	public void setJointProduction(DBBoolean jointProduction) {
		this.jointProduction = jointProduction;
	}
	
	/**
	 * The editor shows the flag as yes/no text and converts it back into DBBoolean.
	 */
	public static FieldDescription getJointProductionFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Joint Production")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.JOINT_PRODUCTION.accessor))
			.setPropertyClass(DBBoolean.class)
			.setEditorToPropertyTransformers(DBBoolean.fromYesNoString, DBBoolean.toYesNoString);
	}
    
	public DBString getCommodityCode() {
		return commodityCode;
	}
	public void setCommodityCode(DBString commodityCode) {
		this.commodityCode = commodityCode;
	}

	public static FieldDescription getCommodityCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Commodity Code")
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.COMMODITY_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}
	
	public DBString getNetcostCode() {
		return netcostCode;
	}

	public void setNetcostCode(DBString netCostCode) {
		this.netcostCode = netCostCode;
	}

	public static FieldDescription getNetcostCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Netcost Code")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.NETCOST_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}
	
	public DBLong getNetcostBeginDate() {
		return netcostBeginDate;
	}

	public void setNetcostBeginDate(DBLong netcostBeginDate) {
		this.netcostBeginDate = netcostBeginDate;
	}

	/**
	 * Dates are held as DBLong. The editor parses and formats with the application's editor date
	 * format, while CSV import and export always use a fixed month/day/year pattern, so the two
	 * text forms can differ.
	 */
	public static FieldDescription getNetcostBeginDateFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Netcost Begin Date")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.NETCOST_BEGINDATE.accessor))
			.setPropertyClass(DBLong.class)
			.setEditorToPropertyTransformers(
				new DBLong.StringToDate(Application.getDateFormatForEditor()),
				new DBLong.DateToString(Application.getDateFormatForEditor(),""))
			.setToCsvString(new DBLong.DateToString( new SimpleDateFormat("MM/dd/yyyy"),""))
			.setFromCsvString( new DBLong.StringToDate( new SimpleDateFormat("MM/dd/yyyy") ) );
	}
	
	public DBLong getNetcostEndDate() {
		return netcostEndDate;
	}

	public void setNetcostEndDate(DBLong netcostEndDate) {
		this.netcostEndDate = netcostEndDate;
	}

	/**
	 * Same conversions as the begin date, bound to the end date column.
	 */
	public static FieldDescription getNetcostEndDateFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Netcost End Date")
			.setEditorValueClass(String.class)			
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.NETCOST_ENDDATE.accessor))
			.setPropertyClass(DBLong.class)
			.setEditorToPropertyTransformers(
				new DBLong.StringToDate(Application.getDateFormatForEditor()),
				new DBLong.DateToString(Application.getDateFormatForEditor(),""))
			.setToCsvString(new DBLong.DateToString( new SimpleDateFormat("MM/dd/yyyy"),""))
			.setFromCsvString( new DBLong.StringToDate( new SimpleDateFormat("MM/dd/yyyy") ) );
	}
	
	public DBString getProducerInfoCode() {
		return producerInfoCode;
	}

	public void setProducerInfoCode(DBString producerInfoCode) {
		this.producerInfoCode = producerInfoCode;
	}

	/**
	 * The editor shows the producer info description, while the stored DBString holds the code,
	 * converted in both directions by NaftaProducerInfoCode.
	 */
	public static FieldDescription getProducerInfoCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Producer Info Code")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.PRODUCER_INFO_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorToPropertyTransformers(
				NaftaProducerInfoCode.codeFromDescriptionString, 
				NaftaProducerInfoCode.descriptionFromCodeString);
	}
		
	public DBString getPreferenceCriteriaCode() {
		return preferenceCriteriaCode;
	}

	public void setPreferenceCriteriaCode(DBString preferenceCriteriaCode) {
		this.preferenceCriteriaCode = preferenceCriteriaCode;
	}

	/**
	 * Input text goes through PreferenceCriteriaCode.fromString, while display uses the plain
	 * DBString text.
	 */
	public static FieldDescription getPreferenceCriteriaCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Preference Criteria Code")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.PREFERENCE_CRITERIA_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorToPropertyTransformers(PreferenceCriteriaCode.fromString, new DBString.ToString(""));
	}

	
	
	/**
	 * Create a string array containing the value of each column
	 * (i.e., for saving in a table)
	 * @param columns the list of table columns
	 * @return the string array
	 */
	public String[] toStringArray(ProductTableColumn[] columns)	{
		// One entry per requested column, in the same order; an empty column array gives an empty
		// result.
		String[] r = new String[columns.length];
		
		// The loop body is the whole try/catch, so each column's failure is handled on its own.
		for (int i = 0; i < columns.length; ++i)
			try {
				r[i] = columns[i].getCsvValueFrom(this);
			}
		catch (SQLException e) {
			// A checked SQLException is turned into an AssertionError, so callers of toStringArray
			// never have to declare it.
			throw new AssertionError(e);
		}
		return r;
	}

	/**
	 * Writes the whole row, not just a changed field, on a connection that is committed here and
	 * always closed afterwards.
	 */
	public void save() throws SQLException { 
		Connection myConnection = Database.getInstance().getConnection();
		try {
			SInsertStatement sst = new SInsertStatement("prodid_data");
			// column.name() is the enum constant name (PRICE), not the column-name field (price);
			// the currency column is added right after price, giving 18 columns in all.
			for (ProdIdColumn column : ProdIdColumn.values()) {
				sst.addColumn(column.name);
//				Need to add currency column for price field
				if (column.name().equals("PRICE")) 
				sst.addColumn(column.name+"_currency");
			}
			// Duplicate update turns the insert into an upsert, so saving an existing part number
			// rewrites its row instead of failing.
			sst.setDuplicateUpdate(true);
			// All columns must be added before this call, and values can only be set after it.
			sst.finalizeColumnsAndConnect(myConnection);
			// Stays null when the description is not set, in which case the loop below stores the
			// unchanged accessor value.
			String description = null;
			if (this.getDescription().isSet()) {
				description = this.getDescription().toString();
				// Only the stored copy is cut to at most 255 characters, e.g. a 300-character
				// description is saved as its first 255; the field itself keeps the full text.
				description = description.substring(0,Math.min(description.length(), 255));
			}
			
			for (ProdIdColumn column : ProdIdColumn.values()) {
				// Every accessor value is cast to DBType, which is why CODE's accessor wraps the
				// part number in DBString.
				sst.setDBType(column.name, column == ProdIdColumn.DESCRIPTION && description != null
						? new DBString(description) : (DBType) column.accessor.getValue(this));
//				Need to set currency column for price field
				if (column.name().equals("PRICE")) 
				sst.setDBType(ProdIdColumn.PRICE.name+"_currency", new DBString(this.getPrice().getCurrency()));
			}
			sst.insert();
			sst.close();
			// Commit comes only after a successful insert; an exception skips it and leaves the
			// finally block to close the connection.
			myConnection.commit();
		} finally {
			Database.safeClose(myConnection);
		}
		// Runs only when the save succeeded, since any SQLException above leaves the method before
		// this line.
		if (itemDataList != null) itemDataList.putData(this);
	}
	
	/**
	 * Wraps an accessor so that every set writes the whole row through save(). A failed save
	 * comes out unchecked, after the value is set.
	 */
	public static class PropertyAccessorWithSave implements PropertyAccessor {

		/**
		 * The accessor being decorated, typically one of the ProdIdColumn accessors.
		 */
		private final PropertyAccessor underlyingAccessor;
		public PropertyAccessorWithSave(PropertyAccessor underlayingAccessor) {
			this.underlyingAccessor = underlayingAccessor;
		}

		public Object getValue(Object target) {
			return underlyingAccessor.getValue(target);
		}

		/**
		 * The target must be an ItemPartData, since save() is called on it after the cast.
		 */
		public void setValue(Object target, Object value) {
			underlyingAccessor.setValue(target, value);
			try {
				((ItemPartData) target).save();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public DBString getSchedulebCommodityCode() {
		return schedulebCommodityCode;
	}
	
	public void setSchedulebCommodityCode(DBString schedulebCommodityCode) {
		this.schedulebCommodityCode = schedulebCommodityCode;
	}
	/**
	 * Same pattern as the other code fields, plus a tooltip shown in the editor.
	 */
	public static FieldDescription getSchedulebCommodityCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("ScheduleB Commodity Code")
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.SCHEDULEB_COMMODITY_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""))
			.setToolTip("A unique 10-digit commodity classification code for the item being exported. (To classify a commodity access the following Web page: http://www.census.gov/foreigntrade/ schedules/b/#search)..");
	}
	
	public DBString getExportTypeCode() {
		return exportTypeCode; 
	}
		
	public void setExportTypeCode(DBString exportTypeCode) {
		this.exportTypeCode = exportTypeCode;
	}
	
	/**
	 * Same pattern as the other code fields, plus a tooltip shown in the editor.
	 */
	public static FieldDescription getExportTypeCodeFieldDescription() {
		return new FieldDescription()
			.setDisplayName("Export Type Code")
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.EXPORT_TYPE_CODE.accessor))
			.setPropertyClass(DBString.class)
			.setEditorValueClass(String.class)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""))
			.setToolTip("Code indicating Domestic: Exports that have been produced, manufactured, or grown in the United States or Puerto Rico. This includes imported merchandise which has been enhanced in value or changed from the form in which imported by further manufacture or processing in the United States or Puerto Rico. Foreign: Merchandise that has entered the United States and is being exported again in the same condition as when imported. Foreign Military: Exported merchandise that is sold under the foreign military sales program");			
	}

	public DBString getCondition() {
		return condition;
	}
	
	public void setCondition(DBString condition) {
		this.condition = condition;
	}
	
	/**
	 * Builds a new standalone description on every call, unlike conditionFieldDescription below,
	 * which is built once from the order item's condition description.
	 */
	public static FieldDescription getConditionFieldDescription() {
		return new FieldDescription()
			.setDisplayName("CONDITION")
			.setEditorValueClass(String.class)
			.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.CONDITION.accessor))
			.setPropertyClass(DBString.class)
			.setDefaultWidth(200)
			.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));
	}
	
	/**
	 * Static fields initialise in source order, and this initializer touches ProdIdColumn during
	 * class setup. partNumberDBStringAccessor must therefore stay declared above it, or CODE would
	 * capture a null accessor. The instance is shared by all callers, so changing it changes it
	 * everywhere.
	 */
	public static FieldDescription conditionFieldDescription =
		OrderItem.getConditionFieldDescription().copy()
		.setAccessor(new PropertyAccessorWithSave(ProdIdColumn.CONDITION.accessor))
		.setPropertyClass(DBString.class)
		.setEditorValueClass(String.class)
		.setEditorToPropertyTransformers(DBString.fromString, new DBString.ToString(""));

}
