package com.selsavio.statistics;

import com.selsavio.db.Database;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ConnectionsStatistic extends NumericStatistic {
	protected static Logger log = Logger.getLogger(ConnectionsStatistic.class);
	@Override
	protected void poll() {
		// On SQLException the latest value is kept for this tick, so there is still one value for
		// each poll time; the error is logged every time it recurs.
		try {
			addValue(Database.getInstance().getPool().getNumConnectionsAllUsers());
		} catch (SQLException e) {
			// this'll spam the log
			log.error(e,e);
			addValue(getLatest());
		}
	}

	@Override
	public String getName() {
		return "Database Connections";
	}

}
