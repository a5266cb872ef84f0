package com.selsavio.ui.products;

import com.selsavio.data.FieldDescription;
import com.selsavio.data.ItemDataList;
import com.selsavio.data.ItemPartData;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.tablestorage.NoSuchRowException;
import com.selsavio.tablestorage.UndefinedColumnException;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class for importing product data from parsed CSV content.
 *
 */
public class ProductsCsvImporter {
	
	/**
	 * Parse failures are logged here with the zero-based row index and the text that could not be
	 * read.
	 */
	private static final Logger log = Logger.getLogger(ProductsCsvImporter.class);
	
	private CSVParser csp;
	private DBWeight.Unit unitType;
	
	/**
	 * Creates a new import utility reading from the given parser.
	 * @param csvParser
	 */
	public ProductsCsvImporter(CSVParser csvParser) {
		csp = csvParser;
	}
	/**
	 * Carries out data import, mapping each product property to the CSV header
	 * given in propertyHeaders. Rows without a part number are skipped.
	 * @return Whether the import was successful with respect to all data format requirements.
	 * @throws SQLException
	 * @throws UndefinedColumnException 
	 * @throws NoSuchRowException 
	 */
	public boolean doImport(DBWeight.Unit unitType, Map<String,String> propertyHeaders) throws SQLException, UndefinedColumnException, NoSuchRowException {
		boolean good = true;
		// Kept in a field because importField needs it to parse weights. It must be set before the
		// row loop starts.
		this.unitType = unitType;
		for (int i = 0; i < csp.getNumberOfRows(); i++) {
			String partNo = csp.getValue(i, propertyHeaders.get(ItemPartData.PARTNUMBER_PROPERTY));
			
			// A row with a blank part number is skipped but still makes the whole import report
			// false. The remaining rows are still imported.
			if (partNo == null || partNo.trim().equals("")) {
				good = false;
				continue;
			}
			
			ItemPartData dw = ItemDataList.getInstance().getOrCreate(partNo);		
			for (String propertyName : new String[]{ItemPartData.WEIGHT_PROPERTY,
													ItemPartData.PRICE_PROPERTY,
													ItemPartData.PICKLOCATION_PROPERTY,
													ItemPartData.DESCRIPTION_PROPERTY,
													ItemPartData.ORIGIN_COUNTRY_CODE_PROPERTY,
													ItemPartData.COMMODITY_CODE_PROPERTY,
													ItemPartData.NETCOST_CODE_PROPERTY,
													ItemPartData.NETCOST_BEGINDATE_PROPERTY,
													ItemPartData.NETCOST_ENDDATE_PROPERTY,
													ItemPartData.PRODUCERINFO_CODE_PROPERTY,
													ItemPartData.SCHEDULEB_COMMODITY_CODE_PROPERTY,
													ItemPartData.PREFERENCE_CRITERIA_CODE_PROPERTY,
													ItemPartData.JOINT_PRODUCTION_PROPERTY,
													ItemPartData.EXPORT_TYPE_CODE_PROPERTY,
													ItemPartData.URL_PROPERTY,
													ItemPartData.CONDITION_PROPERTY}) {
				// A failed field does not stop the other fields of the row, and the row is still
				// saved with whatever did parse.
				boolean goodFieldImport = importField(propertyName, propertyHeaders.get(propertyName), i, dw);
				if (!goodFieldImport) {
					good = false;
				}
			}		
			// Each row is saved before the next one is read. An SQLException ends the import, and
			// rows saved before it stay saved.
			dw.save();
		}
		
		return good;
	}

	/**
	 * Imports a single property of the given row into the item.
	 * @param propertyName
	 * @param header CSV header to use for this field 
	 * @param row
	 * @param dw
	 * @return false if the value could not be parsed
	 * @throws NoSuchRowException
	 * @throws UndefinedColumnException
	 */
	private boolean importField(String propertyName, String header, int row, ItemPartData dw)
			throws NoSuchRowException, UndefinedColumnException
	{
		boolean good = true;
		
		// A property with no mapped header leaves the item's value as it is, and that counts as
		// success.
		if (header == null) {
			return true;
		}
		
		String csvStringValue = csp.getValue(row, header);
		
		FieldDescription propertyField = FieldDescription.getForProperty(propertyName, ItemPartData.class);
		Class propertyClass = propertyField.getPropertyClass();
		
		// When a transform exists, its value is set first. A matching type branch below still runs
		// and sets the field again.
		if (propertyField.getFromCsvString() != null) {
			Object value = propertyField.getFromCsvString().transform(csvStringValue);
			propertyField.getAccessor().setValue(dw, value);
		}
		
		if (DBString.class.isAssignableFrom(propertyClass)) {
			DBString objectValue = new DBString(csvStringValue);
			propertyField.getAccessor().setValue(dw, objectValue);
		}
		else if (DBWeight.class.isAssignableFrom(propertyClass)) {
			DBWeight weight;
			// The value is trimmed, so blank or NA input leaves the current weight unchanged.
			DBString w = new DBString(csvStringValue.trim());
			// If there's no weight, spare an exception and skip it.
			if (!w.isEmptyOrNA()) {
				try {
					weight = new DBWeight(w.toString(), unitType);
					propertyField.getAccessor().setValue(dw, weight);
				}
				catch (NumberFormatException e) {
					log.error("Row " + row + ": Unable to parse '" + w + "' as weight.");
					good = false;
				}
			}
		}
		else if (DBMoney.class.isAssignableFrom(propertyClass)) {
			DBString p = new DBString(csvStringValue.trim());
			if (!p.isEmptyOrNA()) {
				try {
					// Every DBMoney property is written through setPrice, parsed with USD as the
					// currency.
					dw.setPrice(DBMoney.fromStringWithCompatibility(p.toString(), "USD"));
				}
				catch (NumberFormatException e) {
					log.error("Row " + row + ": Unable to parse '" + p + "' as unit price.");
					good = false;
				}
			}		
		}
		else if (DBBoolean.class.isAssignableFrom(propertyClass)) {
			// Booleans get the untrimmed text and never make the row fail.
			propertyField.getAccessor().setValue(dw, new DBBoolean(csvStringValue));
		}
		
		return good;
	}
	
}
