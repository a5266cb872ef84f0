package com.selsavio.statistics;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mchange.v2.c3p0.DataSources;
import com.selsavio.db.Database;
import com.selsavio.db.DatabaseTest;

/**
 * The pool statistics of the diagnostics window, polled on the embedded MySQL server while the
 * program shuts its database down (its pool is closed first). On x86_64 only, as DatabaseTest.
 */
public class ConnectionsStatisticTest {

	@BeforeClass
	public static void freshLibraryFolder() throws Exception {
		DatabaseTest.freshLibraryFolder();
	}

	@AfterClass
	public static void stopServer() {
		DatabaseTest.stopServer();
	}

	@Test
	public void pollOnAClosedPoolKeepsOneValueForEachPollTime() throws Exception {
		NumericStatistic[] stats = { new ConnectionsStatistic(), new BusyConnectionsStatistic() };
		for (NumericStatistic stat : stats)
			stat.poll_();
		DataSources.destroy(Database.getInstance().getPool());
		for (NumericStatistic stat : stats) {
			stat.poll_();
			assertEquals(stat.getName(), stat.pollTimes.size(), stat.pollValues.size());
		}
	}
}
