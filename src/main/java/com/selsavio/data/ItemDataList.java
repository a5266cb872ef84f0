/*
 * Keeps a map of per-item product data, loaded from the prodid_data table and keyed by trimmed,
 * upper-cased code, and answers lookups, edits and CSV export from that map. One shared instance
 * reads every row on first use. putData, clear and unsetDataRow change the map and then send a
 * ProductDataChangedEvent naming the code, or null when all data changed. Code listing, prefix
 * search, existence checks and nontrivial-item reads query the prodid_data and items tables
 * directly, each on its own connection that is closed in a finally block.
 */
package com.selsavio.data;

import au.com.bytecode.opencsv.CSVWriter;

import com.selsavio.db.Database;
import com.selsavio.events.EventManager;
import com.selsavio.events.ProductDataChangedEvent;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ItemDataList {
	private static ItemDataList instance = null;
	/**
	 * Every read and write normalises the key the same way, so "ab1 " and "AB1" reach one entry.
	 */
	private final HashMap<String, ItemPartData> itemPartDatas;

	private ItemDataList() throws SQLException {
		itemPartDatas = new HashMap<>();
		Connection c = Database.getInstance().getConnection();
		try {
			// The connection is closed in the finally block even if loading throws, and the
			// exception then reaches getInstance.
			restoreAllFromDB(c);
		} finally {
			Database.safeClose(c);
		}
	}

	/**
	 * Built lazily under the class lock. A SQLException comes out unchecked, and instance stays null,
	 * so the next call tries loading again.
	 */
	public static synchronized ItemDataList getInstance() {
		if (instance == null) {
			try {
				instance = new ItemDataList();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	public ArrayList<String> getKnownCodes() throws SQLException {
		ArrayList<String> r = new ArrayList<>();
		Connection myConnection = Database.getInstance().getConnection();
		try {
			Statement s = myConnection.createStatement();
			// UNION merges codes from both tables, but the contains check below still matters
			// because rows that differ only by case or spaces survive UNION; "ab1" and "AB1 " both
			// become one "AB1".
			ResultSet rs = s.executeQuery("SELECT code FROM prodid_data UNION SELECT code FROM items");
			while (rs.next()) {
				String code = rs.getString("code");
				if (code != null && !r.contains(code.trim().toUpperCase()))
					r.add(code.trim().toUpperCase());
			}
			rs.close();
			s.close();
		} finally {
			Database.safeClose(myConnection);
		}
		return r;
	}

	/**
	 * Reads the items table, not the map, and returns only rows with a non-blank code and at least
	 * one filled field, as new ItemPartData objects that are not added to the map.
	 */
	public List<ItemPartData> getNontrivialItems() throws SQLException {
		List<ItemPartData> result = new ArrayList<>();
		Connection myConnection = Database.getInstance().getConnection();
		try {
			Statement s = myConnection.createStatement();
			ResultSet rs = s.executeQuery(
					"SELECT code, unitweight, unitprice, unitprice_currency, picklocation, description, url, origin_country_code, joint_production, commodity_code, netcost_code, netcost_begin_date, netcost_end_date, producer_info_code, preference_criteria_code, scheduleb_commodity_code, export_type_code, condition_ FROM items");
			while (rs.next()) {
				String partNumber = rs.getString("code");
				if (partNumber != null && !partNumber.trim().equals("")) {
					DBWeight weight = new DBWeight(rs, "unitweight");
					DBMoney price = new DBMoney(rs, "unitprice");
					DBString pickLocation = new DBString(rs, "picklocation");
					DBString description = new DBString(rs, "description");
					DBString url = new DBString(rs, "url");
					DBString originCountryCode = new DBString(rs, "origin_country_code");
					DBBoolean jointProduction = new DBBoolean(rs, "joint_production");
					DBString commodityCode = new DBString(rs, "commodity_code");
	                DBString netcostCode = new DBString(rs, "netcost_code");
	                DBLong netcostBeginDate = new DBLong(rs, "netcost_begin_date");
	                DBLong netcostEndDate = new DBLong(rs, "netcost_end_date");
	                DBString producerInfoCode = new DBString(rs, "producer_info_code");
	                DBString preferenceCriteriaCode = new DBString(rs, "preference_criteria_code");
	                DBString schedulebCommodityCode = new DBString(rs, "scheduleb_commodity_code");
	                DBString exportTypeCode = new DBString(rs, "export_type_code");
	                DBString condition = new DBString(rs, "condition_");
	                
					// A row qualifies when any single field holds a value: weight, price, joint
					// production and dates are checked with isSet, and the text fields with
					// emptiness checks.
					if (weight.isSet() || price.isSet() || !pickLocation.isEmpty() || !description.isEmpty()
							|| !url.isEmpty() || originCountryCode.isNotEmpty() || jointProduction.isSet()
							|| commodityCode.isNotEmpty() || netcostCode.isNotEmpty() || netcostBeginDate.isSet()
							|| netcostEndDate.isSet() || producerInfoCode.isNotEmpty() || preferenceCriteriaCode.isNotEmpty()
							|| schedulebCommodityCode.isNotEmpty() || exportTypeCode.isNotEmpty() || condition.isNotEmpty()) {
						ItemPartData item = new ItemPartData(partNumber, this);
						item.setWeight(weight);
						item.setPrice(price);
						item.setPickLocation(pickLocation);
						item.setDescription(description);
						item.setUrl(url);
						item.setOriginCountryCode(originCountryCode);
						item.setJointProduction(jointProduction);
						item.setCommodityCode(commodityCode);
						item.setNetcostCode(netcostCode);
						item.setNetcostBeginDate(netcostBeginDate);
						item.setNetcostEndDate(netcostEndDate);
						item.setProducerInfoCode(producerInfoCode);
						item.setPreferenceCriteriaCode(preferenceCriteriaCode);
						item.setSchedulebCommodityCode(schedulebCommodityCode);
						item.setExportTypeCode(exportTypeCode);
						item.setCondition(condition);
						result.add(item);
					}
				}
			}
			rs.close();
			s.close();
		} finally {
			Database.safeClose(myConnection);
		}
		return result;
	}

	private void restoreAllFromDB(Connection c) throws SQLException {
		Statement s = null;
		ResultSet rs = null;
		try {
			s = c.createStatement();
			rs = s.executeQuery("SELECT * FROM prodid_data");
			// The map is cleared before filling so a reload drops stale entries; if two rows
			// normalise to the same code, the later row wins.
			itemPartDatas.clear();
			while (rs.next()) {
				ItemPartData d = new ItemPartData(rs, this);
				itemPartDatas.put(d.getPartNumber().trim().toUpperCase(), d);
			}
		} finally {
			Database.safeClose(rs, s);
		}
		// The null code tells listeners that everything changed; if the query throws, no event is
		// sent.
		EventManager.sendEvent(new ProductDataChangedEvent(null));
	}

	public void putData(ItemPartData data) {
		// Replaces any existing entry under the same normalised key; the table is not written
		// here.
		itemPartDatas.put(data.getPartNumber().trim().toUpperCase(), data);
		EventManager.sendEvent(new ProductDataChangedEvent(data.getPartNumber().trim().toUpperCase()));
	}

	public void setWeight(String partNumber, DBWeight data) throws SQLException {
		getOrCreate(partNumber).setWeight(data);
	}

	/**
	 * A newly built object for an unknown code is not stored, so two calls for that code return
	 * two distinct objects.
	 */
	public ItemPartData getOrCreate(String partNumber) {
		ItemPartData dw = getData(partNumber);
		if (dw == null)
			dw = new ItemPartData(partNumber, this);
		return dw;
	}

	public DBWeight getWeight(String partNumber) throws SQLException {
		return getData(partNumber) != null ? getData(partNumber).getWeight() : null;
	}

	public ItemPartData getData(String code) {
		// A null code throws NullPointerException at trim.
		return itemPartDatas.get(code.trim().toUpperCase());
	}

	public ItemPartData getDataOrEmpty(String code) {
		ItemPartData found = itemPartDatas.get(code.trim().toUpperCase());
		// The fallback is built with a null owner instead of this list and is not stored.
		return found != null ? found : new ItemPartData(code, null);
	}

	public void clear() throws SQLException {
		Connection myConnection = Database.getInstance().getConnection();
		try {
			Statement s = myConnection.createStatement();
			// If the delete throws, the map keeps its entries and nothing is committed or
			// announced.
			s.executeUpdate("DELETE FROM prodid_data");
			itemPartDatas.clear();
			s.close();
			myConnection.commit();
		} finally {
			Database.safeClose(myConnection);
		}
		EventManager.sendEvent(new ProductDataChangedEvent(null));
	}

	public void unsetDataRow(String code) throws SQLException {
		Connection myConnection = Database.getInstance().getConnection();
		try {
			PreparedStatement deleteWeightPS = myConnection.prepareStatement("DELETE FROM prodid_data WHERE code=?");
			// The code is normalised to match stored keys, and the map entry is removed only after
			// the delete has committed.
			deleteWeightPS.setString(1, code.trim().toUpperCase());
			deleteWeightPS.executeUpdate();
			deleteWeightPS.close();
			myConnection.commit();
		} finally {
			Database.safeClose(myConnection);
		}
		itemPartDatas.remove(code.trim().toUpperCase());
		EventManager.sendEvent(new ProductDataChangedEvent(code.trim().toUpperCase()));
	}

	/**
	 * Gives every known code a weight in [0, 1000) g, since Math.random returns [0, 1), and saves
	 * each one; the first SQLException is printed and stops the loop.
	 */
	public void devAddRandomWeights() {
		try {
			for (String c : getKnownCodes()) {
				ItemPartData d = getOrCreate(c);
				d.setWeight(new DBWeight(Math.random() * 1000, DBWeight.Unit.G));
				d.save();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean existsItemCode(String code) throws SQLException {
		Connection c = Database.getInstance().getConnection();
		try {
			// Only existence matters, so one row is enough; only the items table is checked, not
			// prodid_data.
			PreparedStatement ps = c.prepareStatement("SELECT code FROM items WHERE code=? LIMIT 1");
			ps.setString(1, code.trim().toUpperCase());
			try {
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return true;
				} else {
					return false;
				}
			} finally {
				ps.close();
			}
		} finally {
			Database.safeClose(c);
		}
	}

	public ArrayList<String> getCodesStartingWith(String prefix) throws SQLException {
		Connection c = Database.getInstance().getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(
					"(SELECT code FROM prodid_data WHERE code LIKE ?) UNION DISTINCT (SELECT code FROM items WHERE code LIKE ?)");
			// The prefix is upper-cased but not trimmed, then given a trailing wildcard, so "ab"
			// becomes "AB%"; returned codes are as stored, and UNION DISTINCT removes only exact
			// duplicates.
			ps.setString(1, prefix.toUpperCase() + '%');
			ps.setString(2, prefix.toUpperCase() + '%');
			try {
				ResultSet rs = ps.executeQuery();
				ArrayList<String> r = new ArrayList<>();
				while (rs.next())
					r.add(rs.getString(1));
				return r;
			} finally {
				ps.close();
			}
		} finally {
			Database.safeClose(c);
		}
	}

	public boolean isEmpty() {
		return itemPartDatas.isEmpty();
	}

	/**
	 * Writes a header row of column names, then one row per map entry; items that appear only in
	 * the items table are left out.
	 */
	public String toCSVString(ProductTableColumn[] columns) {
		StringWriter sbItemData = new StringWriter();
		CSVWriter writer = new CSVWriter(sbItemData, ',');
		ArrayList<String> headers = new ArrayList<>();
		for (ProductTableColumn column : columns) {
			headers.add(column.getColumnName());
		}
		writer.writeNext(headers.toArray(new String[0]));
		ArrayList<String> keyList = new ArrayList<>(itemPartDatas.keySet());
		// Natural string order makes the output stable, for example "A10" sorts before "A9".
		Collections.sort(keyList);
		for (String key : keyList) {
			ItemPartData data = itemPartDatas.get(key);
			writer.writeNext(data.toStringArray(columns));
		}
		return sbItemData.toString();
	}
}
