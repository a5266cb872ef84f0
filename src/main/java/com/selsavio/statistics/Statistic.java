/*
 * Base for sampled statistics: each tick records a timestamp, lets the subclass add its value,
 * then trims history older than five minutes so that times and values stay paired by index.
 */
package com.selsavio.statistics;

import java.util.ArrayList;

public abstract class Statistic {
	/** How many milli-seconds of history we keep. */
	public static final long MAX_HISTORY = 5 * 60 * 1000;
	ArrayList<Long> pollTimes = new ArrayList<Long>();
	
	protected synchronized void poll_() {
		pollTimes.add(System.currentTimeMillis());
		poll();
		// Only one entry is removed per tick, and drop must remove the value that matches it.
		if(System.currentTimeMillis() - pollTimes.get(0) > MAX_HISTORY) {
			pollTimes.remove(0);
			drop();
		}
	}

	protected abstract void poll();
	
	protected abstract void drop();
	
	public abstract String getName();
	
	public String getUnit() {
		return "";
	}
}
