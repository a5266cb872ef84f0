/*
 * Holds the single set of ten statistics and samples them all every 100 ms on the SWT display
 * thread. The constructor fills the array and arms a one-shot timer. Each poll samples every
 * statistic while the database is running, then re-arms the timer, so the loop keeps going while
 * the database is down and sampling resumes once it runs.
 */
package com.selsavio.statistics;

import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.db.Database;

import net.wireload.swtcallback.Callback;

public class StatisticsManager {
	private final NumericStatistic[] stats = new NumericStatistic[10];
	
	private static StatisticsManager instance = new StatisticsManager();
	public static final int pollFrequency = 100; // milliseconds
	
	private final Callback pollCallback;
	
	private StatisticsManager() {
		stats[0] = new CachedOrderCountStatistic();
		stats[1] = new FlushedOrderCountStatistic();
		stats[2] = new CacheHitStatistic();
		stats[3] = new CacheMissStatistic();
		stats[4] = new UsedMemoryStatistic();
		stats[5] = new TotalMemoryStatistic();
		stats[6] = new BackgroundTasksFinishedQueueStatistic();
		stats[7] = new BackgroundTasksUnfinishedQueueStatistic();
		stats[8] = new ConnectionsStatistic();
		stats[9] = new BusyConnectionsStatistic();
		
		pollCallback = new Callback(this, "poll");
		SwtThread.getDisplay().timerExec(pollFrequency, pollCallback);
	}
	
	public static synchronized StatisticsManager getInstance() {
		return instance;
	}
	
	private void poll() {
		if(Database.isRunning()) {
			// Touches the order buffer singleton before the order statistics read from it.
			OrderBuffer.getInstance(); // cuz we make stats for this
			for(Statistic stat : stats) {
				stat.poll_();
			}
		}
		SwtThread.getDisplay().timerExec(pollFrequency, pollCallback);
	}
	
	/**
	 * Returns the manager's own array, in the order set in the constructor.
	 */
	public NumericStatistic[] getNumericStatistics(){
		return stats;
	}
}
