/*
 * Samples the background task backlog as started minus finished, e.g. 12 started and 9 finished
 * gives 3; it is a level rather than a running sum, so it is not cumulative.
 */
package com.selsavio.statistics;

import com.selsavio.base.BackgroundTasks;

public class BackgroundTasksUnfinishedQueueStatistic extends NumericStatistic {
	@Override
	protected void poll() {
		addValue(BackgroundTasks.getInstance().getTasksStarted()-BackgroundTasks.getInstance().getTasksFinished());
	}

	@Override
	public String getName() {
		return "Unfinished Tasks";
	}
	
	@Override
	public String getUnit() {
		return "";
	}
	
	@Override
	public boolean isCumulative() {
		return false;
	}

}
