/*
 * Singleton mapper between the statistics_shipper table and StatisticsShipper objects. It gives
 * its superclass the column and property names, casts the generic entries the superclass loads
 * back to StatisticsShipper, and offers lookups keyed by a parent Statistics row. Its
 * get-or-create finds the row for one statistics, ship-via and ship-type combination.
 */
package com.selsavio.model;

import com.selsavio.orders.SearchSet;
import com.selsavio.util.DBLong;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class StatisticsShipperPeer extends DatabaseModelEntryPeer {
	private static Logger log = Logger.getLogger(StatisticsShipperPeer.class);
	private static StatisticsShipperPeer instance = null;

	private StatisticsShipperPeer() {
		// Column names and property names line up by position, for example "ship_cost" at index 5
		// next to "shipCost", so a new field needs an entry at the same index in both arrays.
		super(
				"statistics_shipper",
				new String[] {
						"id",
						"statistics_id",
						"ship_via",
						"ship_type",
						"count",
						"ship_cost",
						"ship_cost_count" },
				new String[] {
						"Pk",
						"statisticsId",
						"shipVia",
						"shipType",
						"count",
						"shipCost",
						"shipCostCount" },
				StatisticsShipper.class);
	}

	public static synchronized StatisticsShipperPeer getInstance() {
		if (StatisticsShipperPeer.instance == null) {
			StatisticsShipperPeer.instance = new StatisticsShipperPeer();
		}
		return StatisticsShipperPeer.instance;
	}

	public StatisticsShipper getStatisticsShipperById(DBLong id) throws SQLException {
		return (StatisticsShipper) this.getEntryByPk(id);
	}

	public StatisticsShipper[] loadAllStatisticsShipper() {
		try {
			return this.loadStatisticsShipper(new SearchSet(this.getTableName(),
					"1"));
		} catch (Exception e) {
			// Any failure is rethrown unchecked with the original exception as its cause, so
			// callers need not declare SQLException.
			AssertionError ae = new AssertionError("Could not connect to database.");
			ae.initCause(e);
			throw ae;
		}
	}

	public StatisticsShipper[] loadStatisticsShipper(SearchSet ss) throws SQLException {
		ArrayList<DatabaseModelEntry> entries = this.loadEntries(ss);
		StatisticsShipper[] r = new StatisticsShipper[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			r[i] = (StatisticsShipper) entries.get(i);
		}
		return r;
	}

	@Override
	public DatabaseModelEntry create() {
		return new StatisticsShipper();
	}

	/**
	 * Synchronized so two threads asking this peer for the same combination cannot both find no
	 * row and both insert one. The parent key goes into the filter as a number, 0 if unset, while
	 * ship via and type are bound as parameters; when several rows match, the first one loaded is
	 * returned.
	 */
	public synchronized StatisticsShipper getOrCreateFor(Statistics stats, String shipVia, String shipType) throws SQLException {
		SearchSet ss = new SearchSet(this.getTableName(), "statistics_id=" + stats.getPk().asLong(0L));
		ss.addHorizontalAndSet("ship_via=? AND ship_type=?", new String[] { shipVia, shipType });
		StatisticsShipper[] shippers = this.loadStatisticsShipper(ss);
		StatisticsShipper statShipper = null;
		if (shippers.length == 0) {
			statShipper = new StatisticsShipper(stats, shipVia, shipType);
			statShipper.save();
		} else {
			statShipper = shippers[0];
		}

		return statShipper;
	}

	public StatisticsShipper[] loadAllStatisticsShipperFor(Statistics stat) throws SQLException {
		SearchSet ss = new SearchSet(this.getTableName(), "statistics_id=" + stat.getPk().asLong(0L));
		StatisticsShipper[] shippers = this.loadStatisticsShipper(ss);
		return shippers;
	}
}
