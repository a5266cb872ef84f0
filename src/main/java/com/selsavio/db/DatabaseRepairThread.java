/*
 * Background task that restarts the database, lists every table, runs REPAIR TABLE on each, and
 * shuts the database down at the end. Progress counts 1 for the listing plus 1 per repaired table,
 * and the progress getters compare it with 1 + table count. Until the listing is done the task
 * reports unknown total work.
 */
package com.selsavio.db;

import com.selsavio.util.gui.SProgressThread;
import com.selsavio.util.gui.SStandardDialog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DatabaseRepairThread extends SProgressThread {

	private static Logger log = Logger.getLogger(DatabaseRepairThread.class);

	/**
	 * Null until the listing finishes, which the progress getters treat as not started.
	 */
	private ArrayList<String> tables;

	private int progress = 0;

	@Override
	public void run() {
		Connection c = null;
		try {
			// The program has shut its database down before the repair (Application.almostQuit).
			Database.restart();
			c = Database.getInstance().getConnection();
			DatabaseMetaData meta = c.getMetaData();
			ResultSet res = meta.getTables(null, null, null,
					new String[] { "TABLE" });
			tables = new ArrayList<String>();
			while (res.next()) {
				tables.add(res.getString("TABLE_NAME"));
			}
			res.close();

			progress++;

			Statement s = c.createStatement();
			for (String table : tables) {
				// Table names go into the MySQL selsavio schema inside backticks.
				s.executeUpdate("REPAIR TABLE `selsavio`.`" + table + "`");
				progress++;
			}
			s.close();

			// Needed because connections come with autocommit off and safeClose rolls back.
			c.commit();
		} catch (SQLException e) {
			log.error(e, e);
			SStandardDialog.displayErrorDialog("Unable to repair database.",
					false);
		} finally {
			Database.safeClose(c);
			// The program exits after the repair; the server started for it stops first.
			Database.shutdown();
		}
	}

	@Override
	public boolean getFinished() {
		// With 3 tables the task is finished once progress reaches 4, i.e. listing plus three
		// repairs.
		return tables != null && progress > tables.size();
	}

	@Override
	public int getTotalWork() {
		if (tables == null) {
			// -1 reports the total as not known yet.
			return -1;
		} else {
			return 1 + tables.size();
		}
	}

	@Override
	public int getWorkDone() {
		return progress;
	}

	@Override
	public String getWorkTask() {
		// Read once so all checks use the same value; with tables [a, b, c], p = 1 gives
		// "Repairing a..." and p = 4 gives "Repair finished.".
		int p = progress;
		if (tables == null || p < 1) {
			return "Finding tables...";
		} else if (p > tables.size()) {
			return "Repair finished.";
		} else {
			return "Repairing " + tables.get(p - 1) + "...";
		}
	}
}
