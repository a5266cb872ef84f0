/*
 * Holds one row of per-shipper statistics tied to a parent Statistics record: a ship-via and
 * ship-type pair with an order count, a running shipping cost and the number of costs summed into
 * it. Instances persist through StatisticsShipperPeer, which maps each field to a column and whose
 * getOrCreateFor builds and saves new rows.
 */
package com.selsavio.model;

import com.selsavio.util.DBInt;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

import java.sql.SQLException;

public class StatisticsShipper extends DatabaseModelEntry {
	private static final long serialVersionUID = 1L;

	private DBLong statisticsId = new DBLong();
	private DBString shipVia = new DBString();
	private DBString shipType = new DBString();
	/**
	 * Counters start at zero and the cost at 0.0 USD, so a newly created row is saved with empty
	 * totals.
	 */
	private final DBInt count = new DBInt(0);
	private final DBMoney shipCost = new DBMoney(0.0, "USD");
	private final DBInt shipCostCount = new DBInt(0);

	public StatisticsShipper() {
		super(StatisticsShipperPeer.getInstance());
	}

	/**
	 * Links the row to stats by holding its primary key object, so a Statistics whose key is not
	 * set is rejected with IllegalArgumentException.
	 */
	public StatisticsShipper(Statistics stats, String shipVia, String shipType) {
		super(StatisticsShipperPeer.getInstance());

		if (!stats.getPk().isSet()) {
			throw new IllegalArgumentException("No Pk for the Statistics object.");
		}

		this.statisticsId = stats.getPk();

		this.shipVia = new DBString(shipVia);
		this.shipType = new DBString(shipType);
	}

	public DBLong getStatisticsId() {
		return statisticsId;
	}

	public void setStatisticsId(DBLong statisticsId) {
		setIfNeeded("statisticsId", statisticsId);
	}

	public DBString getShipVia() {
		return shipVia;
	}

	public void setShipVia(DBString shipVia) {
		setIfNeeded("shipVia", shipVia);
	}

	public DBString getShipType() {
		return shipType;
	}

	public void setShipType(DBString shipType) {
		setIfNeeded("shipType", shipType);
	}

	public DBInt getCount() {
		return count;
	}

	public void setCount(DBInt count) {
		setIfNeeded("count", count);
	}

	public DBMoney getShipCost() {
		return shipCost;
	}

	public void setShipCost(DBMoney shipCost) {
		setIfNeeded("shipCost", shipCost);
	}

	public DBInt getShipCostCount() {
		return shipCostCount;
	}

	public void setShipCostCount(DBInt shipCostCount) {
		setIfNeeded("shipCostCount", shipCostCount);
	}

	@Override
	public void save() throws SQLException {
		// Skips the database write when the entry is neither new nor changed.
		if (isNew() || isDirty()) {
			super.save();
		}
	}

	@Override
	public void remove() throws SQLException {
		super.remove();
	}

	@Override
	public String toString() {
		return String.format("Statistics %s for %s %s", this.getPk(), this.getShipVia(), this.getShipType());
	}
}
