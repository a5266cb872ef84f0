/*
 * Samples how many background tasks finished since the previous poll and marks the figure
 * cumulative, so each increment is also added to the total.
 */
package com.selsavio.statistics;

import com.selsavio.base.BackgroundTasks;

public class BackgroundTasksFinishedQueueStatistic extends NumericStatistic {
	private long lastValue = 0;
	
	@Override
	protected void poll() {
		// since it's cumulative we need to remove the previous value		
		long newValue = BackgroundTasks.getInstance().getTasksFinished();
		// Counter readings of 10 then 14 add 4; lastValue starts at 0, so the first poll adds the
		// whole count so far.
		long delta = newValue - lastValue;
		lastValue = newValue;
		addValue( delta );
	}

	@Override
	public String getName() {
		return "Finished Tasks";
	}
	
	@Override
	public String getUnit() {
		return "";
	}

	@Override
	public boolean isCumulative() {
		return true;
	}
}
