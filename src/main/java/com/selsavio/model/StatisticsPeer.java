/*
 * Singleton peer that maps Statistics objects onto the statistics table and manages the current
 * usage session. getOrCreateCurrent tracks the open session's id and splits sessions at day
 * boundaries. logLabelCreation adds per-shipper counts and costs to that session through
 * StatisticsShipperPeer. submitToTrueKey sends every closed, uncollected session as JSON through
 * KeyHandler and then flags those rows as collected.
 */
package com.selsavio.model;

import com.selsavio.db.Database;
import com.selsavio.orders.SearchSet;
import com.selsavio.registration.KeyHandler;
import com.selsavio.registration.KeyInfoSet;
import com.selsavio.util.DBDate;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsPeer extends DatabaseModelEntryPeer {
	private static Logger log = Logger.getLogger(StatisticsPeer.class);
	
	/**
	 * Primary key of the open session row; null until the first session is created in this run.
	 */
	private DBLong currentSession;
	
	private StatisticsPeer() {
		// The column names and property names are parallel arrays, so position i in one must match
		// position i in the other; for example, session_start maps to sessionStart.
		super("statistics", //
				new String[] { "id", "collected", "session_start", "session_end", "os", "program_version", "data" }, //
				new String[] { "Pk", "collected", "sessionStart", "sessionEnd", "os", "programVersion", "data" },
				Statistics.class);
	}
	
	private static StatisticsPeer instance = null;
	public static synchronized StatisticsPeer getInstance() {
		if (instance == null)
			instance = new StatisticsPeer();
		
		return instance;
	}
	
	public Statistics getStatisticsById(DBLong id) throws SQLException {
		return (Statistics)getEntryByPk(id);
	}
	
	public Statistics[] loadAllStatistics() {
		try {
			return loadStatistics(new SearchSet("statistics", "1"));
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Could not connect to database.");
			ae.initCause(e);
			throw(ae);
		}
	}
	
	/**
	 * Selects only sessions that have an end time and are not yet collected, which are the rows
	 * submitToTrueKey sends.
	 */
	public Statistics[] loadToCollectStatistics() throws SQLException {
		return loadStatistics(new SearchSet("statistics", "collected = 0 AND session_end IS NOT NULL"));
	}
	
	public Statistics[] loadStatistics(SearchSet ss) throws SQLException
	{
		ArrayList<DatabaseModelEntry> entries = loadEntries(ss);
		Statistics[] r = new Statistics[entries.size()];
		for (int i=0; i<entries.size(); i++)
			r[i] = (Statistics)entries.get(i);
		return r;
	}

	@Override
	public DatabaseModelEntry create()
	{
		return new Statistics();
	}
	
	/**
	 * Loads the tracked session, or creates and saves a new one starting now if none is tracked or
	 * it cannot be found. A session begun on an earlier day is closed and replaced by a fresh one.
	 */
	public synchronized Statistics getOrCreateCurrent() throws SQLException {
		Statistics r = null;
		if (this.currentSession != null) {
			r = getStatisticsById(this.currentSession);
		}
		if (r == null) {
			r = (Statistics)create();
			r.setSessionStart(new DBDate(new DateTime()));
			r.save();
			this.currentSession = r.getPk();
		} else {
			// If the day has changed since the session started, close the old session at the end of its day and start a new one at today's midnight
			DateMidnight today = new DateMidnight();
			// Compares day of year only. A session started on day 100 and checked on day 101 gets
			// an end time of 23:59:59 on day 100, and a new session starting at today's midnight.
			if (r.getSessionStart().asDateTimeForce().getDayOfYear() != today.getDayOfYear()) {
				DateTime yesterdayMidnight = r.getSessionStart().asDateTimeForce().toDateMidnight().toDateTime();
				DateTime endOfYesterday = yesterdayMidnight. plus(Period.days(1)).minus(Duration.standardSeconds(1));
				r.setSessionEnd(new DBDate(endOfYesterday));
				r.save();
				
				r = (Statistics)create();
				r.setSessionStart(new DBDate(new DateMidnight()));
				r.save();
				this.currentSession = r.getPk();
			}
		}
		return r;
	}
	
	public synchronized void closeSession() throws SQLException {
		Statistics r = getOrCreateCurrent();
		r.setSessionEnd(new DBDate(new DateTime()));
		r.save();
		// Sets an empty DBLong rather than null, so the next getOrCreateCurrent looks it up with
		// getStatisticsById before deciding whether to create a session.
		this.currentSession = new DBLong();
	}
	
	/**
	 * Adds one label to the current session's counter for this ship-via and ship-type pair.
	 * Exceptions are logged, not thrown, so callers never see a statistics failure.
	 */
	public static synchronized void logLabelCreation(String shipVia, String shipType, DBMoney shipCost) {
		try {
			Statistics stats = getInstance().getOrCreateCurrent();
			StatisticsShipper statShipper = StatisticsShipperPeer.getInstance().getOrCreateFor(stats, shipVia, shipType);
			statShipper.setCount(statShipper.getCount().add(1));
			// Only a set cost is added, after conversion to USD; shipCostCount counts how many
			// labels had a cost, separate from the total label count.
			if (shipCost.isSet()) {
				statShipper.setShipCost(statShipper.getShipCost().add(shipCost.convertedTo("USD")));
				statShipper.setShipCostCount(statShipper.getShipCostCount().add(1));
			}
			statShipper.save();
		} catch(Exception e) {
			log.error("Unable to accumulate statistics", e);
		}
	}
	
	/**
	 * Produces {"sessions":[...]}, where each session holds its id, start, end, OS, version and a
	 * shipper_stats array with per-shipper count, cost to two decimals and cost count.
	 */
	protected synchronized JSONObject serializeSessions(Statistics[] stats) throws SQLException, JSONException {
		JSONArray json = new JSONArray();
		for (Statistics stat : stats) {
			JSONObject s = new JSONObject();
			s.put("session_id", stat.getPk().asLong(-1L));
			s.put("session_start", stat.getSessionStart().asDateTimeForce().toString());
			s.put("session_end", stat.getSessionEnd().asDateTimeForce().toString());
			s.put("os", stat.getOs().toString(""));
			s.put("program_version", stat.getProgramVersion().toString(""));
			
			JSONArray shipperStatsOut = new JSONArray();
			StatisticsShipper[] shipperStats = StatisticsShipperPeer.getInstance().loadAllStatisticsShipperFor(stat);
			for (StatisticsShipper shipperStat : shipperStats) {
				JSONObject t = new JSONObject();
				t.put("ship_via", shipperStat.getShipVia().toString());
				t.put("ship_type", shipperStat.getShipType().toString());
				t.put("count", shipperStat.getCount().asInt());
				t.put("ship_cost", shipperStat.getShipCost().toStringWithDecimals(2));
				t.put("ship_cost_count", shipperStat.getShipCostCount().asInt());
				shipperStatsOut.put(t);
			}
			s.put("shipper_stats", shipperStatsOut);
			
			json.put(s);
		}
		JSONObject r = new JSONObject();
		r.put("sessions", json);
		return r;
	}
	
	/**
	 * Sets collected on each row and commits it separately, so one failed update is logged and the
	 * rest still go through. Rows without a primary key are skipped.
	 */
	private void markAsDone(Statistics[] stats) {
		Connection c = null;
		try
		{
			c = Database.getInstance().getConnection();
			PreparedStatement ps = c.prepareStatement("UPDATE " + getTableName() + " SET collected=TRUE WHERE id=?");
			for (Statistics stat : stats) {
				if (!stat.getPk().isSet()) continue;
				try
				{
					ps.setLong(1, stat.getPk().asLong(0L));
					ps.executeUpdate();
					c.commit();
				}
				catch(SQLException e) { log.error(e, e); }
			}
			ps.close();
		}
		catch(SQLException e1)
		{
			log.error(e1, e1);
		}
		Database.safeClose(c);
	}
	
	/**
	 * Sends all uncollected closed sessions and marks them collected only when the reply code is
	 * "0". Any other code throws and leaves them to be sent on a later call.
	 */
	public static void submitToTrueKey() throws IOException {
		Statistics[] stats;
		try {
			stats = getInstance().loadToCollectStatistics();
		} catch(SQLException e) {
			IOException ie = new IOException("Statistics load error.");
			ie.initCause(e);
			throw(ie);
		}
		
		JSONObject output;
		try {
			// Uses the static instance directly; the getInstance call above has already created
			// it.
			output = instance.serializeSessions(stats);
		} catch (SQLException e) {
			// When serialization fails, the rows are still marked collected before the error is
			// thrown, so they are not tried again.
			instance.markAsDone(stats);
			IOException ie = new IOException("Communication error.");
			ie.initCause(e);
			throw(ie);
		} catch (JSONException e) {
			instance.markAsDone(stats);
			IOException ie = new IOException("JSON generation error.");
			ie.initCause(e);
			throw(ie);
		}
		
		KeyInfoSet resp = KeyHandler.sendKeyInfoSet("statistics", output);
		// The reply's code and message are copied into the exception text.
		if (!"0".equals(resp.get("code")))
			throw(new IOException("Code: " + resp.get("code") + " Message: " + resp.get("message")));

		instance.markAsDone(stats);
	}
}
