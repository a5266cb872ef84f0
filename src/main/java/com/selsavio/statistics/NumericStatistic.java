package com.selsavio.statistics;

import java.util.ArrayList;

/**
 * Keeps one value per poll, parallel to pollTimes in Statistic. addValue and drop must each run
 * once per poll_ call so both lists stay aligned.
 */
public abstract class NumericStatistic extends Statistic {
	long maximumValue;
	long minimumValue;
	long totalValue;

	ArrayList<Long> pollValues = new ArrayList<Long>();
	
	protected synchronized void addValue(long value) {
		// The extremes cover every value ever added, not just the retained history, and both start
		// at 0.
		if(value > maximumValue) maximumValue = value;
		if(value < minimumValue) minimumValue = value;
		pollValues.add(value);
		if(isCumulative()) totalValue += value;
	}

	@Override
	protected synchronized void drop() {
		pollValues.remove(0);
	}

	public long getMaximum() {
		return maximumValue;
	}
	
	public long getMinimum() {
		return minimumValue;
	}

	public boolean isCumulative() {
		return false;
	}

	public long getTotal() {
		return totalValue;
	}
	
	/**
	 * Polls the statistics and retrieves average for last 'seconds'
	 * Remember that this is only a very rough measurement as the
	 * precision of this method is in the thousands of a second
	 * @param seconds
	 * @return The value of the stat
	 */
	public synchronized double getAverage(int seconds) {
		return getValueMillisecondsForLast(seconds)/(1000*seconds);
	}
	
	/**
	 * Polls the statistics and retrieves the value of this statistic for
	 * the last 'x' seconds, accurate to the thousands of a second
	 * @param seconds
	 * @return The value of the stat
	 */
	public synchronized double getValueMillisecondsForLast(int seconds) {
		if(pollValues.size() == 0 || seconds == 0) return 0; // division by zero!

		double val = 0;
		int i = pollValues.size()-1;
		long now = System.currentTimeMillis();
		long seconds1 = seconds * 1000;
		// Walks back from the newest sample and weights each value by the milliseconds until the
		// next poll, or until now. With seconds=1, a poll 300 ms ago with value 5 adds 1500 and
		// leaves 700 ms. Because of i > 0, index 0 is never weighted here.
		while(seconds1 > 0 && i > 0) {
			long interval = now - pollTimes.get(i);
			now = pollTimes.get(i);
			seconds1 -= interval;
			// special case where the measuring interval is in between the last tick time
			if(seconds1 < 0) interval += seconds1;				
			val += (interval * pollValues.get(i));
			if(seconds1 < 0) break;
			i--;
		}
		// IF our initial measurement period began BEFORE any of our polling
		// but there is still lots of value to count, just count it anyway.
		if(seconds1 > 0) val += (seconds1 * pollValues.get(pollValues.size()-1));
		return val;
	}
	
	public long getLatest() {
		if(pollValues.size() == 0) return 0;
		return pollValues.get(pollValues.size() - 1);
	}
}
